/*
 * Static database helpers for menus. The three getModel queries list menus linked to modules
 * through TSR_HORIZON_Module_Design. getObjectMenuTree takes a "type_id;type_id" string, parses it
 * with getObjectIds, and asks MenuAccess for the user and dept menu tree. getObjectMenu takes a
 * map of id lists and gathers user, dept, work group and role ids into one SQL in-list of granted
 * objects. The dept and work group ids are widened with ids from AuthenticatorHelper.
 */
package com.evtetec.resource.menu.action;

import com.evtetec.authority.authentication.authenticator.AuthenticatorHelper;
import com.evtetec.context.ContextFactory;
import com.evtetec.db.Access;
import com.evtetec.module.Menu;
import com.evtetec.resource.ResourceFactory;
import com.evtetec.resource.menu.MenuAccess;
import com.evtetec.util.StringUtil;
import com.evtetec.util.tree.Tree;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MenuActionUtil {

	private static String DELETE_MENU = "DELETE TS_HORIZON_Menu WHERE ID=? AND MENU_IDENTITY='root_sys_menu'";

	
	/**
	 * 获得TS_HORIZON_MENU 服务的所有BIZ_ID（菜单的ID）  
	 * 
	 */
	public static List getModel() {
		// Each row pairs a menu id with the name of the module it is linked to.
		String sql ="select m.id ,app_.app_name from TS_HORIZON_Module app_ inner join TSR_HORIZON_Module_Design app_r on app_.id=app_r.appid inner join TS_HORIZON_Menu m on app_r.typeid=m.id where app_r.app_type='TS_HORIZON_MENU'";
		return Access.getMultiList(sql, null);
	}
	/**
	 * 获得TS_HORIZON_MENU 服务的所有BIZ_ID（菜单的ID）  
	 * 
	 */
	public static List getModelMultiNavMenu() {
		String sql ="select m.id ,app_.app_name,m.menu_name,app_.id as parentId from TS_HORIZON_Module app_ inner join TSR_HORIZON_Module_Design app_r on app_.id=app_r.appid inner join TS_HORIZON_Menu m on app_r.typeid=m.id where app_r.app_type='TS_HORIZON_MENU' order by app_.app_name";
		return Access.getMultiList(sql, null);
	}
	
	/**
	 * 获得TS_HORIZON_MENU 服务的所有BIZ_ID（菜单的ID）  
	 * 
	 */
	public static List getModelMultiNavMenuTree() {
		// The union gives a two-level tree: each module as a node with parent '1', and each linked
		// menu as a node whose parent is its module id. The tenant code is passed to the query.
		String sql ="SELECT DISTINCT app_.ID, app_.APP_NAME as name,'1' as parentId FROM TS_HORIZON_Module app_ INNER JOIN TSR_HORIZON_Module_Design app_r ON app_. ID = app_r.appid WHERE app_r.app_type = 'TS_HORIZON_MENU' UNION SELECT M.ID, M.menu_name as name,app_.id as parentId FROM TS_HORIZON_Module app_ INNER JOIN TSR_HORIZON_Module_Design app_r ON app_. ID = app_r.appid INNER JOIN TS_HORIZON_Menu M ON app_r.typeid = M . ID WHERE app_r.app_type = 'TS_HORIZON_MENU'";
		String tenantCode =  ContextFactory.getContext().getTenantCode();
		return Access.getMultiList(sql, null,tenantCode);
	}
	
	/**
	 * 获得用户，用户组，角色能访问的菜单树
	 * 
	 */
	public static Tree getObjectMenuTree(String objectId) {
			Map idsMap = getObjectIds(objectId);
			String userId = (String) idsMap.get("U");
			String deptId = (String) idsMap.get("D");
			
			MenuAccess ma = (MenuAccess)ResourceFactory.getNewInstance(MenuAccess.class);
			// A missing user or dept id becomes "0" before showMenuTree is called.
			if(!StringUtil.hasValue(userId)){
				userId="0";
			}
			if(!StringUtil.hasValue(deptId)){
				deptId ="0";
			}
			return ma.showMenuTree(userId,deptId);
	}
	
	/**
	 * 获得传过来的objectId_types,各种类型的ids
	 * 
	 */
	protected static List getObjectMenu(Map idsMap){
		StringBuffer objectMenu = new StringBuffer();
		objectMenu.append("select distinct m.id,m.menu_name,m.menu_level,m.menu_code,m.parent_id," +
				"m.active,m.order_no,m.func,m.link,m.target,au.verify_type ");
		objectMenu.append("from TS_HORIZON_Menu m, TPR_HORIZON_Obj_Resource au ");
		objectMenu.append("where m.id = au.biz_id ");
		
		List lstResult = new ArrayList();
		/*
		 * 取用户树形菜单
		 */
		getUserId(lstResult,(List)idsMap.get("U"));
		
		/*
		 * 取部门树形菜单
		 */
		getDeptIds(lstResult,(List)idsMap.get("D"));
		
		/*
		 * 取工作组树形菜单
		 */
		getWorkGroupIds(lstResult,(List)idsMap.get("G"));
		
		/*
		 * 取角色树形菜单
		 */
		getRoleIds(lstResult,(List)idsMap.get("R"));
				
		// With no ids, no object_id filter is added, so every granted menu is read. The fixed
		// literal after the loop closes the list the trailing comma leaves open: ids a and b give
		// in ('a','b','999999999').
		if (lstResult != null && !lstResult.isEmpty()){
			objectMenu.append("and au.object_id in (");
			int iLen = lstResult.size();
			for(int i=0;i<iLen;i++){
				objectMenu.append("'"+quoteLiteral(lstResult.get(i))+"',");
			}
			
			objectMenu.append("'999999999') ");
		}
		objectMenu.append("order by m.order_no ");
		List result = new ArrayList();
		// Only the menu ids are kept, in order_no order. Distinct also covers verify_type, so one
		// menu id can appear more than once.
		List list =  Access.getMultiObject(objectMenu.toString(), null,Menu.class);
		if(list!=null&&!list.isEmpty()){
			int iLen = list.size();
			for(int i=0; i<iLen;i++){
				String menuId = ((Menu)list.get(i)).getId();
				result.add(menuId);
			}
		}
		return result;
	}
	
	private static String quoteLiteral(Object value){
		// Doubles each single quote so the value stays inside its literal: a'b becomes a''b.
		return String.valueOf(value).replace("'", "''");
	}
	
	private static void getDeptIds(List lstResult,List deptId){
		if(deptId!=null&&!deptId.isEmpty()){
			String id = null;
			int iLen = deptId.size();
			for(int i=0; i<iLen;i++){
				id = (String)deptId.get(i);
				// For each dept, the ids from getUserDeptIds come first, then the dept itself; an
				// id may be added more than once, which the in-list tolerates.
				List lst = AuthenticatorHelper.getUserDeptIds(id);
				if(lst!=null&&!lst.isEmpty()){//上级节点
					lstResult.addAll(lst);
				}
				lstResult.add(id);
			}
		}
	}
	
	private static void getWorkGroupIds(List lstResult,List workGroupId){
		if(workGroupId!=null&&!workGroupId.isEmpty()){
			String[] groupIds  = (String[])workGroupId.toArray(new String[workGroupId.size()]);
			// The helper's ids for the whole group array are added before the given group ids.
			List lst = AuthenticatorHelper.getUserWorkgroupIds(groupIds);
			lstResult.addAll(lst);
			lstResult.addAll(workGroupId);
		}	
	}
	
	private static void getRoleIds(List lstResult,List roleId){
		if(roleId!=null&&!roleId.isEmpty()){
			int iLen = roleId.size();
			for(int i=0; i<iLen; i++){
				lstResult.add(roleId.get(i));
			}
		}
	}
	
	private static void getUserId(List lstResult,List userId){
		if(userId!=null&&!userId.isEmpty()){
			int iLen = userId.size();
			for(int i=0; i<iLen;i++){
				lstResult.add(userId.get(i));
			}
		}
	}
	
	private static Map getObjectIds(String objectIds){
		String[] ids = objectIds.split(";");
		Map idsMap = new HashMap();
		int iLen = ids.length;
		for(int i=0; i<iLen;i++){
			// Each entry must hold an underscore. The part before it is the key and only the next
			// part is the value, so "U_7_x" maps U to 7. A later entry of the same type replaces
			// an earlier one.
			String[] typeAndId = ids[i].split("_");
			idsMap.put(typeAndId[0], typeAndId[1]);
		}
		return idsMap;
	}
}
