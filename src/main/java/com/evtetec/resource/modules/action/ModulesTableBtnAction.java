/*
 * Handles authorisation of a module form's buttons, keyed by the form id sent as tabId.
 * tableBtnMsg loads the buttons with ModulesAccess and their current holders, then derives the
 * resource and group id strings for the page. tableBtnGrant and tableBtnRelease parse the posted
 * resource list into AuthResource entries of business type MODULESTABLE and pass them to an
 * AuthorityGrant. deleteObjects clears chosen objects from five authority tables for the form in
 * the tenant's database. The handlers that change data answer "true" or "false" as response
 * content.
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
import com.evtetec.util.ListUtil;
import com.evtetec.util.StringUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ModulesTableBtnAction {
	public String tableBtnMsg() {
		Context context = ContextFactory.getContext();
		String tabId = context.getParameter("tabId");
		ModulesAccess mdAccess = new ModulesAccess();
		List lstTabBtn = mdAccess.getTabButtonRes(tabId);
		// A null or empty button list stops here with a message and the "noexit" result. This also
		// ensures getResourceId never runs on an empty list.
		if (lstTabBtn == null || lstTabBtn.isEmpty()) {
			context.setMessage(" 不存在表单按钮 ！");
			return "noexit";
		}
		MenuAccess menuaccess = (MenuAccess) ResourceFactory
				.getNewInstance(MenuAccess.class);
		// The form id is passed where the menu helpers expect a menu id, so form holders come from
		// the same lookups as menu holders.
		Map mapResObject = MenuAuthUtil.getResByObject(tabId);
		List lstObjectOfMenu = menuaccess.getMenuResByObject(tabId);
		context.setRequestAttribute("tabId", tabId);
		context.setRequestAttribute("tabBtn", lstTabBtn);
		context.setRequestAttribute("mapResObject", mapResObject);
		context.setRequestAttribute("lstObjectOfMenu", lstObjectOfMenu);
		context.setRequestAttribute("resIds", getResourceId(lstTabBtn));
		context.setRequestAttribute("resGroupIds", getResGroupId(lstTabBtn));
		return "success";
	}

	public String tableBtnGrant() {
		Context context = ContextFactory.getContext();
		String tabId = context.getParameter("tabId");
		String resId = context.getParameter("resourceId");
		String objectId = context.getParameter("objectId");
		String objectTyp = context.getParameter("objecType");
		// Uses the same format as the menu action, with ';' between entries and '/' between
		// resource id and group id, so "b1/g1;b2/g2" gives two entries in different groups. Each
		// entry must contain '/'.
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
			auth.setBizId(tabId);
			// MODULESTABLE tags these entries as form button grants, with the form id as business
			// id.
			auth.setBizType("MODULESTABLE");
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

	public String tableBtnRelease() {
		Context context = ContextFactory.getContext();
		String tabId = context.getParameter("tabId");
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
			auth.setBizId(tabId);
			auth.setBizType("MODULESTABLE");
			authResources[i] = auth;
		}
		AuthorityGrant authorityGrant = AuthorityFactory
				.getNewInstance(objectTyp);
		// Takes entries built exactly as in tableBtnGrant and deletes them instead of granting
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
		// The form id arrives as tabId, as in grant and release. An empty oid returns with no
		// response content.
		String tabId = context.getParameter("tabId");
		String oid = context.getParameter("oid");
		if (!StringUtil.hasValue(oid))
			return "success";
		String[] objectIds = oid.split(";");
		boolean isOk = this.deletObjectByMenu(objectIds, tabId);
		if (isOk) {
			context.setResponseContent("true");
		} else {
			context.setResponseContent("false");
		}
		return "success";
	}

	/**
	 * Each row is a list whose index 0 is the button resource id. The ids are joined with ';' and
	 * the last ';' is dropped, so ids x and y give "x;y". tableBtnMsg only calls this with a
	 * non-empty list.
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
	 * Takes the group id at index 1 of the first row and, when a second row exists, of that one
	 * too, with ';' between them. One row in group g1 gives "g1;", two rows give "g1;g2", and an
	 * empty list gives "".
	 */
	private String getResGroupId(List lstResourceId) {
		StringBuffer buf = new StringBuffer();
		if (!ListUtil.isEmpty(lstResourceId)) {
			int iSize = lstResourceId.size();
			buf.append(((List) lstResourceId.get(0)).get(1));
			buf.append(";");
			if (iSize > 1)
				buf.append(((List) lstResourceId.get(1)).get(1));
		}
		return buf.toString();
	}

	/**
	 * Runs the same five deletes as the menu action, each bound to the shared list of [objectId,
	 * formId] pairs, but against the current tenant's database through its tenant code.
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
