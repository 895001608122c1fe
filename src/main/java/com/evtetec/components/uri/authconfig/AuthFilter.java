/*
 * Decides whether a user may access a configured request URI. authorityURI maps a URI to an id and
 * loads its AuthURI, caching it in cacheMap. validator then checks that AuthURI against the user's
 * roles, resource grants, or both. A system administrator passes every check before any other test
 * runs.
 */
package com.evtetec.components.uri.authconfig;

import com.evtetec.authority.AuthenticationUtil;
import com.evtetec.module.AuthURI;
import com.evtetec.module.Role;
import com.evtetec.organization.OrgCommonTool;
import com.evtetec.resource.menu.AuthorizerMenu;
import com.evtetec.resource.role.RoleUtil;
import com.evtetec.util.ListUtil;
import com.evtetec.util.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * 请求验证器
 * 
 */
public class AuthFilter implements IAuthFilter {

	private static Logger logger = Logger.getLogger(AuthFilter.class);

	/**
	 * Maps a request URI to its AuthURI id. It is set only by the constructor.
	 */
	private Map uriMap;

	/**
	 * Cache of AuthURI by id. It must be supplied through cacheMap(Map) before authorityURI is
	 * called, because authURI reads it directly.
	 */
	private Map cacheMap;

	protected AuthFilter(Map mapuri) {
		this.uriMap = mapuri;

	}

	/**
	 * 权限验证主接口
	 */
	public boolean validator(AuthURI authuri) {
		if (authuri == null) {
			return false;
		}
		String userId = authuri.getUserId();
		String rcode = authuri.getResourceCode();
		String gcode = authuri.getResgroupCode();
		String roleCode = authuri.getRoleCode();

		// 判断用户是否是系统管理员
		boolean isSysAdmin = AuthenticationUtil.validateUserRole(userId,
				"SYSTEM_ADMINISTRATOR");
		// The administrator shortcut runs first, so the resource and role codes are never examined
		// for such users.
		if (isSysAdmin) {
			return true;
		}
		boolean isOk = false;
		// 资源与角色同时存在
		if (StringUtil.hasValue(gcode) && StringUtil.hasValue(rcode)
				&& StringUtil.hasValue(roleCode)) {
			// The && short-circuits, so when the role check fails the resource check is not run.
			isOk = validateRole(authuri) && validateRes(authuri);
			//只有资源
		} else if (StringUtil.hasValue(gcode) && StringUtil.hasValue(rcode)) {
			isOk = validateRes(authuri);
			//只有角色
		} else if (StringUtil.hasValue(roleCode)) {
			isOk = validateRole(authuri);
		}
		// If neither a full resource pair nor a role code is present, the request is denied.
		return isOk;
	}

	/**
	 * 从请求地址获得授权对象
	 * 
	 * @param uri
	 */
	public AuthURI authorityURI(String uri) {
		if (uriMap == null || uriMap.isEmpty()) {
			logger.error("验证地址初始化失败，请重新设置。");
			return null;
		}
		// An unmapped URI yields a null id, which is still looked up and cached.
		String urid = (String) uriMap.get(uri);
		return authURI(urid);
	}

	/**
	 * 设置缓存
	 * 
	 * @param cacheMap
	 */
	protected void cacheMap(Map cacheMap) {
		this.cacheMap = cacheMap;
	}

	private boolean validateRole(AuthURI authuri) {
		boolean isOk = false;
		String userId = authuri.getUserId();
		String roleCode = authuri.getRoleCode();
		String bizid = authuri.getBizId();
		// 如果角色是组织管理员
		if (roleCode.equals("ORGANIZATION_ADMINISTRATOR")) {
			isOk = isDeptAdmin(userId, bizid);
			// 如果角色是工作组管理员
		} else if (roleCode
				.equals("WORKGROUP_ADMINISTRATOR")) {
			isOk = isWorkgropAdmin(userId, bizid);
		} else {
			// Several roles separated by ";" must all be held. For example, "A;B" passes for roles
			// [A,B,C] but fails for [A].
			String[] roleCodes = roleCode.split(";");
			List lstHasRoles = Arrays.asList(roleCodes);
			List lstRoles = getAuthRoles(userId);
			isOk = lstRoles.containsAll(lstHasRoles);
		}
		return isOk;
	}

	private List getAuthRoles(String userId) {
		List lstRoles = RoleUtil.getRolesOfObject(userId);
		// Returns an empty list rather than null, so containsAll fails for any non-empty
		// requirement.
		if (ListUtil.isEmpty(lstRoles)) {
			return new ArrayList(0);
		}
		List list = new ArrayList(lstRoles.size());
		Iterator it = lstRoles.iterator();
		while (it.hasNext()) {
			Role role = (Role) it.next();
			list.add(role.getRoleCode());
		}
		lstRoles.clear();
		return list;
	}

	private boolean isWorkgropAdmin(String userId, String bizid) {
		return OrgCommonTool.isDeptAdmin(userId, bizid,
				"G", "A");
	}

	private boolean isDeptAdmin(String userId, String bizid) {
		return OrgCommonTool.isDeptAdmin(userId, bizid, "D",
				"A");
	}

	private boolean validateRes(AuthURI authuri) {
		String userId = authuri.getUserId();
		String deptId = authuri.getDeptId();
		String rcode = authuri.getResourceCode();
		String gcode = authuri.getResgroupCode();
		String bizid = authuri.getBizId();

		// The resource check is delegated to AuthorizerMenu, built per call from the user and
		// department.
		AuthorizerMenu auth = new AuthorizerMenu(userId, deptId);
		return auth.validator(rcode, bizid, gcode);
	}

	/**
	 * 根据id查询认证URL对象
	 * 
	 * @param uriId
	 */
	private AuthURI authURI(String uriId) {
		AuthURI authuri = (AuthURI) cacheMap.get(uriId);
		if (authuri == null) {
			ConfigAccess ca = new ConfigAccess();
			authuri = ca.findAuthURI(uriId);
			// The loaded result is stored even when it is null, and a null entry triggers another
			// database lookup next time.
			cacheMap.put(uriId, authuri);
		}
		return authuri;
	}
}
