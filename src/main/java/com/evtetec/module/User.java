/*
 * Holds one organization user: an id, login and display names, a style, a dept by id and name, and
 * an int activity flag.
 */
package com.evtetec.module;

/**
 * A user of the organization.
 */
public class User implements java.io.Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String loginName;
	private String name;
	private String userStyle;
	private String deptId;
	/**
	 * Separate from deptId; setting one never updates the other.
	 */
	private String deptName;
	/**
	 * Defaults to 0 when never set; the meaning of each value is not defined in this class.
	 */
	private int active;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getLoginName() {
		return loginName;
	}

	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUserStyle() {
		return userStyle;
	}

	public void setUserStyle(String userStyle) {
		this.userStyle = userStyle;
	}

	public String getDeptId() {
		return deptId;
	}

	public void setDeptId(String deptId) {
		this.deptId = deptId;
	}

	public String getDeptName() {
		return deptName;
	}

	public void setDeptName(String deptName) {
		this.deptName = deptName;
	}

	public int getActive() {
		return active;
	}

	public void setActive(int active) {
		this.active = active;
	}
}
