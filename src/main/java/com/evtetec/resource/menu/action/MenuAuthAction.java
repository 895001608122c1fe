/*
 * Request handlers for granting menu operation rights (the resources in resource group
 * SYSMENUOPER) to users, depts, roles and work groups. menuMessage and menuAuthObject load a menu
 * tree, or one menu's grants, together with the group's resources into request attributes.
 * menuResGrantObj and menuReleaseGrantObj build AuthResource arrays from a packed parameter and
 * hand them to an AuthorityGrant chosen by object type. deleteObjectOfMenu clears a menu's grants
 * for chosen objects through deletObjectByMenu. These handlers and getDeptForMenuAuth write
 * "true", "false" or JSON as the response body and return "success".
 */
package com.evtetec.resource.menu.action;

import com.evtetec.authority.grant.AuthResource;
import com.evtetec.authority.grant.AuthorityFactory;
import com.evtetec.authority.grant.AuthorityGrant;
import com.evtetec.context.Context;
import com.evtetec.context.ContextFactory;
import com.evtetec.db.Access;
import com.evtetec.resource.ResourceFactory;
import com.evtetec.resource.menu.MenuAccess;
import com.evtetec.resource.menu.MenuAuthUtil;
import com.evtetec.resource.resGroup.ResGroupAccess;
import com.evtetec.util.tree.Node;
import com.evtetec.util.tree.Tree;
import com.evtetec.util.tree.memory.ClonedMemoryTreeGetter;

