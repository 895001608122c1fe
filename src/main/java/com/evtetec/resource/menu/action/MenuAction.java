/*
 * Request handlers for menus: each public method reads parameters from the current Context, works
 * through a MenuAccess from getMenuAccess, and reports back through the context message, request
 * attributes or its returned string. Create and update both run getUrl, which picks the stored
 * link by URL type. They also run getSplitDeptId, which turns the submitted dept value into a dept
 * id and a private flag. Both must run before the Menu reaches create or update.
 * deleteSingleMenuByNewDiv differs from deleteMenu in returning its message text instead of a
 * result name.
 */
package com.evtetec.resource.menu.action;

import com.evtetec.authority.AuthConstant;
import com.evtetec.context.Context;
import com.evtetec.context.ContextFactory;
import com.evtetec.db.Access;
import com.evtetec.module.Menu;
import com.evtetec.resource.ResourceFactory;
import com.evtetec.resource.menu.MenuAccess;
import com.evtetec.resource.menu.MenuUtil;
import com.evtetec.util.StringUtil;

import java.util.List;

public class MenuAction {
	
	/**
	 * The three link types getUrl compares: View reads the linkSelect parameter, while URL and XML
	 * both read linkInput.
	 */
	private String LINK_SELECT = "View";
	private String LINK_INPUT = "URL";
	private String LINK_XML = "XML";
	/**
	 * Scope passed to the page by findMenu; findMenu overwrites it with a loaded menu's dept id
	 * when that id is set, and the new value stays on this instance.
	 */
	private String SELECT_SCOPE = "1";

	/**
	 * 保存菜单信息
	 * 
	 * @return
	 */
	public String addMenu() {
		Context context = ContextFactory.getContext();
		Menu menu = context.getDataObject(Menu.class);
		String urlType = context.getParameter("urlType"); // 转向目标类型
		String isDeptMenu = context.getParameter("isDeptMenu"); // 所属机构
		MenuAccess menuAccess = getMenuAccess(context);
		String menuid = Access.getUUID();
		menu.setId(menuid);
		menu.setLink(getUrl(context, urlType));
		menu.setUrltype(urlType);
		menu.setIdentity("root_sys_menu");
		menu.setBelongTenant(context.getTenantCode());  // 设置租户id
		// A non-empty isDeptMenu replaces the bound dept value before getSplitDeptId runs, so a
		// value like D_12 is then split into dept 12 and a private menu.
		if (StringUtil.hasValue(isDeptMenu)) {
			menu.setDeptId(isDeptMenu);
		}
		getSplitDeptId(menu);
		String menuType = menu.getMenuCategory();
		// Category "1" picks the operation manager page, "2" the administrator page, and null,
		// empty or any other value the plain manager page.
		String parentLink = "menu.manager.jsp";		// 普通菜单类型
		if (menuType != null && !menuType.equals("")) {
			if (menuType.equals("1")) { // 业务操作菜单类型
				parentLink = "menu.manager.oper.jsp";
			} else if (menuType.equals("2")) { 
				//sysadministratorMenu 管理员菜单类型
				parentLink = "menu.manager.administrator.jsp";
			}
		}
		
		// A menu named like its submitted parent is refused before anything is written; the result
		// is still "success" so the page shows the message.
		if(menu.getMenuName().equals(context.getParameter("parentName"))) {
			context.setMessage("不能设置自己为自己的上级菜单!");
			return "success";
		}
		boolean isOk = menuAccess.create(menu);
		
		if (isOk) {
			context.setMessage("保存成功！");
			context.setRequestAttribute("doMenuId", menuid);
			String actinUrl = "parent.parent.location.href = '" + parentLink  
							+ "?id=" + menu.getId() + "';top.LoadMenuByGroupId4Manager('')";
		} else if (!StringUtil.hasValue((String) context.getRequest().getAttribute("message"))) {
			// create sets its own message for a repeated code; any other failure says so here.
			context.setMessage("保存失败！");
		}
		
		return "success";
	}

