package com.evtetec.resource.menu;

import com.evtetec.module.Menu;
import com.evtetec.util.tree.Node;
import com.evtetec.util.tree.Tree;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Keeps the menu tree of MenuUtil in step with the database, once a write has succeeded.
 */
public class MenuTreeHelper {

	public static synchronized void addMenuNode(Menu menu) {
		MenuUtil.getMenuTree().addNode(menu.copy());
	}

	/** Puts the menu's new values in the tree, under its parent; the descendants' levels follow. */
	public static synchronized void updateMenuNode(Menu menu) {
		Tree tree = MenuUtil.getMenuTree();
		Node old = tree.getNode(menu.getId());
		Menu node = (Menu) menu.copy();
		if (old != null) {
			node.getChildren().addAll(old.getChildren());
			tree.removeNode(old);
		}
		for (Object child : node.getChildren()) {
			((Node) child).setParent(node);
		}
		tree.addNode(node);
		setLevels(node, new ArrayList());
	}

	public static synchronized void delMenuNode(String[] menuIds) {
		Tree tree = MenuUtil.getMenuTree();
		for (String id : menuIds) {
			tree.removeNode(id);
		}
	}

	/** Every menu below the menu of the id. */
	public static List getChildMenu(String menuId) {
		List result = new ArrayList();
		Node node = MenuUtil.getCloneMenuTree().getNode(menuId);
		if (node != null) {
			addDescendants(node, result);
		}
		return result;
	}

	/**
	 * The menu and the menus below it, each with the level it takes under the new parent; empty
	 * when the parent does not change.
	 */
	public static List updateMenuLevel(String parentId, String menuId) {
		Tree tree = MenuUtil.getCloneMenuTree();
		Menu menu = (Menu) tree.getNode(menuId);
		Menu parent = (Menu) tree.getNode(parentId);
		List result = new ArrayList();
		if (menu == null || parent == null || parentId.equals(menu.getParentId())) {
			return result;
		}
		menu.setParentId(parentId);
		menu.setParent(parent);
		setLevels(menu, result);
		return result;
	}

	private static void setLevels(Menu menu, List changed) {
		Menu parent = (Menu) menu.getParent();
		menu.setMenuLevel(parent == null ? menu.getMenuLevel() : parent.getMenuLevel() + 1);
		changed.add(menu);
		for (Iterator it = menu.getChildren().iterator(); it.hasNext();) {
			setLevels((Menu) it.next(), changed);
		}
	}

	private static void addDescendants(Node node, List result) {
		for (Iterator it = node.getChildren().iterator(); it.hasNext();) {
			Node child = (Node) it.next();
			result.add(child);
			addDescendants(child, result);
		}
	}
}
