/*
 * Request handlers for maintaining intercepted-URL permission records: each public method reads
 * parameters from the per-request Context, works through a fresh ConfigAccess, and answers with a
 * message, request attributes or a raw response body. Database writes come first, and the shared
 * URIService is updated only after they succeed, so its URL map and record cache follow the stored
 * state. Area lists travel as "type_id;type_id" strings, parsed by getLstAuthArea on update and
 * rebuilt by find.
 */
package com.evtetec.components.uri.authconfig;

import com.evtetec.config.action.impl.ConfigActionsImpl;
import com.evtetec.context.Context;
import com.evtetec.context.ContextFactory;
import com.evtetec.db.Access;
import com.evtetec.module.AuthURI;
import com.evtetec.util.DateUtil;
import com.evtetec.util.StringUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ConfigAction {

	private URIService uriService = URIService.getInstance();
	private final String UNDERLINE = "_";
	private final String SEMI_COLON = ";";

	/**
	 * 将初始化[拦截权]列表中的权限数据保存,持久到数据库中
	 * 
	 * @return
	 */
	public String save() {
		Context context = ContextFactory.getContext();
		String[] ids = context.getParameterValues("id");
		String type = context.getParameter("type");
		if (null == ids || 0 == ids.length) {
			context.setMessage("未获得初始化数据");
			return "success";
		}

		String jspRoot = "";
		if (!StringUtil.hasValue(type)) {
			context.setMessage("参数类型错误");
			return "success";
		}else if (type.equals("jsp")) {
			// For "jsp", the project path, with its backslashes turned into slashes, is cut out of
			// the chosen folder root: project "C:\app" and root "C:/app/pages" leave "/pages".
			String prjPath = context.getProjectPath();
			String root = context.getParameter("root");
			prjPath = prjPath.replaceAll("\\\\", "/");
			jspRoot = root.replace(prjPath, "");
		}
		// A non-empty folder gains a trailing slash ("/pages/"), so id "a.jsp" becomes
		// "/pages/a.jsp"; other types use the ids as URLs, prefixed with "/" when it is missing.
		jspRoot = jspRoot + (StringUtil.hasValue(jspRoot) ? "/" : "");

		AuthURI[] authuries = new AuthURI[ids.length];
		for (int i = 0, iLen = ids.length; i < iLen; i++) {
			AuthURI authuri = new AuthURI();
			authuri.setId(Access.getUUID());
			authuri.setUrl(jspRoot + ids[i]);
			String url = authuri.getUrl();
			if (StringUtil.hasValue(url)) {
				if (!url.startsWith("/")) {
					url = "/" + url;
					authuri.setUrl(url);
				}
			}
			// New records start enabled for both the active and the form-active flag, with source
			// type "O" and a new UUID.
			authuri.setAuthType(type);
			authuri.setActive("1");
			authuri.setFormActive("1");
			authuri.setCreateTime(DateUtil.getNow());
			authuri.setSourceType("O");
			authuries[i] = authuri;
		}

		ConfigAccess ca = new ConfigAccess();
		boolean isOk = ca.saveUrl(authuries, context.getTenantCode());

		if (!isOk) {
			context.setMessage("添加失败");
			return "success";
		}

		// Only after the save succeeds are the new url-to-id pairs added to the in-memory map;
		// every branch returns "success" and reports through the message.
		uriService.initAuthURI(authuries);
		context.setMessage("添加成功");
		context.setRequestAttribute("jsCodes", "parent.cls();");
		return "success";
	}

	/**
	 * 更新权限配置信息
	 * 
	 * @return
	 */
	public String update() {
		Context context = ContextFactory.getContext();
		AuthURI auth = context.getDataObject(AuthURI.class);

		String sAuthObjectId = context.getParameter("authObjectId");
		List lstAuthArea = getLstAuthArea(sAuthObjectId);
		String id = auth.getId();
		if (!StringUtil.hasValue(id)) {
			context.setMessage("未获得数据ID");
			return "error";
		}

		ConfigAccess ca = new ConfigAccess();
		// A configuration that duplicates an existing one for this tenant is rejected with "error"
		// before anything is written.
		if (ca.isRepeatAuth(auth, context.getTenantCode())) {
			context.setMessage("该配置信息已经存在，请重新设置！");
			return "error";
		}

		// Saving an edit always re-enables the record; on success the edited record replaces the
		// cached copy under its id.
		auth.setActive("1");
		LinkedHashMap mapSqlParameter = new LinkedHashMap();

		boolean isOk = ca.updateAuthConfig(mapSqlParameter, auth, lstAuthArea, context.getTenantCode());
		if (!isOk) {
			context.setMessage("权限配置失败");
			return "success";
		}

		uriService.setAuthURI(auth);
		context.setMessage("权限配置成功");
		context.setRequestAttribute("jsCodes", "parent.cls();");
		return "success";
	}

	/**
	 * 删除选中的权限数据
	 * 
	 * @return
	 */
	public String delete() {
		Context context = ContextFactory.getContext();
		String[] urid = context.getParameterValues("id");
		if (null == urid || 0 == urid.length) {
			context.setMessage("未获得数据ID");
			return "error";
		}

		ConfigAccess ca = new ConfigAccess();
		// Rows are deleted first; cache entries for the same ids are dropped only when the delete
		// succeeds.
		boolean isOk = ca.deleteUrl(urid);
		if (!isOk) {
			context.setMessage("数据删除失败");
			return "error";
		}

		uriService.delAuthURI(urid);
		context.setMessage("数据删除成功");
		context.setRequestAttribute("jsCodes", "parent._href();");
		return "success";
	}

	/**
	 * 查询单条权限数据
	 * 
	 * @return
	 */
	public String find() {
		Context context = ContextFactory.getContext();
		String id = context.getParameter("id");
		if (!StringUtil.hasValue(id)) {
			context.setMessage("未获得数据ID");
			return "error";
		}

		ConfigAccess ca = new ConfigAccess();
		AuthURI auri = ca.findAuthURI(id);
		String res = "";
		List lstAuthArea = ca.findAuthAreaObjects(id);
		// Rebuilds the string that getLstAuthArea parses: areas U/12 and R/7 give sbAuthObjectId
		// "U_12;R_7", and their names are joined with ";" in the same order.
		if (lstAuthArea != null && !lstAuthArea.isEmpty()) {
			String sAuthObjectName = "", sAuthObjectId = "";
			for (int i = 0; i < lstAuthArea.size(); i++) {
				AuthConfigArea area = (AuthConfigArea) lstAuthArea.get(i);
				if (i == 0) {
					sAuthObjectId = area.getObjectType() + UNDERLINE + area.getObjectId();
					sAuthObjectName = area.getObjectName();
				} else {
					sAuthObjectId += SEMI_COLON + area.getObjectType() + UNDERLINE + area.getObjectId();
					sAuthObjectName += SEMI_COLON + area.getObjectName();
				}
			}
			context.setRequestAttribute("sbAuthObjectName", sAuthObjectName);
			context.setRequestAttribute("sbAuthObjectId", sAuthObjectId);
		}
		context.setRequestAttribute("auri", auri);
		context.setRequestAttribute("res", res);
		return "success";
	}

	/**
	 * Turns "type_id;type_id" into AuthConfigArea objects with fresh UUIDs and order numbers
	 * counting from 0: "U_12;R_7" gives (U, 12, order 0) and (R, 7, order 1). The split on "_"
	 * keeps at most two parts, so "D_a_b" gives id "a_b"; only the id is trimmed. A blank string
	 * yields null.
	 */
	private List getLstAuthArea(String sAuthObjectId) {
		if (StringUtil.hasValue(sAuthObjectId)) {
			String[] sAuthObjectIds = sAuthObjectId.split(SEMI_COLON);
			if (sAuthObjectIds != null && sAuthObjectIds.length > 0) {
				List lstAuthArea = new ArrayList(sAuthObjectIds.length);
				int iAreaNo = 0;
				for (int i = 0; i < sAuthObjectIds.length; i++) {
					String typeAndId = sAuthObjectIds[i];
					String[] parts = typeAndId.split(UNDERLINE, 2);
					String objectType = parts[0];
					String objectId = parts[1];

					AuthConfigArea configArea = new AuthConfigArea();
					configArea.setId(Access.getUUID());
					configArea.setObjectId(objectId.trim());
					configArea.setObjectType(objectType);
					configArea.setOrderNo(String.valueOf(iAreaNo++));
					lstAuthArea.add(configArea);
				}
				return lstAuthArea;
			}
			return null;
		}
		return null;
	}

	/**
	 * 权限URL请求的列表
	 * 
	 * @return
	 */
	public String getURIList() {
		Context context = ContextFactory.getContext();
		// 过滤操作类型
		String type = context.getParameter("type");

		ConfigAccess config = new ConfigAccess();
		// The tenant code and the type filter select the rows; the context and 17 are passed on to
		// getAuthURI unchanged.
		List lstURI = config.getAuthURI(context, 17, type, context.getTenantCode());
		context.setRequestAttribute("lstURI", lstURI);
		return "success";
	}

	/**
	 * 更新【拦截权限】表中的生效状态<br>
	 * 1:生效，0：失效
	 * 
	 * @return
	 */
	public String inActive() {
		Context context = ContextFactory.getContext();
		String id = context.getParameter("id");
		// 1:生效，0：失效
		String active = context.getParameter("active");
		ConfigAccess ca = new ConfigAccess();
		// The response body is "1" if the database update succeeds and "0" otherwise; only on
		// success is the cached active flag changed (flag true).
		boolean isOk = ca.inActive(id, active, context.getTenantCode());
		String result = "0";
		if (isOk) {
			result = "1";
			uriService.authActive(id, active, true);
		}
		context.setResponseContent(result);
		return "success";
	}

	/**
	 * 更新【拦截权限】表中的生效状态<br>
	 * 1:生效，0：失效
	 * 
	 * @return
	 */
	public String inFormActive() {
		Context context = ContextFactory.getContext();
		String id = context.getParameter("id");
		// 1:生效，0：失效
		String active = context.getParameter("active");
		ConfigAccess ca = new ConfigAccess();
		// Works like inActive but for the form-active flag, the one validateFilterPath checks;
		// flag false selects it.
		boolean isOk = ca.fromActive(id, active, context.getTenantCode());
		String result = "0";
		if (isOk) {
			result = "1";
			uriService.authActive(id, active, false);
		}
		context.setResponseContent(result);
		return "success";
	}

	public String getHZUrlList() {
		Context context = ContextFactory.getContext();
		String type = context.getParameter("type");
		// Offers the configured action URLs not yet registered for this type, meaning the
		// ConfigActionsImpl map keys minus the stored URLs; a null or empty map leaves dlist
		// unset.
		List lstAlready = this.getAlreadyUrlByAction(type, context.getTenantCode());

		ConfigActionsImpl actions = ConfigActionsImpl.getInstance();
		Map map = actions.getConfigActions();
		if (map != null && !map.isEmpty()) {
			List list = setHZUrl(lstAlready, map);
			context.setRequestAttribute("dlist", list);
		}
		return "success";
	}

	public String getJSPUrlList() {
		Context context = ContextFactory.getContext();
		String path = context.getProjectPath();
		String dir = path.replaceAll("\\\\", "/");
		ConfigJsp cj = new ConfigJsp();
		String folderJson = cj.getFolderDir(dir);
		// The folder tree JSON for the project root is written directly as the response body.
		context.setResponseContent(folderJson);
		return "success";
	}

	public String getFileUrlList() {
		Context context = ContextFactory.getContext();
		String folderDir = context.getParameter("dir");
		ConfigJsp cj = new ConfigJsp();
		List lstJsp = cj.getFilesDir(folderDir);
		context.setRequestAttribute("fileList", lstJsp);
		context.setRequestAttribute("rootDir", folderDir);
		return "success";
	}

	/**
	 * Keeps the keys absent from lstAlready, in the map's iteration order; lstAlready is never
	 * null because getAlreadyUrlByAction returns an empty list instead.
	 */
	private List setHZUrl(List lstAlready, Map map) {
		List list = new ArrayList();
		Iterator it = map.keySet().iterator();
		while (it.hasNext()) {
			String url = (String) it.next();
			if (!lstAlready.contains(url)) {
				list.add(url);
			}
		}
		return list;
	}

	private List getAlreadyUrlByAction(String type, String dbIdentifier) {
		List lstAlready = null;

		ConfigAccess ca = new ConfigAccess();
		List lstURI = ca.getAlreadyUrlByType(type, dbIdentifier);
		if (null != lstURI && !lstURI.isEmpty()) {
			lstAlready = new ArrayList(lstURI.size());
			Iterator it = lstURI.iterator();
			while (it.hasNext()) {
				AuthURI auri = (AuthURI) it.next();
				lstAlready.add(auri.getUrl());
			}
		} else {
			lstAlready = new ArrayList(0);
		}
		return lstAlready;
	}

}