	/**
	 * 更新后跳转到菜单信息
	 * 
	 * @return
	 */
	public String findMenu() {
		Context context = ContextFactory.getContext();
		String menuId = context.getParameter("id");
		String editype = context.getParameter("editype");
		String deptId = context.getParameter("deptId");
		String deptName = context.getParameter("deptName");
		String category = context.getParameter("enterFlag");
		String parentName = "";
		MenuAccess menuAccess = getMenuAccess(context);
		if (StringUtil.hasValue(menuId)) {
			Menu menu = (Menu) menuAccess.getResource(menuId);
			parentName = MenuUtil.getParentMenu(menu.getParentId())
					.getMenuName();
			if (StringUtil.hasValue(menu.getDeptId())) {
				SELECT_SCOPE = menu.getDeptId();
			}
			// For a public menu (isPrivate 0) the dept id and name passed in are replaced by empty
			// strings.
			if (menu.getIsPrivate() == 0) { // 菜单就是公共的
				deptId = "";
				deptName = "";
			}
			context.setRequestAttribute("parentName", parentName);
			context.setRequestAttribute("menu", menu);
		}else{
			// With no id, only editype, when given, is passed to the page.
			if(StringUtil.hasValue(editype)){
				context.setRequestAttribute("editype", editype);
			}
		}
		
		String isSysAdmin = menuAccess.validateSysAdmin() ? "true" : "false";
	
		context.setRequestAttribute("isSysAdmin", isSysAdmin);
		context.setRequestAttribute("scope", SELECT_SCOPE);
		context.setRequestAttribute("deptId", deptId);
		context.setRequestAttribute("deptName", deptName);
		context.setRequestAttribute("category", category);
		
		return "success";
	}

	/**
	 *  更新菜单信息
	 * 
	 * @return
	 */
	public String updateMenu() {
		Context context = ContextFactory.getContext();
		String urlType = context.getParameter("urlType"); // 转向目标类型
		Menu menu = context.getDataObject(Menu.class);

		// The self-parent check runs first here, before the link, type and dept are worked out.
		if(menu.getMenuName().equals(context.getParameter("parentName"))) {
			context.setMessage("不能设置自己为自己的上级菜单!");
			return "success";
		}
		menu.setLink(getUrl(context, urlType));
		menu.setUrltype(urlType);
		// Unlike addMenu, no id, tenant or isDeptMenu value is set; the Menu keeps what the form
		// bound, with its dept value reparsed by getSplitDeptId.
		menu.setIdentity("root_sys_menu");
		
		MenuAccess menuAccess = getMenuAccess(context);
		getSplitDeptId(menu);
		String menuType = menu.getMenuCategory();
		String parentLink = "menu.manager.jsp"; // 普通菜单类型
		if (menuType != null && !menuType.equals("")) {
			if (menuType.equals("1")) { // 业务操作菜单类型
				parentLink = "menu.manager.oper.jsp";
			} else if (menuType.equals("2")) {
				// sysadministratorMenu 管理员菜单类型
				parentLink = "menu.manager.administrator.jsp";
			}
		}

		boolean isOk = menuAccess.update(menu);
		if (isOk) {
			context.setMessage(" 操作成功 ，请刷新导航菜单。");
			context.setRequestAttribute("doMenuId", menu.getId());
			String actinUrl = "parent.parent.location.href = 'menu.info.jsp"
					+ "?enterFlag=" + menu.getMenuCategory()
					+ "&id="
					+ menu.getId()
					+ "';top.LoadThirdLevelMenu('','com.evtetec.resource.menu.custom.UserMenuManageTree','submenudiv');top._openSubFirstNav()";
		} else {
			context.setMessage(" 操作失败 。");
		}
		return "success";
	}

