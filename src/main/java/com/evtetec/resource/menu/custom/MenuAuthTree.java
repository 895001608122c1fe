/*
 * Builds the menu management tree for the session's department as XML: a "导航菜单" node holding a
 * converted copy of the tree that MenuAccess.getMenuTreeManager returns. genMenuAuthTree walks
 * that Menu tree depth first, making one CustomNode per menu that links to menu.find1.do.
 * CustomTree.genTreeXml serialises the result.
 */
package com.evtetec.resource.menu.custom;

import com.evtetec.module.Menu;
import com.evtetec.resource.ResourceFactory;
import com.evtetec.resource.menu.MenuAccess;
import com.evtetec.util.SessionUtil;
import com.evtetec.util.StringUtil;
import com.evtetec.util.tree.Tree;

import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 *    功能说明：此CLASS主要用于获取系统管理者的菜单树
 *
 */
public class MenuAuthTree implements CustomMenuTreeInterface{

	@Override
	public String genCustomMenuTreeXml(HttpServletRequest request) {
		CustomTree		customTree	= new CustomTree();
		CustomNode		rootNode	= new CustomNode();
		CustomNode		navNode		= new CustomNode("导航菜单");// 顶级节点
		String path= request.getContextPath();
		HttpSession session = request.getSession();
		String tmpUserId = SessionUtil.getUserId(session);// 当前用户的ID,
		MenuAccess menuAccess = (MenuAccess) ResourceFactory.getNewInstance(request, MenuAccess.class);

		boolean isSysAdmin = menuAccess.validateSysAdmin();
		boolean isOrgAdmin = menuAccess.validateOrgAdmin();
		String failReason = "";
		String deptId=SessionUtil.getDeptId(session);
	    // A system administrator without a session department uses "hzsysmenu", which then selects
	    // the tree and fills deptId=D_hzsysmenu in every link.
	    if (!StringUtil.hasValue(deptId) && isSysAdmin){
			deptId="hzsysmenu";
	    }

		Tree menuTree = menuAccess.getMenuTreeManager(deptId);
		if(menuTree!=null){
			Menu     menuRootNode =(Menu) menuTree.getRootNode();
			CustomNode rootMenuNode=new CustomNode();
			try {
				genMenuAuthTree(menuRootNode, rootMenuNode,
						menuRootNode,path, deptId, isSysAdmin);
			} catch (Exception e) {
				e.printStackTrace();//这里加栈日志
			}
			// On normal return each genMenuAuthTree call appends exactly one node to the node it
			// receives, so index 0 is the converted root.
			navNode.subNodes.add(rootMenuNode.subNodes.get(0));
		}		
		rootNode.subNodes.add(navNode);
		customTree.nodes.add(rootNode);
		return customTree.genTreeXml();
	}
	private void genMenuAuthTree(Menu node, CustomNode cusNode, Menu rootMenu,
			String path, String deptId,boolean isSysAdmin) throws Exception{
		// menuDeptId is sent with an empty value; for menu id "m1" and department "d1" the link
		// ends id=m1&deptId=D_d1&menuDeptId=.
		String strLink = path + "/horizon/menu/menu.find1.do?id="+node.getId()+"&deptId="+"D_"+deptId+"&menuDeptId=";// 节点链接
		CustomNode groupCusNode = new CustomNode(node.getId(), StringUtil.encode(node
				.getNodeName()),StringUtil.encode(strLink), "viewPage", "URL");
		// The root_node_id entry is kept as a plain id-and-name node with no link, target or type.
		if ("root_node_id".equals(node.getId())) {
			groupCusNode = new CustomNode(node.getId(), StringUtil.encode(node
						.getNodeName()));// 虚拟的根节点
					}
		Iterator it = node.getChildren().iterator();
		while (it.hasNext()) {
			Menu m = (Menu)it.next();

				genMenuAuthTree(m, groupCusNode, rootMenu, path, deptId, isSysAdmin);
		}
		cusNode.subNodes.add(groupCusNode);
	}
	
}
