package com.evtetec.resource.menu;

import com.evtetec.config.ConfigurationInfoFactory;
import com.evtetec.context.ContextFactory;
import com.evtetec.db.Access;
import com.evtetec.module.Menu;
import com.evtetec.util.tree.Tree;
import com.evtetec.util.tree.TreeFactory;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The menu tree of each tenant, kept in memory unless the program runs in develop mode. Callers
 * get copies; MenuTreeHelper changes the kept tree.
 */
public class MenuUtil {
	public static final String SQL_MENU = "SELECT T.* FROM TS_HORIZON_Menu T WHERE T.MENU_IDENTITY='root_sys_menu' ORDER BY T.ORDER_NO";
	private static final Map<String, Tree> MENU_TREES = new ConcurrentHashMap<String, Tree>();

	/** The kept menu tree of the current tenant. */
	static Tree getMenuTree() {
		String tenantCode = ContextFactory.getContext().getTenantCode();
		Tree tree = ConfigurationInfoFactory.getConfigurationInfo().isDevelopRunMode() ? null : MENU_TREES.get(tenantCode);
		return tree == null ? loadMenuTree(tenantCode) : tree;
	}

	/** Reads the menu tree of the tenant anew, and keeps it when not in develop mode. */
	public static Tree loadMenuTree(String tenantCode) {
		Tree tree = TreeFactory.buildTree(Access.getMultiObject(SQL_MENU, null, Menu.class, tenantCode));
		if (tree != null && !ConfigurationInfoFactory.getConfigurationInfo().isDevelopRunMode()) {
			MENU_TREES.put(tenantCode, tree);
		}
		return tree;
	}

	public static Tree getCloneMenuTree() {
		return getMenuTree().copy();
	}

	/** A copy of the menu of the id, or null. */
	public static Menu getMenu(String menuId) {
		Menu menu = (Menu) getMenuTree().getNode(menuId);
		return menu == null ? null : (Menu) menu.copy();
	}

	public static Menu getParentMenu(String parentId) {
		return getMenu(parentId);
	}
}
