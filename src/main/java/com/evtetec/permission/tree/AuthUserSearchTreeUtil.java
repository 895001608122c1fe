/*
 * Builds read-only permission trees for one object (by id and type) in the current tenant: tenant,
 * organisation (departments, groups, roles), user or admin menus, workflow categories and modules.
 * Each public method asks PermissionSearchAccess.getBizListOfObject for a map from resource id to
 * permission text, walks a source tree or query result, and keeps only entries found in that map.
 * Kept entries have their text appended through permissionStr. Grouping items left empty are
 * dropped, and a root with no children gets the "no permissions" label. The finished root goes to
 * AuthTree.genTreeXml.
 */
package com.evtetec.permission.tree;

import com.evtetec.context.ContextFactory;
import com.evtetec.db.Access;
import com.evtetec.dict.DictUtil;
import com.evtetec.module.Dict;
import com.evtetec.module.WorkGroup;
import com.evtetec.organization.orginterface.OrgInterfaceTools;
import com.evtetec.organization.orginterface.OrganizationCommonFactory;
import com.evtetec.organization.orginterface.OrganizationCommonSelectInterface;
import com.evtetec.permission.search.PermissionSearchAccess;
import com.evtetec.resource.ResourceFactory;
import com.evtetec.resource.menu.MenuAccess;
import com.evtetec.resource.modules.ModulesAccess;
import com.evtetec.util.StringUtil;
import com.evtetec.util.tree.Node;
import com.evtetec.util.tree.Tree;
import com.evtetec.util.tree.TreeFactory;
import com.evtetec.util.tree.memory.MemoryTree;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class AuthUserSearchTreeUtil {
	//根节点id
	public static String ROOT_DEPT_ID = "root_node_id";
	//角色类别字典编码
	public static String ROLE_DICT = "roleType";
	public static Map module_menu_map = null;
	//组织机构查询接口
	final static OrganizationCommonSelectInterface org =OrganizationCommonFactory.getOrgSelectInstance();
	
	/**
	 * Wraps the text in a span and then entity-escapes every angle bracket in the whole string,
	 * including any inside str, so the markup shows as literal text. For example, "read" becomes
	 * "&lt;span class='search_result'&gt;read&lt;/span&gt;". Quotes are left as they are.
	 */
	public static String permissionStr(String str){
		StringBuffer sb = new StringBuffer();
		sb.append("<span class='search_result'>");
		sb.append(str);
		sb.append("</span>");
		String res = sb.toString();
		res = res.replace("<", "&lt;").replace(">", "&gt;");
		return res;
	}
	/**
	 * 返回租户授权树
	 * @param request
	 * @param objId
	 * @param objtype
	 * @return
	 */
	public static String getTenantAuthTree(HttpServletRequest request,String objId,String objtype){
		// The tenant code also serves as the database identifier passed to every lookup below.
		String dbIdentifier = ContextFactory.getContext().getTenantCode();
        String tenantCode=dbIdentifier;
        Map<String,String> tenant = AuthTenantUtil.getTenantInfo(tenantCode);
        PermissionSearchAccess searchAccess = new PermissionSearchAccess();
        Map map= searchAccess.getBizListOfObject(objId,objtype,"TENANTOPER",dbIdentifier);
		AuthTreeItem root = new AuthTreeItem("tenant","应用空间");
		//租户
		String tenantId = tenant.get("id");
		// The tree holds at most one child, the current tenant, and only when the map has an entry
		// under its id. Otherwise the root keeps no children and only its label changes.
		if(map.containsKey(tenantId)){
			String tenantName = tenant.get("tenant_name");
			tenantName = tenantName+permissionStr((String)map.get(tenantId));
			AuthTreeItem tenantItem = new AuthTreeItem(tenantId,tenantName);
			root.addSubNode(tenantItem);
		}else{
			root.setText("无任何权限");
		}
		root.setAttr("open='1'");
		return AuthTree.genTreeXml(root);
	}
	/**
	 * 组织树
	 * @param request
	 * @param objId 对象id
	 * @param objtype 对象类型
	 * @return
	 */
	public static String getOrgAuthTree(HttpServletRequest request,String objId,String objtype){
		String dbIdentifier = ContextFactory.getContext().getTenantCode();
		String treeImgPath = (String)request.getAttribute("treeImgPath");
		String treeName = "orgtree";
		PermissionSearchAccess searchAccess = new PermissionSearchAccess();
		// Keys of orgmap are department ids granted to the object; values are the permission texts
		// shown after each name.
		Map orgmap= searchAccess.getBizListOfObject(objId,objtype,"ORGOPER",dbIdentifier);
		//组织部门tree
		Tree deptTree = MemoryTree.getInstance().getDeptTree(dbIdentifier);
		String rootId = deptTree.getRootNode().getId();
		String rootName = deptTree.getRootNode().getNodeName();
		// The walk starts from the children of the node stored under ROOT_DEPT_ID, while the
		// displayed root takes its id and name from getRootNode.
		Node node = deptTree.getNode(AuthUserSearchTreeUtil.ROOT_DEPT_ID);
		AuthTreeItem root = new AuthTreeItem(rootId,rootName);
		//部门
		AuthTreeItem dept = new AuthTreeItem("dept","部门");
		bulidTreeByNode(dept, dept,node.getChildren(),0,orgmap,dbIdentifier);
		// Grouping items are attached only when a granted entry landed under them. The root's
		// children then come in the order departments, groups, roles.
		if(dept.isHaveSubItem()){
			root.addSubNode(dept);
		}
		//群组
		Tree groupTree = AuthUserSearchTreeUtil.getGroupTree(dbIdentifier);
		Map wgmap= searchAccess.getBizListOfObject(objId,objtype,"WORKGROUPOPER",dbIdentifier);
		
		AuthTreeItem workgroup = new AuthTreeItem("workgroup","群组");
		// Looked up under the same ROOT_DEPT_ID that getGroupTree uses as the root of the group
		// tree.
		Node groupNode = groupTree.getNode(AuthUserSearchTreeUtil.ROOT_DEPT_ID);
		bulidTreeByNode(workgroup, workgroup,groupNode.getChildren(),1,wgmap,dbIdentifier);
		
		//角色
		AuthTreeItem roleTree = new AuthTreeItem("role","角色");
		Map rolemap = searchAccess.getBizListOfObject(objId,objtype,"ROLEOPER",dbIdentifier);
		AuthUserSearchTreeUtil.bulidRoleTree(roleTree, rolemap,dbIdentifier);
		
		if(workgroup.isHaveSubItem()){
			root.addSubNode(workgroup);
		}
		if(roleTree.isHaveSubItem()){
			root.addSubNode(roleTree);
		}
		// Reached when none of the three groupings kept a child.
		if(!root.isHaveSubItem()){
			root.setText("无任何权限");
		}
		root.setAttr("open='1'");
		return AuthTree.genTreeXml(root);
		
	}
	/**
	 * 用户菜单树
	 * @param request
	 * @param menuType
	 * @param objId 对象id
	 * @param objtype 对象类型
	 * @return
	 * 
	 */
	public static  String getMenuAuthTree(HttpServletRequest request,String menuType,String objId,String objtype){
		String treeImgPath = (String)request.getAttribute("treeImgPath");
		MenuAccess acc = (MenuAccess)ResourceFactory.getNewInstance(request,MenuAccess.class);
		Tree tree = acc.getMenuTreeByType(menuType,null);
		String rootId = tree.getRootNode().getId();
		String rootName = tree.getRootNode().getNodeName();
		Node node = tree.getNode(AuthUserSearchTreeUtil.ROOT_DEPT_ID);
		String dbIdentifier = ContextFactory.getContext().getTenantCode();
		AuthTreeItem root = new AuthTreeItem(rootId,rootName);
		PermissionSearchAccess searchAccess = new PermissionSearchAccess();
		//用户菜单
		if(menuType.equals("user")){
			String treeName = "umtree";
			root.setText(rootName);
			Map ummap = searchAccess.getBizListOfObject(objId,objtype,"USERMENUOPER",dbIdentifier);
			AuthUserSearchTreeUtil.bulidTreeByNode(root, root, node.getChildren(),2,ummap,dbIdentifier);
		}else if(menuType.equals("admin")){
			//站点菜单
			String treeName = "amtree";
			root.setText(rootName);
			Map ammap = searchAccess.getBizListOfObject(objId,objtype,"ADMINMENUOPER",dbIdentifier);
			AuthUserSearchTreeUtil.bulidTreeByNode(root, root, node.getChildren(),3,ammap,dbIdentifier);
		}
		if(!root.isHaveSubItem()){
			root.setText("无任何权限");
		}
		root.setAttr("open='1'");
		return AuthTree.genTreeXml(root);
	}
	
	/**
	 * 流程分类树
	 * @param request
	 * @param objId
	 * @param objtype
	 * @return
	 */
	
	public static String getFlowAuthTree(HttpServletRequest request,String objId,String objtype){
		String treeImgPath = (String)request.getAttribute("treeImgPath");
		String treeName = "flowtree";
		String dbIdentifier = ContextFactory.getContext().getTenantCode();
		String tablename=AuthTreeUtil.getFlowTableName();
		// The correlated subquery keeps, for each flowid, only the rows with that flow's highest
		// VERSION. The table name comes from AuthTreeUtil.getFlowTableName.
		String sql = "select * from "+tablename+" t where VERSION = (SELECT MAX(VERSION) FROM "+tablename+" where flowid=t.flowid)";
		List list = Access.getMultiMap(sql,null);
		AuthTreeItem root = new AuthTreeItem("flowAuth","流程授权");
		PermissionSearchAccess searchAccess = new PermissionSearchAccess();
		//获取对象内流程权限
		Map flowmap = searchAccess.getBizListOfObject(objId, objtype, "FLOWOPER", dbIdentifier);
		
		if(list==null||list.isEmpty()){
		}else{
			int n = list.size();
			for(int i=0;i<n;i++){
				Map map = (Map)list.get(i);
				String flowId = (String)map.get("flowid");
				String flowName = (String)map.get("flowname");
				// Flow and type names are encoded before they become labels. The fallback category
				// label set below is not encoded.
				flowName = StringUtil.encode(flowName);
				String typeName = (String)map.get("typename");
				typeName = StringUtil.encode(typeName);
				String typeid=(String)map.get("type");
				// A null or blank type sends the flow to a shared category with id "notype".
				if(typeid==null||typeid.trim().equals("")){
					typeName="未分类";
					typeid="notype";
				}
				AuthTreeItem flowType = null;
				
				// Each type id gets one category item, created the first time it is seen, so
				// categories keep the order of the rows. A category is attached even when its flow
				// is not granted, which is why the tree is pruned after the loop.
				if(AuthTreeItem.isContainItem(root, typeid)){
					flowType = AuthTreeItem.getItem(root, typeid);
				}else{
					flowType = new AuthTreeItem(typeid,typeName);
					root.addSubNode(flowType);
				}
				//添加流程权限
				if(flowmap.containsKey(flowId)){
					AuthTreeItem flowItem = new AuthTreeItem(flowId,flowName+permissionStr((String)flowmap.get(flowId)));
					flowType.addSubNode(flowItem);
				}
				
			}
		}
		// Since categories are attached for every row, the root has children whenever the query
		// returned rows. The else branch rebuilds the root and keeps only categories holding a
		// granted flow. Example: flow A (type t1, granted) and flow B (type t2, not granted) give
		// t1 and t2 at first, then only t1.
		if(!root.isHaveSubItem()){
			root.setText("无任何权限");
		}else{
			List<AuthTreeItem> flowTypes = new ArrayList<AuthTreeItem>();
			flowTypes.addAll(root.subNodes);
			root = new AuthTreeItem("flowAuth","流程授权");
			for(AuthTreeItem item:flowTypes){
				if(item.isHaveSubItem()){
					root.addSubNode(item);
				}
			}
			if(!root.isHaveSubItem()){
				root.setText("无任何权限");
			}
		}
		root.setAttr("open='1'");
		return AuthTree.genTreeXml(root);
	}
	
	
	/**
	 * 返回模块树
	 * @param request
	 * @param objId
	 * @param objtype
	 * @return
	 */
	public static String getModuleAuthTree(HttpServletRequest request,String objId,String objtype){
		String treeImgPath = (String)request.getAttribute("treeImgPath");
		String treeName = "moduletree";
		String dbIdentifier = ContextFactory.getContext().getTenantCode();
		// This query is run without the tenant's database identifier, unlike the permission
		// lookups.
		String moduleSql = "select id ,app_name from ts_horizon_module";
		List list = Access.getMultiMap(moduleSql,null);
		AuthTreeItem root = new AuthTreeItem("moduleAuth","模块授权");
		AuthTreeItem localhostModule = new AuthTreeItem("localhostModule","模块列表");
		ModulesAccess modulesAccess = (ModulesAccess)ResourceFactory.getNewInstance(request,ModulesAccess.class);
		PermissionSearchAccess searchAccess = new PermissionSearchAccess();
		//获取对象内模块权限
		Map modulemap = searchAccess.getBizListOfObject(objId, objtype, "MODULEOPER", dbIdentifier);
		//获取对象有权限的菜单
		Map moduleMenuMap= searchAccess.getBizListOfObject(objId,objtype,"MODULEMENU",dbIdentifier);
		//获取对象有权限的视图
		Map moduleViewMap= searchAccess.getBizListOfObject(objId,objtype,"MODULEVIEW",dbIdentifier);
		//获取对象有权限的表单 
		Map moduleFormMap= searchAccess.getBizListOfObject(objId,objtype,"MODULETABLE",dbIdentifier);
		//获取对象有权限的视图按钮  
		Map viewBtnMap= searchAccess.getBizListOfObject(objId,objtype,"VIEWBUTTON",dbIdentifier);
		//获取对象有权限的表单按钮 
		Map formBtnMap= searchAccess.getBizListOfObject(objId,objtype,"FORMBUTTON",dbIdentifier);
		if(list==null||list.isEmpty()){
		}else{
			int n = list.size();
			for(int i=0;i<n;i++){
				Map map = (Map)list.get(i);
				String moduleId = (String)map.get("id");
				String appName = (String)map.get("app_name");
				//添加模块权限说明
				if(modulemap.containsKey(moduleId)){
					appName = appName+permissionStr((String)modulemap.get(moduleId));
				}
				AuthTreeItem moduleItem = new AuthTreeItem(moduleId,appName);
				//菜单
				AuthTreeItem menuItem = new AuthTreeItem(moduleId+"_menu","菜单");
				List menuList= getModuleMenuList(moduleId);
				bulidModuleMenuTree(menuList, menuItem,moduleMenuMap,dbIdentifier);
				
				
				//视图
				AuthTreeItem viewItem = new AuthTreeItem(moduleId+"_view","视图");
				List viewList = modulesAccess.getModulesViewList(moduleId);
				// Type 0 loads view buttons; type 1, used for forms, loads table buttons.
				bulidModuleViewTree(viewItem, viewList, modulesAccess,0,moduleViewMap,viewBtnMap,dbIdentifier);
				
				
				//表单
				AuthTreeItem formItem = new AuthTreeItem(moduleId+"_form","表单");
				List formList = modulesAccess.getModulesTabList(moduleId);
				bulidModuleViewTree(formItem, formList, modulesAccess,1,moduleFormMap,formBtnMap,dbIdentifier);
				
				if(menuItem.isHaveSubItem()){
					moduleItem.addSubNode(menuItem);
				}
				if(viewItem.isHaveSubItem()){
					moduleItem.addSubNode(viewItem);
				}
				if(formItem.isHaveSubItem()){
					moduleItem.addSubNode(formItem);
				}
				//当模块有子节点或者，模块有权限时，添加。
				if(moduleItem.isHaveSubItem()||(modulemap.get(moduleId)!=null&&!"".equals(modulemap.get(moduleId)))){
					localhostModule.addSubNode(moduleItem);
				}
			}
		}
		// Only this list item is marked open here; the module root gets no open attribute.
		if(localhostModule.isHaveSubItem()){
			localhostModule.setAttr("open='1'");
			root.addSubNode(localhostModule);
		}
		if(!root.isHaveSubItem()){
			root.setText("无任何权限");
		}
		
		return AuthTree.genTreeXml(root);
	}
	
	/**
	 * Each row in viewList is read as [id, name]. A view is added only when it is granted, and
	 * only its granted buttons go under it, so a granted button under an ungranted view never
	 * appears. Button rows carry the id at index 0 and the name at index 2.
	 */
	private static void bulidModuleViewTree(AuthTreeItem rootItem,List viewList,ModulesAccess modulesAccess,int type,Map map,Map btnMap,String dbIdentifier){
		if(viewList==null||viewList.isEmpty()){
		}else{
			int n = viewList.size();
			for(int i=0;i<n;i++){
				List list = (List)viewList.get(i);
				String viewId = (String)list.get(0);
				String viewName = (String)list.get(1);
				if(map.containsKey(viewId)){
					String btnResType="";
					String moduleResType="";
					List btnList;
					switch (type) {
					case 0:
						btnList = modulesAccess.getViewButtonRes(viewId);
						break;
					case 1:
						btnList = modulesAccess.getTabButtonRes(viewId);
						break;
					default:
						btnList = new ArrayList();
						break;
					}
					
					AuthTreeItem viewItem = new AuthTreeItem(viewId,viewName+permissionStr((String)map.get(viewId)));
					//添加视图按钮
					if(btnList!=null&&!btnList.isEmpty()){
						int len = btnList.size();
						for(int j=0;j<len;j++){
							List btnInfo = (List)btnList.get(j);
							String btnId = (String)btnInfo.get(0);
							String btnName = (String)btnInfo.get(2);
							if(btnMap.containsKey(btnId)){
								AuthTreeItem btnItem = new AuthTreeItem(btnId, btnName+permissionStr((String)btnMap.get(btnId)));
								viewItem.addSubNode(btnItem);
							}
						}
					}
					rootItem.addSubNode(viewItem);
				}
			}
		}
	}
	
	/**
	 * Walks menus depth first. A granted menu is added with isBiz='1', and then its children are
	 * fetched from the menu table by parent_id and handled the same way. Children of an ungranted
	 * menu are never read, so a granted submenu under one does not appear. Rows are read as [id,
	 * name].
	 */
	private static void bulidModuleMenuTree(List menuList,AuthTreeItem rootItem,Map map,String dbIdentifier){
		if(menuList==null||menuList.isEmpty()){
		}else{
			int len = menuList.size();
			for(int i=0;i<len;i++){
				List menu = (List)menuList.get(i);
				String menuId = (String)menu.get(0);
				String menuName = (String)menu.get(1);
				if(map.containsKey(menuId)){
					AuthTreeItem item = new AuthTreeItem(menuId,menuName+permissionStr((String)map.get(menuId)));
					item.setAttr("isBiz='1'");
					List childrenList = getChildrenMenu(menuId,dbIdentifier);
					bulidModuleMenuTree(childrenList,item,map,dbIdentifier);
					rootItem.addSubNode(item);
				}
			}
		}
	}
	
	/*
	 * 构建角色树
	 */
	private static void bulidRoleTree(AuthTreeItem rootItem,Map roleMap,String dbIdentifier){
		//全部角色
		List<Map> roleList= org.getAllRoles(dbIdentifier);
		//角色类别
		List list = DictUtil.getLowerDictsByCode(ROLE_DICT);
		// For every role category in the dictionary, all roles are scanned and those whose
		// roleClass equals the category's code are matched. Roles in no listed category are never
		// shown, and a role with a null roleClass throws NullPointerException.
		if(list!=null&&!list.isEmpty()){
			int typeLen = list.size();
			for(int i=0;i<typeLen;i++){
				Dict dict = (Dict)list.get(i);
				// The category item uses the dictionary id, while roles are matched against the
				// dictionary code.
				AuthTreeItem item = new AuthTreeItem(dict.getId(),dict.getDictName()+"(类别)");
				if(roleList!=null&&!roleList.isEmpty()){
					int len = roleList.size();
					for(int j=0;j<len;j++){
						Map role = roleList.get(j);
						String id = (String)role.get("id");
						String roleName = (String)role.get("roleName");
						String roleClass = (String)role.get("roleClass");
						//角色所属于type
						if(roleClass.equals(dict.getDictCode())){
							if(roleMap.containsKey(id)){
								AuthTreeItem roleItem = new AuthTreeItem(id,roleName+permissionStr((String)roleMap.get(id)));
								item.addSubNode(roleItem);
							} 
						}
					}
				}
				// Categories without a granted role are left out.
				if(item.isHaveSubItem()){
					rootItem.addSubNode(item);
				}
				
			}
		}
	}
	/*
	 * 获取子菜单
	 */
	private static List getChildrenMenu(String parentId,String dbIdentifier){
		// Children are returned in ascending order_no, and that order becomes their order in the
		// tree.
		String sql = "select id,menu_name,parent_id from TS_HORIZON_Menu t where parent_id=? order by order_no asc";
		List param = new ArrayList();
		param.add(parentId);
		return Access.getMultiList(sql,param,dbIdentifier);
	}
	/**
	 * 根据node节点组装树
	 * @param tree
	 * @param rootItem
	 * @param nodes
	 * @param type
	 * @param map
	 */
	private static void bulidTreeByNode(AuthTreeItem tree,AuthTreeItem rootItem,List<Node> nodes,int type,Map map,String dbidentifier){
		// tree is the top item of the whole build, used to skip ids already placed and to find
		// parents. rootItem is the item the current level's nodes are attached under. Example:
		// department A (not granted) holding B (granted) yields A with a plain name and B under it
		// with its permission text.
		Iterator it = nodes.iterator();
		while(it.hasNext()){
			Node node = (Node)it.next();
			String nodeId = node.getId();
			String nodeName = node.getNodeName();
			// A node is skipped together with its whole subtree in four cases: its parent id is
			// null or "root", the tree already holds its id, or neither it nor a node below it has
			// an entry in the permission map. An unpermitted node above a permitted one keeps its
			// place, without a permission text.
			if((node.getParentId()==null)||(node.getParentId().equals("root"))||AuthTreeItem.isContainItem(tree,nodeId)||!isGranted(node,map)){
			}else{
				// Only nodes that are granted themselves get the permission text; a node kept only
				// for a granted descendant shows its bare name.
				AuthTreeItem item =new AuthTreeItem(node.getId(),nodeName+(map.containsKey(nodeId)?permissionStr((String)map.get(nodeId)):""));
				if((item.getParentItem()!=null)){
					AuthTreeItem parentItem = AuthTreeItem.getItem(tree, node.getParentId());
					parentItem.addSubNode(item);
				}
				rootItem.addSubNode(item);
				// Recursion continues with the new item as the parent for the node's children.
				bulidTreeByNode(tree,item, node.getChildren(),type, map,dbidentifier);
			}
		}
	}
	
	/** Whether the node or a node below it has an entry in the permission map. */
	private static boolean isGranted(Node node,Map map){
		// Depth-first search that stops at the first id found in the map. It is called again for
		// every node at every level, so deep trees are scanned repeatedly.
		if(map.containsKey(node.getId())){
			return true;
		}
		for(Object child : node.getChildren()){
			if(isGranted((Node)child,map)){
				return true;
			}
		}
		return false;
	}

	/*
	 * 获取模块下关联菜单
	 */
	private static List getModuleMenuList(String moduleId){
		// Joins menus to module design records of app type TS_HORIZON_MENU for one module. Each
		// row is [id, menu_name], which bulidModuleMenuTree reads by position.
		String sql = "select m.id, m.menu_name from ts_horizon_menu m,vf_horizon_module_design vm where vm.typeid=m.id and vm.app_type='TS_HORIZON_MENU' and vm.appid=? ";
		List lstCondition=new ArrayList(1);
		lstCondition.add(moduleId);
		return Access.getMultiList(sql,lstCondition);
		
	}
	
	private static Tree getGroupTree(String dbIdentifier){
		// All groups are converted to WorkGroup objects and arranged under ROOT_DEPT_ID, the same
		// id used to find the starting node in getOrgAuthTree.
		List groupList = OrgInterfaceTools.mapListToObjectList(org.getAllGroups(dbIdentifier), WorkGroup.class);
		String rootId = AuthUserSearchTreeUtil.ROOT_DEPT_ID;
		return TreeFactory.buildTree(groupList,rootId);
	}
	
	/**
	 * 返回查看所属对象的按钮
	 * @param id
	 * @return
	 */
	public static String viewPermission(String id){
		// Produces a fixed link with the same angle-bracket escaping as permissionStr, so it is
		// returned as literal text.
		StringBuffer str = new StringBuffer();
		str.append("<a href='#' >查看所属角色</a>");
		String result = str.toString();
		result = result.replace("<", "&lt;").replace(">", "&gt;");
		return result;
	}

}
