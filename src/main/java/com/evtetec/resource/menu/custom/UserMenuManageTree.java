/*
 * Builds the user menu management tree. System administrators first get a link for creating a user
 * menu. Then the user-type menu tree that MenuAccess returns for this request is copied
 * recursively into CustomNodes, each linking to the menu edit page with the department id prefixed
 * by D_. All nodes sit under one navigation heading rendered by CustomTree.
 */
package com.evtetec.resource.menu.custom;

import com.evtetec.module.Menu;
import com.evtetec.resource.ResourceFactory;
import com.evtetec.resource.menu.MenuAccess;
import com.evtetec.util.SessionUtil;
import com.evtetec.util.StringUtil;
import com.evtetec.util.tree.Tree;

import java.util.Iterator;
import java.util.UUID;

import javax.servlet.http.HttpServletRequest;

/**
 * <p>
 * Title: UserMenuManageTree.java
 * </p>
 * 
 */

public class UserMenuManageTree implements CustomMenuTreeInterface {

	/* (non-Javadoc)
	 * @see com.evtetec.resource.menu.custom.CustomMenuTreeInterface#genCustomMenuTreeXml(javax.servlet.http.HttpServletRequest)
	 */
	@Override
	public String genCustomMenuTreeXml(HttpServletRequest request) {
		CustomTree customTree = new CustomTree();
		CustomNode rootNode = new CustomNode();
		CustomNode navNode = new CustomNode("导航菜单");
		String path = request.getContextPath();
		SessionUtil.getUserId(request.getSession());
		MenuAccess menuAccess = (MenuAccess) ResourceFactory.getNewInstance(request, MenuAccess.class);
		boolean isSysAdmin = menuAccess.validateSysAdmin();
		menuAccess.validateOrgAdmin();
		String failReason = "";
		String deptId = SessionUtil.getDeptId(request.getSession());
		// A system administrator without a session department uses the fixed id hzsysmenu instead,
		// in both the create link and every menu link.
		if(!StringUtil.hasValue(deptId)&&isSysAdmin){
			deptId = "hzsysmenu";
		}
		String newMenuUrl = request.getContextPath() + "/horizon/menu/menu.find.do?enterFlag=1&editype=create&deptId=D_"+deptId+"&deptName="+SessionUtil.getDeptName(request.getSession());
		if(isSysAdmin){
			CustomNode creNewMenuNode = new CustomNode(UUID.randomUUID()
					.toString(), "新建用户菜单", StringUtil.encode(newMenuUrl),
					"viewPage", "URL");

			navNode.subNodes.add(creNewMenuNode);
		}
		
		
		Tree menuTree = menuAccess.getAuthMenuTreeByType("user", request);//获取有权限的菜单树，传type
		if(menuTree!= null){
			Menu menuRootNode = (Menu)menuTree.getRootNode();	
			CustomNode rootMenuNode = new CustomNode();
			try {
				genMenuAuthTree(menuRootNode, rootMenuNode, menuRootNode, path,deptId,isSysAdmin);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// A completed recursion leaves one child in the holder rootMenuNode, the menu root's
			// node; attaching that child directly keeps the holder itself out of the tree.
			navNode.subNodes.add(rootMenuNode.subNodes.get(0));
		}
		rootNode.subNodes.add(navNode);
		customTree.nodes.add(rootNode);
		return customTree.genTreeXml();
	}
	
	
	/**
	 * Builds the node for a menu, recurses so that each child attaches beneath it, then attaches
	 * the node to cusNode. The menu with id root_node_id is replaced by a name-only node with no
	 * link.
	 */
	private void genMenuAuthTree(Menu node, CustomNode cusNode, Menu rootMenu, String path,String deptId,boolean isSysAdmin) throws Exception {
		String strLink = path + "/horizon/menu/menu.find.do?enterFlag=1&id=" + node.getId() + "&deptId=D_"+deptId+"&menuDeptId=";
		CustomNode groupCusNode = new CustomNode(node.getId(),
				StringUtil.encode(node.getNodeName()), StringUtil.encode(strLink), "viewPage",
				"URL");
		
		if (!"root_node_id".equals(node.getId())) {
			node.getId();
		} else {//根节点没有连接
			String name = StringUtil.encode(node.getNodeName());
			groupCusNode = new CustomNode(node.getId(), name);
		}
			Iterator it = node.getChildren().iterator();

			while (it.hasNext()) {
				Menu m = (Menu) it.next();
				genMenuAuthTree(m, groupCusNode, rootMenu, path, deptId,isSysAdmin);
			}

			cusNode.subNodes.add(groupCusNode);
	}

}
