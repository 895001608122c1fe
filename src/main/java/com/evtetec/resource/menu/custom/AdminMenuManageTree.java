/*
 * Builds the menu-administration tree as XML for the current user. An unnamed root holds a "导航菜单"
 * node. That node gets a "新建管理菜单" entry only for system administrators, then a converted copy of
 * the menu tree that MenuAccess returns for type "admin". genCustomMenuTreeXml gathers session
 * data and permissions, genMenuAuthTree turns each Menu into a CustomNode recursively, and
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
import java.util.UUID;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 *    功能说明：此CLASS主要用于获取系统管理者的菜单树（自定义的需要处理特殊权限的菜单树）
 *
 */
public class AdminMenuManageTree implements CustomMenuTreeInterface{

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
	    // A system administrator with no department in the session falls back to the fixed id
	    // "hzsysmenu"; anyone else keeps whatever the session holds, even an empty value.
	    if (!StringUtil.hasValue(deptId) && isSysAdmin){
			deptId="hzsysmenu";
	    }
		// Links carry the department as "D_" plus its id, so deptId "hzsysmenu" gives the
		// parameter deptId=D_hzsysmenu.
		String strLink = request.getContextPath()+ "/horizon/menu/menu.find.do?enterFlag=2&editype=create&deptId="
				+ "D_" + deptId + "&deptName="  + SessionUtil.getDeptName(session);
		//只有系统管理者，可以新建管理菜单
		if (isSysAdmin) {
			// The id is a fresh random UUID, so this entry's id differs on every request.
			CustomNode creNewMenuNode = new CustomNode(UUID.randomUUID().toString(),"新建管理菜单", StringUtil.encode(strLink), "viewPage", "URL");
			navNode.subNodes.add(creNewMenuNode);
		}

		Tree menuTree = menuAccess.getAuthMenuTreeByType("admin",request);//用户具有管理权限的菜单树形对象
		if(menuTree!=null){
			Menu     menuRootNode =(Menu) menuTree.getRootNode();
			CustomNode rootMenuNode=new CustomNode();
			try {
				genMenuAuthTree(menuRootNode, rootMenuNode,
						menuRootNode,path, deptId, isSysAdmin);
			} catch (Exception e) {
				e.printStackTrace();//这里加栈日志
			}
			// On normal return genMenuAuthTree appends exactly one node to the CustomNode it is
			// given, so index 0 is the converted root menu, which is moved under the nav node.
			navNode.subNodes.add(rootMenuNode.subNodes.get(0));
		}		
		rootNode.subNodes.add(navNode);
		customTree.nodes.add(rootNode);
		return customTree.genTreeXml();
	}

	/**
	 * Converts node and its whole subtree depth first: each Menu becomes a CustomNode whose link
	 * opens menu.find.do for that menu id with radmin=true, its children are converted into it,
	 * and only then is it appended to cusNode.
	 */
	private void genMenuAuthTree(Menu node, CustomNode cusNode, Menu rootMenu,
			String path, String deptId,boolean isSysAdmin) throws Exception{
		String strLink = path + "/horizon/menu/menu.find.do?enterFlag=2&id="+node.getId()+"&deptId="+"D_"+deptId+"&radmin=true";// 节点链接
		CustomNode groupCusNode = new CustomNode(node.getId(), StringUtil.encode(node
				.getNodeName()),StringUtil.encode(strLink), "viewPage", "URL");
		// The menu with id "root_node_id" is rebuilt with only id and name, so it renders without
		// link, target or type.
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
