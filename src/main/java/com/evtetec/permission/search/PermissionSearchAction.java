/*
 * Handles two permission search requests through the current Context. gotoPermissionSearch maps
 * the request's resource type to the tree shown on the page and picks the view outcome.
 * permissionSearch asks PermissionSearchAccess for all active grants on one business id, groups
 * them per role, adds sub-role entries and stores the result as the searchResult request
 * attribute.
 */
package com.evtetec.permission.search;

import com.evtetec.context.Context;
import com.evtetec.context.ContextFactory;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PermissionSearchAction {
	
	/**
	 * 跳转到主页面
	 * @return
	 */
	public String gotoPermissionSearch(){
		Context context = ContextFactory.getContext();
		String type = context.getParameter("type");
		String flag = context.getParameter("searchFlag");
		String treeType = "";
		String treeName = "";
		// An unknown or missing type leaves treeFlag and treeName as empty strings.
		if("ORGOPER".equals(type)){ 
			treeType = "org";
			treeName = "组织机构";
		}else if("USERMENUOPER".equals(type)){
			treeType = "usermenu";
			treeName = "应用菜单";
		}else if("ADMINMENUOPER".equals(type)){
			treeType = "adminmenu";
			treeName = "管理菜单";
		}else if("FLOWOPER".equals(type)){
			treeType = "flow";
			treeName = "流程";			
		}else if("MODULEOPER".equals(type)){
			treeType = "module";
			treeName = "模块";		
		}else if("TENANTOPER".equals(type)){
			treeType = "tenant";
			treeName = "应用空间";		
		}
		context.setRequestAttribute("treeFlag", treeType);
		context.setRequestAttribute("treeName", treeName);
		// 'userSearch' passes objType and bizId on to the page and selects the userSearch outcome;
		// any other flag returns success.
		if("userSearch".equals(flag)){
			String objtype = context.getParameter("objType");
			String bizId = context.getParameter("bizId");
			context.setRequestAttribute("objtype", objtype);
			context.setRequestAttribute("bizId", bizId);
			return "userSearch";
		}else{
			return "success";
		}

	}
	
	/**
	 * 根据业务id查询权限设置
	 * @return
	 */
	public String permissionSearch(){
		Context context = ContextFactory.getContext();
		String bizId = context.getParameter("bizId");
		PermissionSearchAccess searchAccess = new PermissionSearchAccess();
		List list = searchAccess.searchPermission(bizId,context.getTenantCode());
		// LinkedHashMap keeps the roles in the order the query returned them. Example: rows (r1,
		// Admin, view) and (r1, Admin, edit) give {r1: 'Admin;view,edit'}, which is the
		// 'name;resources' form that searchPermissionSubRole expects.
		Map result = new LinkedHashMap();
		String roleid,roleName,resName;
		Map map = null;
		if(list != null && !list.isEmpty()){
			int rlen = list.size();
			for(int j =0 ;j<rlen;j++){
					map = (Map)list.get(j);
					roleid = (String)map.get("role_id");
					roleName = (String)map.get("role_name");
					resName = (String)map.get("res_name");
					if(result.containsKey(roleid)){
						result.put(roleid,result.get(roleid) + "," + resName);
					}else{
						result.put(roleid, roleName + ";" + resName);
					}
			}
		}
		// The tenant code serves as the database identifier for both queries.
		searchAccess.searchPermissionSubRole(result,context.getTenantCode());
		context.setRequestAttribute("searchResult", result);
		return "success";
		
	}
	
	
}
