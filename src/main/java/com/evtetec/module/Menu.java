/*
 * Holds one menu as a tree Node: name, code, link and target, image, category, owning dept and
 * tenant, plus level, activity, sort order and a private flag. getNodeName supplies the menu name
 * as the node label, and the identity value can be written through two setters that share one
 * field.
 */
package com.evtetec.module;

import com.evtetec.util.tree.Node;

/**
 * A menu: a Node of the menu tree named by its menu name.
 */
public class Menu extends Node {
	private static final long serialVersionUID = 1L;
	private String menuName;
	private String menuCode;
	private String identity;
	/**
	 * urltype and func are kept as text; no allowed values are checked here.
	 */
	private String urltype;
	private String func;
	private String link;
	private String target;
	private String menuImg;
	private String menuCategory;
	private String deptId;
	private String belongTenant;
	/**
	 * The int flags and the level default to 0, and orderNo to 0L, when they are never set.
	 */
	private int menuLevel;
	private int active;
	private long orderNo;
	private int isPrivate;

	public String getMenuName() {
		return menuName;
	}

	public void setMenuName(String menuName) {
		this.menuName = menuName;
	}

	public String getMenuCode() {
		return menuCode;
	}

	public void setMenuCode(String menuCode) {
		this.menuCode = menuCode;
	}

	public String getIdentity() {
		return identity;
	}

	public void setIdentity(String identity) {
		this.identity = identity;
	}

	public String getUrltype() {
		return urltype;
	}

	public void setUrltype(String urltype) {
		this.urltype = urltype;
	}

	public String getFunc() {
		return func;
	}

	public void setFunc(String func) {
		this.func = func;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getTarget() {
		return target;
	}

	public void setTarget(String target) {
		this.target = target;
	}

	public String getMenuImg() {
		return menuImg;
	}

	public void setMenuImg(String menuImg) {
		this.menuImg = menuImg;
	}

	public String getMenuCategory() {
		return menuCategory;
	}

	public void setMenuCategory(String menuCategory) {
		this.menuCategory = menuCategory;
	}

	public String getDeptId() {
		return deptId;
	}

	public void setDeptId(String deptId) {
		this.deptId = deptId;
	}

	public String getBelongTenant() {
		return belongTenant;
	}

	public void setBelongTenant(String belongTenant) {
		this.belongTenant = belongTenant;
	}

	public int getMenuLevel() {
		return menuLevel;
	}

	public void setMenuLevel(int menuLevel) {
		this.menuLevel = menuLevel;
	}

	public int getActive() {
		return active;
	}

	public void setActive(int active) {
		this.active = active;
	}

	public long getOrderNo() {
		return orderNo;
	}

	public void setOrderNo(long orderNo) {
		this.orderNo = orderNo;
	}

	public int getIsPrivate() {
		return isPrivate;
	}

	public void setIsPrivate(int isPrivate) {
		this.isPrivate = isPrivate;
	}

	/** The column MENU_IDENTITY. */
	public void setMenuIdentity(String identity) {
		// Writes the same identity field as setIdentity, so when both setters run the later call
		// wins.
		this.identity = identity;
	}

	/**
	 * The node label comes from menuName, so a menu whose name is unset gives the tree a null node
	 * name.
	 */
	public String getNodeName() {
		return menuName;
	}
}
