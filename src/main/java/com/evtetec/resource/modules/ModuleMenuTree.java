/*
 * Builds a menu tree for a module. The module's linked menu is found through the design table;
 * that menu and all its descendants are then loaded from the menu table and passed to TreeFactory
 * with the linked menu's id as root. Children are gathered depth-first, each parent before its
 * children, with siblings ordered by order_no. Every query uses the database named by the current
 * tenant code.
 */
package com.evtetec.resource.modules;

import com.evtetec.context.ContextFactory;
import com.evtetec.db.Access;
import com.evtetec.module.Menu;
import com.evtetec.util.ListUtil;
import com.evtetec.util.tree.Tree;
import com.evtetec.util.tree.TreeFactory;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ModuleMenuTree {
	
	protected Tree getModuleTree(String appId) {
		Tree tree = null;
		String sql = "SELECT M.ID ,APP_.APP_NAME, APP_.ID AS APPID " +
				"FROM TS_HORIZON_Module APP_ INNER JOIN TSR_HORIZON_Module_Design APP_R " +
				"ON APP_.ID=APP_R.APPID INNER JOIN TS_HORIZON_Menu M " +
				"ON APP_R.TYPEID=M.ID " +
				"WHERE APP_R.APP_TYPE='TS_HORIZON_MENU' and APP_.ID=?";
		List lstCondition = new ArrayList(1);
		lstCondition.add(appId);
		String dbIdentifier = ContextFactory.getContext().getTenantCode();
		List lstSingle = Access.getSingleList(sql, lstCondition, dbIdentifier);
		if (! ListUtil.isEmpty(lstSingle)) {
			// Only the first element is used if a module links several menus; with no link the
			// method returns null.
			String menuId = (String)lstSingle.get(0);
			tree = createTree(menuId);
		}
		return tree;
	}
	
	protected Tree createTree(String menuId) {
		List lstAllMenu = new ArrayList();
		Menu menu = getSingleMenu(menuId);
		if (menu != null) {
			// The root goes first in the flat list, and buildTree is told its id so it can hang
			// the other entries beneath it.
			lstAllMenu.add(menu);
			getChildrenMenu(menu.getId(),lstAllMenu);
			return TreeFactory.buildTree(lstAllMenu, menu.getId());
		}
		// Null when menuId matches no menu row.
		return null;
	}

	private void getChildrenMenu(String parentId,List lstAllMenu) {
		List lstChildrenNode = getChildrenMenu(parentId);
		if(ListUtil.isEmpty(lstChildrenNode)) {
			return;
		}
		
		for (Iterator it=lstChildrenNode.iterator();it.hasNext();) {
			Menu menu = (Menu)it.next();
			lstAllMenu.add(menu);
			// Recursing before the next sibling keeps each subtree contiguous in the flat list.
			getChildrenMenu(menu.getId(),lstAllMenu);
		}
	}

	private List getChildrenMenu(String parentId) {
		String mysql = "select * from TS_HORIZON_Menu t where parent_id=? order by order_no asc";
		List param = new ArrayList();
		param.add(parentId);
		String dbIdentifier = ContextFactory.getContext().getTenantCode();
		return Access.getMultiObject(mysql, param, Menu.class,dbIdentifier);
	}
	
	public Menu getSingleMenu(String menuId) {
		String mysql = "select * from TS_HORIZON_Menu t where id=? order by order_no asc";
		List param = new ArrayList();
		param.add(menuId);
		String dbIdentifier = ContextFactory.getContext().getTenantCode();
		return Access.getSingleObject(mysql, param, Menu.class,dbIdentifier);
	}

}