import com.google.gson.Gson;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MenuAuthAction {

		public String menuMessage() {
			Context context = ContextFactory.getContext();
			String objectId = context.getParameter("objectId");
			String objectType = context.getParameter("objectType");
			MenuAccess menuAccess = (MenuAccess)ResourceFactory.getNewInstance(MenuAccess.class);
			ResGroupAccess resgroupAccess = (ResGroupAccess) ResourceFactory.getNewInstance(ResGroupAccess.class);
			// The page gets the grant menu tree, the SYSMENUOPER resources the given object
			// already holds, and the group's full resource list.
			Tree tree = menuAccess.getMenuTreeAuthGrant();
			Map menuResMap = MenuAuthUtil.getObjectMenuRes(objectId,objectType, "SYSMENUOPER");
			List menuOperRes = resgroupAccess.getResourceOfResGroup("SYSMENUOPER");
			context.setRequestAttribute("objectId", objectId);
			context.setRequestAttribute("objectType", objectType);
			context.setRequestAttribute("menuTree", tree);
			context.setRequestAttribute("menuResMap", menuResMap);
			context.setRequestAttribute("menuOperRes", menuOperRes);
			return "success";
		}
		
		public String menuAuthObject() {
			Context context = ContextFactory.getContext();
			String menuId = context.getParameter("menuId");
			ResGroupAccess resgroupAccess = (ResGroupAccess) ResourceFactory.getNewInstance(ResGroupAccess.class);
			MenuAccess menuaccess = (MenuAccess) ResourceFactory.getNewInstance(MenuAccess.class);
			List menuOperRes = resgroupAccess.getResourceOfResGroup("SYSMENUOPER");
			// For one menu: the objects granted on it and a map of their resources from
			// MenuAuthUtil. The group's resources are also flattened into id strings by
			// getResourceIds and getResGroupIds.
			List lstObjectOfMenu = menuaccess.getMenuResByObject(menuId);
			Map objMap = MenuAuthUtil.getResByObject(menuId);
			context.setRequestAttribute("objMap", objMap);
			context.setRequestAttribute("objmenu", lstObjectOfMenu);
			context.setRequestAttribute("menuId", menuId);
			context.setRequestAttribute("menuOperRes", menuOperRes);
			context.setRequestAttribute("resIds",getResourceIds(menuOperRes));
			context.setRequestAttribute("resGroupIds",getResGroupIds(menuOperRes));
			return "success";
		}
		
		public String menuResGrantObj() {
			Context context = ContextFactory.getContext();
			String menuId = context.getParameter("menuId");
			String resourceIds = context.getParameter("resourceId");
			String objectId = context.getParameter("objectId");
			String objectTyp = context.getParameter("objectType");

			// resourceId packs entries as resId/resGroupId joined by ";", so "r1/g1;r2/g1" gives
			// two AuthResource objects for the same object and menu. Each entry must contain "/",
			// since ids[1] is read.
			String[] entries = resourceIds.split(";");
			AuthResource[] authResources = new AuthResource[entries.length];
			int iLen = entries.length;
			for(int i=0;i<iLen;i++){
				String[] ids = entries[i].split("/");
				AuthResource auth = new AuthResource();
				auth.setResId(ids[0]);
				// Resource type 18 and biz type SYSMENUOPER are fixed for every entry, with the
				// menu id as the biz id.
				auth.setResType(18);
				auth.setResGroupId(ids[1]);
				auth.setObjectId(objectId);
				auth.setBizId(menuId);
				auth.setBizType("SYSMENUOPER");
				authResources[i] = auth;
			}
			// The objectType parameter selects the grant implementation.
			AuthorityGrant authorityGrant =  AuthorityFactory.getNewInstance(objectTyp);
			boolean isOk = authorityGrant.grant2Object(authResources);
			if(isOk){
				context.setResponseContent("true");
			}else{
				context.setResponseContent("false");
			}
			return "success";
		}
		
		public String menuReleaseGrantObj() {
			Context context = ContextFactory.getContext();
			String menuId = context.getParameter("menuId");
			String resourceIds = context.getParameter("resourceId");
			String objectId = context.getParameter("objectId");
			String objectTyp = context.getParameter("objectType");

			// Same packing and fields as menuResGrantObj; here the array goes to
			// delAuthorityAndResource4Object to remove the grants.
			String[] entries = resourceIds.split(";");
			AuthResource[] authResources = new AuthResource[entries.length];
			int iLen = entries.length;
			for(int i=0;i<iLen;i++){
				String[] ids = entries[i].split("/");
				AuthResource auth = new AuthResource();
				auth.setResId(ids[0]);
				auth.setResType(18);
				auth.setResGroupId(ids[1]);
				auth.setObjectId(objectId);
				auth.setBizId(menuId);
				auth.setBizType("SYSMENUOPER");
				authResources[i] = auth;
			}
			AuthorityGrant authorityGrant =  AuthorityFactory.getNewInstance(objectTyp);
			boolean isOk = authorityGrant.delAuthorityAndResource4Object(authResources);
			if(isOk){
				context.setResponseContent("true");
			}else{
				context.setResponseContent("false");
			}
			
			return "success";
		}
		
		/**
		 * 删除菜单对象授权信息，用户授权，组，角色等...
		 * 
		 * @return
		 */
		public String deleteObjectOfMenu() {
			Context context = ContextFactory.getContext();
			String menuId =  context.getParameter("menuId");
			String objIds = context.getParameter("oid");
			// oid holds object ids joined by ";"; for each, the rows with this menu as biz id are
			// removed.
			String[] objectId = objIds.split(";");
			boolean isOk = deletObjectByMenu(objectId, menuId);
			if(isOk){
				context.setResponseContent("true");
			}else{
				context.setResponseContent("false");
			}
			return "success";
		}
		
		public String getDeptForMenuAuth() {
			Context context = ContextFactory.getContext();
			context.getParameter("id");
			// The cloned dept tree is flattened depth first, each parent ahead of its children.
			// Gson then writes it as a JSON array of id, name and parentId objects.
			Tree deptTree = ClonedMemoryTreeGetter.getClonedDeptMemoryTree();
			List depts = new ArrayList();
			addDepts(deptTree.getRootNode(), depts);
			String json = new Gson().toJson(depts);
			context.setResponseContent(json);
			return "success";
		}

		/** One entry for the dept and for each dept below it: its id, name and parent id. */
		private void addDepts(Node node, List depts) {
			Map dept = new LinkedHashMap();
			dept.put("id", node.getId());
			dept.put("name", node.getNodeName());
			dept.put("parentId", node.getParentId());
			depts.add(dept);
			for (Object child : node.getChildren()) {
				addDepts((Node) child, depts);
			}
		}
		
		/**
		 * 删除菜单对象授权信息，用户授权，组，角色等...
		 * 
		 * @param objectId
		 */
		private  boolean deletObjectByMenu(String[] objectId,String bizId) {
			String del_obj_res ="delete from TPR_HORIZON_Obj_Resource where object_id=? and biz_id=?";
			String del_auth_user = "delete from TP_HORIZON_User where object_id=? and biz_id=?";
			String del_auth_dept = "delete from TP_HORIZON_Dept where object_id=? and biz_id=?";
			String del_auth_role = "delete from TP_HORIZON_Role where object_id=? and biz_id=?";
			String del_auth_workgroup = "delete from TP_HORIZON_Group where object_id=? and biz_id=?";
			
			// The LinkedHashMap keeps the five statements in insertion order, object resources
			// first. All five share one parameter list holding an (objectId, bizId) pair per
			// object, so three object ids mean three runs of each delete.
			LinkedHashMap mapSqlParameters = new LinkedHashMap(6);
			List lstConditons = new ArrayList(objectId.length);
			int iLen = objectId.length;
			for(int i=0;i<iLen;i++){
				List lstParameters = new ArrayList(1);
				lstParameters.add(objectId[i]);
				lstParameters.add(bizId);
				lstConditons.add(lstParameters);
			}
			mapSqlParameters.put(del_obj_res,lstConditons);
			mapSqlParameters.put(del_auth_user,lstConditons);
			mapSqlParameters.put(del_auth_dept,lstConditons);
			mapSqlParameters.put(del_auth_role,lstConditons);
			mapSqlParameters.put(del_auth_workgroup,lstConditons);
			String tenanCode =  ContextFactory.getContext().getTenantCode(); 
			// The current tenant code goes with the statements; the boolean result becomes the
			// true or false response.
			return Access.executeMultiUpdate(mapSqlParameters,tenanCode);
		}
		
		
		private String getResourceIds(List menuRes){
			StringBuffer resIds = new StringBuffer();
			int iLen = menuRes.size();
			for(int i=0;i<iLen;i++){
				// Each entry is a Map read for its "id" key; a null id is appended as the text
				// null.
				String id =(String)((Map)menuRes.get(i)).get("id");
				resIds.append(id).append(";");
			}
			// Drops the trailing ";": ids a,b give "a;b". An empty list gives "".
			if (resIds.length() > 0) {
				resIds.deleteCharAt(resIds.lastIndexOf(";"));
			}
			return resIds.toString();
		}
		
		private String getResGroupIds(List menuRes){
			// The group id comes from the first entry only; an empty list gives "".
			return menuRes.isEmpty() ? "" : (String)((Map)(menuRes.get(0))).get("res_group_id");
		}
		

}
