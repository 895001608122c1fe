/*
 * Serves the module menu authorisation pages. The list and tree lookups put ModulesAccess results
 * into request attributes, and getModuleResource assembles a menu's operation resources and their
 * current holders. The grant, release and delete handlers change who holds them. Grant and release
 * parse one resource string into AuthResource entries tied to the menu and pass them to the
 * AuthorityGrant chosen by object type; delete removes objects' rows for the menu from five tables
 * in one call. Each handler reads input from the current context and returns "success", writing
 * "true" or "false" where it changes data.
 */
package com.evtetec.resource.modules.action;

import com.evtetec.authority.grant.AuthResource;
import com.evtetec.authority.grant.AuthorityFactory;
import com.evtetec.authority.grant.AuthorityGrant;
import com.evtetec.context.Context;
import com.evtetec.context.ContextFactory;
import com.evtetec.db.Access;
import com.evtetec.resource.ResourceFactory;
import com.evtetec.resource.menu.MenuAccess;
import com.evtetec.resource.menu.MenuAuthUtil;
import com.evtetec.resource.modules.ModulesAccess;
import com.evtetec.resource.resGroup.ResGroupAccess;
import com.evtetec.util.StringUtil;
import com.evtetec.util.tree.Tree;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ModulesMenuAuthAction {

	public ModulesMenuAuthAction(){
	}
	/**
	 * 获取菜单模块列表
	 */
	public String getModuleList(){
		Context context = ContextFactory.getContext();
		ModulesAccess modAccess = getModuleAccess(context);
		List modList = modAccess.getModulesList();
		context.setRequestAttribute("modList", modList);
		return "success";
	}
	
	public String getModuleTree(){
		Context context = ContextFactory.getContext();
		String moduleId = context.getParameter("moduleId");
		ModulesAccess modAccess = getModuleAccess(context);
		Tree moduleTree = modAccess.getModulesTree(moduleId);
		context.setRequestAttribute("moduleTree", moduleTree);
		return "success";
	}
	/**
	 * 获取表单按钮列表
	 */
	public String getModuleTabList(){
		Context context = ContextFactory.getContext();
		String appId = context.getParameter("appId");
		ModulesAccess modAccess = getModuleAccess(context);
		List modTabList = modAccess.getModulesTabList(appId);
		context.setRequestAttribute("modTabList", modTabList);
		return "success";
	}
	/**
	 * 获取视图按钮列表
	 */
	public String getModuleViewList(){
		Context context = ContextFactory.getContext();
		String appId = context.getParameter("appId");
		ModulesAccess modAccess = getModuleAccess(context);
		List modViewList = modAccess.getModulesViewList(appId);
		context.setRequestAttribute("modViewList", modViewList);
		return "success";
	}
	
	/**
	 * Page data for one menu: the operation resources of group MODULEOPERRES, the objects holding
	 * them, and the ids joined for the page. Both id helpers read this resource list; an empty
	 * one gives empty ids.
	 */
	public String getModuleResource(){
		Context context = ContextFactory.getContext();
		MenuAccess menuaccess = (MenuAccess)ResourceFactory.getNewInstance(MenuAccess.class);
		String menuId = context.getParameter("menuId");
		List lstMoudleRes = getResourceOper();
		Map mapResObject = MenuAuthUtil.getResByObject(menuId);
		List lstObjectOfMenu = menuaccess.getMenuResByObject(menuId);
		context.setRequestAttribute("menuId", menuId);
		context.setRequestAttribute("moduleres", lstMoudleRes);
		context.setRequestAttribute("mapResObject", mapResObject);
		context.setRequestAttribute("lstObjectOfMenu", lstObjectOfMenu);
		context.setRequestAttribute("resIds", getResourceIds(lstMoudleRes));
		context.setRequestAttribute("resGroupIds", getResGroupIds(lstMoudleRes));
		return "success";
	}
	public String moduleMenuGrant(){
		Context context = ContextFactory.getContext();
		String menuId = context.getParameter("menuId");
		String resId = context.getParameter("resourceId");
		String objectId = context.getParameter("objectId");
		String objectTyp = context.getParameter("objecType");
		// resourceId holds entries separated by ';', each written as "resId/groupId"; for
		// "r1/g1;r2/g1" the loop builds two entries, both in group g1. Each entry must contain
		// '/', since index 1 is read without a check.
		String[] resTemp = resId.split(";");
		AuthResource[] authResources = new AuthResource[resTemp.length];
		int iLen = resTemp.length;
		for(int i=0;i<iLen;i++){
			String[] resIds = resTemp[i].split("/");
			AuthResource auth = new AuthResource();
			auth.setResId(resIds[0]);
			// Every entry gets resource type 18 and business type MODULEOPERRES, the same code
			// getResourceOper uses to load the group, with the menu id as business id.
			auth.setResType(18);
			auth.setResGroupId(resIds[1]);
			auth.setObjectId(objectId);
			auth.setBizId(menuId);
			auth.setBizType("MODULEOPERRES");
			authResources[i] = auth;
		}
		// objecType selects which AuthorityGrant implementation receives the entries.
		AuthorityGrant authorityGrant = AuthorityFactory.getNewInstance(objectTyp);
		boolean isOk = authorityGrant.grant2Object(authResources);
		if(isOk){
			context.setResponseContent("true");
		}else{
			context.setResponseContent("false");
		}
		return "success";
	}
	
	public String moduleMenuRelease(){
		Context context = ContextFactory.getContext();
		String menuId = context.getParameter("menuId");
		String resId = context.getParameter("resourceId");
		String objectId = context.getParameter("objectId");
		String objectTyp = context.getParameter("objecType");
		// Parsed exactly as in moduleMenuGrant, so a release with the same parameters names the
		// same entries a grant created.
		String[] resTemp = resId.split(";");
		AuthResource[] authResources = new AuthResource[resTemp.length];
		int iLen = resTemp.length;
		for(int i=0;i<iLen;i++){
			String[] resIds = resTemp[i].split("/");
			AuthResource auth = new AuthResource();
			auth.setResId(resIds[0]);
			auth.setResType(18);
			auth.setResGroupId(resIds[1]);
			auth.setObjectId(objectId);
			auth.setBizId(menuId);
			auth.setBizType("MODULEOPERRES");
			authResources[i] = auth;
		}
		AuthorityGrant authorityGrant = AuthorityFactory.getNewInstance(objectTyp);
		// Removes the authority and resource rows for these entries instead of adding them.
		boolean isOk = authorityGrant.delAuthorityAndResource4Object(authResources);
		if(isOk){
			context.setResponseContent("true");
		}else{
			context.setResponseContent("false");
		}
		return "success";
	}
	public String deleteObjectByModules(){
		Context context = ContextFactory.getContext();
		String menuId = context.getParameter("menuId");
		String oid = context.getParameter("oid");
		// A missing or empty oid ends the request with no response content set.
		if(!StringUtil.hasValue(oid))
			return "success";
		// oid lists object ids separated by ';', and each one is removed for this menu.
		String[] objectIds = oid.split(";");
		boolean isOk = this.deletObjectByMenu(objectIds, menuId);
		if(isOk){
			context.setResponseContent("true");
		}else{
			context.setResponseContent("false");
		}
		return "success";
	}
	
	/**
	 * Builds one [objectId, bizId] pair per object and binds that same list of pairs to each of
	 * five delete statements. The LinkedHashMap keeps insertion order, so the object-resource link
	 * table comes first. For objects {"a","b"} and menu "m", every statement receives
	 * [["a","m"],["b","m"]]. Unlike the form and view actions, no tenant code is passed to
	 * executeMultiUpdate.
	 */
	private boolean deletObjectByMenu(String[] objectId,String bizId){
		String del_obj_res = "delete from TPR_HORIZON_Obj_Resource where object_id=? and biz_id=?";
		String del_auth_user = "delete from TP_HORIZON_User where object_id=? and biz_id=?"; 
		String del_auth_dept = "delete from TP_HORIZON_Dept where object_id=? and biz_id=?"; 
		String del_auth_role = "delete from TP_HORIZON_Role where object_id=? and biz_id=?"; 
		String del_auth_workgroup = "delete from TP_HORIZON_Group where object_id=? and biz_id=?"; 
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
		return Access.executeMultiUpdate(mapSqlParameters);
	}
	/**
	 * Joins the "id" value of each row map with ';' so that rows with ids a and b give "a;b".
	 */
	private String getResourceIds(List menuRes){
		StringBuffer resIds = new StringBuffer();
		int iLen = menuRes.size();
		for(int i=0;i<iLen;i++){
			String id = (String)((Map)menuRes.get(i)).get("id");
			resIds.append(id).append(";");
		}
		// Drops the trailing ';'. An empty list gives "".
		if (resIds.length() > 0) {
			resIds.deleteCharAt(resIds.lastIndexOf(";"));
		}
		return resIds.toString();
	}
	private String getResGroupIds(List menuRes){
		// Returns the group id of the first row only; an empty list gives "".
		return menuRes.isEmpty() ? "" : (String)((Map)menuRes.get(0)).get("res_group_id");
	}
	
	/**
	 * Loads the resources of group MODULEOPERRES through ResGroupAccess. getModuleResource uses
	 * this list for the page and for both id helpers.
	 */
	private List getResourceOper(){
		ResGroupAccess resgroupAccess = (ResGroupAccess)ResourceFactory.getNewInstance(ResGroupAccess.class);
		return resgroupAccess.getResourceOfResGroup("MODULEOPERRES");
	}
	
	private ModulesAccess getModuleAccess(Context context){
		return (ModulesAccess)ResourceFactory.getNewInstance(ModulesAccess.class);
	}
}
