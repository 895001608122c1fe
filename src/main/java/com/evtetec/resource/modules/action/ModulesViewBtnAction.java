/*
 * Handles authorisation of a module view's buttons, keyed by viewId. getViewBtnMsg loads the
 * view's buttons and their current holders and derives the resource and group id strings for the
 * page. viewBtnGrant and viewBtnRelease parse the posted resource list into AuthResource entries
 * of business type MODULESVIEW and pass them to an AuthorityGrant. deleteObjects clears chosen
 * objects for the view from five authority tables in the tenant's database. Changing handlers
 * write "true" or "false" as response content, and every path except the empty-button case returns
 * "success".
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
import com.evtetec.util.StringUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ModulesViewBtnAction {
	public String getViewBtnMsg() {
		Context context = ContextFactory.getContext();
		String viewId = context.getParameter("viewId");
		ModulesAccess mdAccess = new ModulesAccess();
		List lstViewBtn = mdAccess.getViewButtonRes(viewId);
		// A null or empty button list ends with a message and "noexit", so both id helpers below
		// always see at least one row.
		if (lstViewBtn == null || lstViewBtn.isEmpty()) {
			context.setMessage(" 不存在视图按钮 ！");
			return "noexit";
		}
		MenuAccess menuaccess = (MenuAccess) ResourceFactory
				.getNewInstance(MenuAccess.class);
		// The view id is passed where the menu helpers expect a menu id.
		Map mapResObject = MenuAuthUtil.getResByObject(viewId);
		List lstObjectOfMenu = menuaccess.getMenuResByObject(viewId);
		context.setRequestAttribute("viewId", viewId);
		context.setRequestAttribute("viewBtn", lstViewBtn);
		context.setRequestAttribute("mapResObject", mapResObject);
		context.setRequestAttribute("lstObjectOfMenu", lstObjectOfMenu);
		context.setRequestAttribute("resIds", getResourceId(lstViewBtn));
		context.setRequestAttribute("resGroupIds", getResGroupId(lstViewBtn));
		return "success";
	}

	public String viewBtnGrant() {
		Context context = ContextFactory.getContext();
		String viewId = context.getParameter("viewId");
		String resId = context.getParameter("resourceId");
		String objectId = context.getParameter("objectId");
		String objectTyp = context.getParameter("objecType");
		// Entries are "resId/groupId" separated by ';', so "v1/g1" alone gives one entry. Index 1
		// is read from each entry, so each entry needs its '/'.
		String[] resTemp = resId.split(";");
		AuthResource[] authResources = new AuthResource[resTemp.length];
		int iLen = resTemp.length;
		for (int i = 0; i < iLen; i++) {
			String[] resIds = resTemp[i].split("/");
			AuthResource auth = new AuthResource();
			auth.setResId(resIds[0]);
			auth.setResType(18);
			auth.setResGroupId(resIds[1]);
			auth.setObjectId(objectId);
			auth.setBizId(viewId);
			// MODULESVIEW tags these entries as view button grants, with the view id as business
			// id.
			auth.setBizType("MODULESVIEW");
			authResources[i] = auth;
		}
		AuthorityGrant authorityGrant = AuthorityFactory
				.getNewInstance(objectTyp);
		boolean isOk = authorityGrant.grant2Object(authResources);
		if (isOk) {
			context.setResponseContent("true");
		} else {
			context.setResponseContent("false");
		}
		return "success";
	}

	public String viewBtnRelease() {
		Context context = ContextFactory.getContext();
		String viewId = context.getParameter("viewId");
		String resId = context.getParameter("resourceId");
		String objectId = context.getParameter("objectId");
		String objectTyp = context.getParameter("objecType");
		String[] resTemp = resId.split(";");
		AuthResource[] authResources = new AuthResource[resTemp.length];
		int iLen = resTemp.length;
		for (int i = 0; i < iLen; i++) {
			String[] resIds = resTemp[i].split("/");
			AuthResource auth = new AuthResource();
			auth.setResId(resIds[0]);
			auth.setResType(18);
			auth.setResGroupId(resIds[1]);
			auth.setObjectId(objectId);
			auth.setBizId(viewId);
			auth.setBizType("MODULESVIEW");
			authResources[i] = auth;
		}
		AuthorityGrant authorityGrant = AuthorityFactory
				.getNewInstance(objectTyp);
		// Receives entries built exactly as in viewBtnGrant and removes them instead of granting
		// them.
		boolean isOk = authorityGrant
				.delAuthorityAndResource4Object(authResources);
		if (isOk) {
			context.setResponseContent("true");
		} else {
			context.setResponseContent("false");
		}
		return "success";
	}

	public String deleteObjects() {
		Context context = ContextFactory.getContext();
		String viewId = context.getParameter("viewId");
		String oid = context.getParameter("oid");
		// A missing or empty oid returns without setting any response content.
		if (!StringUtil.hasValue(oid))
			return "success";
		String[] objectIds = oid.split(";");
		boolean isOk = this.deletObjectByMenu(objectIds, viewId);
		if (isOk) {
			context.setResponseContent("true");
		} else {
			context.setResponseContent("false");
		}
		return "success";
	}

	/**
	 * Index 0 of each row list is the resource id. The ids are joined with ';' and the final ';'
	 * is removed, so ids x and y give "x;y".
	 */
	private String getResourceId(List lstResourceId) {
		StringBuffer resIds = new StringBuffer();
		int iLen = lstResourceId.size();
		for (int i = 0; i < iLen; i++) {
			String id = (String) ((List) lstResourceId.get(i)).get(0);
			resIds.append(id).append(";");
		}
		resIds.deleteCharAt(resIds.lastIndexOf(";"));
		return resIds.toString();
	}

	/**
	 * Returns only the group id at index 1 of the first row, unlike the form action, which also
	 * appends a second row's group id.
	 */
	private String getResGroupId(List lstResourceId) {
		return (String) ((List) lstResourceId.get(0)).get(1);
	}

	/**
	 * Binds the same list of [objectId, viewId] pairs to five delete statements in insertion order
	 * and runs them in the current tenant's database.
	 */
	private boolean deletObjectByMenu(String[] objectId, String bizId) {
		String del_obj_res = "delete from TPR_HORIZON_Obj_Resource where object_id=? and biz_id=?";
		String del_auth_user = "delete from TP_HORIZON_User where object_id=? and biz_id=?";
		String del_auth_dept = "delete from TP_HORIZON_Dept where object_id=? and biz_id=?";
		String del_auth_role = "delete from TP_HORIZON_Role where object_id=? and biz_id=?";
		String del_auth_workgroup = "delete from TP_HORIZON_Group where object_id=? and biz_id=?";
		LinkedHashMap mapSqlParameters = new LinkedHashMap(6);
		List lstConditons = new ArrayList(objectId.length);
		int iLen = objectId.length;
		for (int i = 0; i < iLen; i++) {
			List lstParameters = new ArrayList(1);
			lstParameters.add(objectId[i]);
			lstParameters.add(bizId);
			lstConditons.add(lstParameters);
		}
		mapSqlParameters.put(del_obj_res, lstConditons);
		mapSqlParameters.put(del_auth_user, lstConditons);
		mapSqlParameters.put(del_auth_dept, lstConditons);
		mapSqlParameters.put(del_auth_role, lstConditons);
		mapSqlParameters.put(del_auth_workgroup, lstConditons);
		String tenantCode = ContextFactory.getContext().getTenantCode();
		return Access.executeMultiUpdate(mapSqlParameters,tenantCode);
	}
}