	 /** 删除菜单
	 * 
	 * @return
	 */
	public String deleteMenu() {
		Context context = ContextFactory.getContext();
		String[] menuIds = context.getParameterValues("menuId");
		// With no menuId values nothing is deleted and the "error" result is returned.
		if (menuIds == null || menuIds.length == 0) {
			context.setMessage("未获得参数值：菜单id数组");
			return "error";
		}
		MenuAccess menuAccess = getMenuAccess(context);
		String menuType = context.getParameter("category");
		String parentLink = "menu.manager.jsp"; // 普通菜单类型
		if (menuType != null && !menuType.equals("")) {
			if (menuType.equals("1")) { // 业务操作菜单类型
				parentLink = "menu.manager.oper.jsp";
			} else if (menuType.equals("2")) {
				// sysadministratorMenu 管理员菜单类型
				parentLink = "menu.manager.administrator.jsp";
			}
		}

		boolean isOk = menuAccess.delete(menuIds);
		if (isOk) {
			String actinUrl = "parent.parent.location.href = '" + parentLink 
					+ "';top.LoadMenuByGroupId4Manager('')";
			// jsCodes is script for the page: it reloads the manager page chosen above and calls
			// top.LoadMenuByGroupId4Manager; isSuccess tells the page which branch ran, "1" or
			// "0".
			context.setRequestAttribute("jsCodes", actinUrl);
			context.setRequestAttribute("isSuccess", "1");
			context.setMessage("操作成功，请刷新导航菜单。");
		} else {
			context.setRequestAttribute("isSuccess", "0");
			context.setMessage("操作失败，请查看日志信息。");
		}
		return "success";
	}
	
	/**
	 * 删除菜单，该方法不会刷新导航菜单
	 */
	
	public String deleteSingleMenuByNewDiv(Context context) {
		// The Context comes in as an argument, and the message text itself is returned for the
		// caller to show; the context message is set only when no ids arrive.
		String[] menuIds = context.getParameterValues("menuId");
		String message = "操作失败";
		if (menuIds == null || menuIds.length == 0) {
			context.setMessage("未获得参数值：菜单id数组");
			message = "未获得参数值：菜单id数组";
			return message;
		}
		MenuAccess menuAccess = getMenuAccess(context);// 获得业务接口MenuAccess
		context.getParameter("category");
		boolean isOk = menuAccess.delete(menuIds);
		if (isOk) {
			message = "操作成功，请刷新导航菜单。";
		} else {
			context.setRequestAttribute("isSuccess", "0");
			message = "操作失败，请查看日志信息。";
		}
		return message;
	}


	/**
	 * 个人快捷菜单
	 * 
	 * @return
	 */
	public String privateMenu() {
		Context context = ContextFactory.getContext();
		MenuAccess menuAccess = getMenuAccess(context);
		List lstPrivateMen = menuAccess
				.getPrivateResList(AuthConstant.AUTH_RES_TYPE_MENU);
		context.setRequestAttribute("privateMenu", lstPrivateMen);
		return "success";
	}

	/**
	 * 获得链接地址
	 * 
	 * @param urlType
	 * @return
	 */
	private String getUrl(Context context, String urlType) {
		// A null or empty type, or any type other than the three constants, gives an empty link;
		// the chosen parameter passes through StringUtil.encode.
		if (StringUtil.hasValue(urlType)) {
			if (urlType.equals(LINK_SELECT)) {
				return StringUtil.encode(context.getParameter("linkSelect"));
			} else if (urlType.equals(LINK_INPUT) || urlType.equals(LINK_XML)) {
				return StringUtil.encode(context.getParameter("linkInput"));
			}
		}
		return "";
	}

	/**
	 * 获得操作菜单所用的业务接口
	 * 
	 * @param context
	 * @return
	 */
	public MenuAccess getMenuAccess(Context context) {
		// A new MenuAccess from ResourceFactory on each call; the context argument plays no part
		// in building it.
		return (MenuAccess) ResourceFactory
				.getNewInstance(MenuAccess.class);
	}

	/**
	 * 是否有机构id,有为个人的
	 * 
	 * @param menu
	 */
	private void getSplitDeptId(Menu menu) {
		String deptId = menu.getDeptId();
		// "D_<id>" makes the menu private to dept <id>; any other non-empty value makes it public.
		// Null or empty is left alone.
		if (StringUtil.hasValue(deptId)) {
			String[] parts = deptId.split("_");
			if (parts.length > 1) {
				// Everything after the first underscore is kept: "D_12" gives 12 and "D_a_b" gives
				// "a_b". "x_" splits into one part and so becomes a public menu.
				menu.setDeptId(deptId.substring(parts[0].length() + 1));
				menu.setIsPrivate(1);
			} else {
				menu.setDeptId(null);
				menu.setIsPrivate(0);
			}
		}
	}

}
