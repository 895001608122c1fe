/*
 * Gives the roles of a newly registered account their first rights on one resource or on several.
 * The role ids are chosen in one of two ways. The "staticRole" codes from the "authInit"
 * configuration are used when the user holds any of them. Otherwise the user's first role is used.
 * The right codes come from a fixed mapping of resource-type constants. Both arrays then go to
 * PermissionGrantUtil with the role ids as objects of type "R", together with the caller's map.
 */
package com.evtetec.permission.grant;

import com.evtetec.config.ConfigurationInfoFactory;
import com.evtetec.context.Context;
import com.evtetec.context.ContextFactory;
import com.evtetec.db.Access;
import com.evtetec.module.Role;
import com.evtetec.permission.AuthorizerStaticVar;
import com.evtetec.resource.role.RoleOperImpl;
import com.evtetec.resource.role.RoleOperInterface;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 账号注册时对用户权限初始化的工具类。
 */
public class AuthInitUtil {

	/**
	 * 分隔符
	 */
	private static final String SEMICOLON = ";";

	/*
	 * 角色接口及实体类
	 */
	private static RoleOperInterface role = new RoleOperImpl();

	/**
	 * 账号注册时初始化账号功能、消息权限工具类,初始化时把权限置为可见。
	 * 
	 * @param userid
	 *            用户ID
	 * @param resourceType
	 *            资源类型
	 * @param resourceId
	 *            资源ID
	 * @param map
	 *            map
	 * @param dbIdentifier
	 *            数据源
	 */
	public static void authInit(String userid, String resourceType, String resourceId, LinkedHashMap map,
			String dbIdentifier) {
		// When no configured role is held, this falls back to the user's first role, so the array
		// can hold a single null entry for a user with no roles.
		String[] roleIds = getRoleIds(userid, dbIdentifier);
		// Null for any resource type the mapping does not list, such as TENANT_APP or VISIT; it is
		// passed on as is.
		String[] resCode = getResCodesByResourceType(resourceType);
		// Each role id is an object of type "R", so every chosen role receives each right code on
		// resourceId.
		PermissionGrantUtil.grantBizMultObjPermission(resourceId, resCode, resourceType, roleIds,
				"R", map, dbIdentifier);
	}

	/**
	 * Takes the data source from the tenant code of the current context and then does the same
	 * work as the five-argument overload.
	 */
	public static void authInit(String userid, String resourceType, String resourceId, LinkedHashMap map) {
		Context context = ContextFactory.getContext();
		String dbIdentifier = context.getTenantCode();
		authInit(userid, resourceType, resourceId, map, dbIdentifier);
	}

	/**
	 * 账号注册时初始化账号功能、消息权限工具类,初始化时把权限置为可见。
	 * 
	 * @param userid
	 *            用户ID
	 * @param resourceType
	 *            资源类型
	 * @param resourceId
	 *            资源ID
	 * @param map
	 *            map
	 * @param dbIdentifier
	 *            数据源
	 */
	public static void authMultInit(String userid, String resourceType, String[] resourceId, LinkedHashMap map,
			String dbIdentifier) {
		// Same role and right-code resolution as authInit, but the grant covers every id in
		// resourceId at once.
		String[] roleIds = getRoleIds(userid, dbIdentifier);
		String[] resCode = getResCodesByResourceType(resourceType);
		PermissionGrantUtil.grantMultBizMultObjPermission(resourceId, resCode, resourceType, roleIds,
				"R", map, dbIdentifier);
	}

	/**
	 * 获得注册账号的角色ID。
	 * 
	 * 先获得配置中用户自定义的角色，如果用户有此角色，那么这个就是注册用户的角色
	 * 
	 * 如果没有就返回用户的第一个角色，用户没有角色时返回的数组中为空
	 * 
	 * @param userid
	 *            用户id
	 */
	private static String[] getRoleIds(String userid, String dbIdentifier) {

		// Both keys read below, "staticRole" and "rolePriority", come from this "authInit" item
		// group.
		Map<String, String> map = ConfigurationInfoFactory.getConfigurationInfo().getProjectConfigItems("authInit");

		String roleCode = map.get("staticRole");
		if (null != roleCode && !"".equals(roleCode)) {
			// Codes are split on ';', so "A;B" gives two codes; their ids are looked up, then only
			// the ids the user actually holds are kept.
			String[] heldRoleIds = getRoleIdsOfUser(getRoleIdsByRoleCode(roleCode.split(SEMICOLON), dbIdentifier), userid,
					dbIdentifier);
			// A null or empty result means the user holds none of the configured roles, so control
			// falls through to the first-role fallback.
			if (null != heldRoleIds && heldRoleIds.length > 0) {
				return heldRoleIds;

			}

		}

		// The "rolePriority" value must be present, because split is called on it directly; a
		// missing key throws NullPointerException. The result is always a one-element array, whose
		// entry may be null.
		return new String[] { getFirstRoleId(map.get("rolePriority").split(SEMICOLON), userid,
				dbIdentifier) };

	}

	/**
	 * 由角色code获得角色roleIds
	 * 
	 * @param roleCodes
	 *            角色
	 * @param dbIdentifier
	 *            dbIdentifier
	 * @return 角色
	 */
	private static String[] getRoleIdsByRoleCode(String[] roleCodes, String dbIdentifier) {
		String[] roleIds = null;
		// One placeholder per code keeps the codes as bound parameters; for example, two codes
		// give "in(?,?)".
		String sql = "SELECT R.* FROM TO_HORIZON_ROLE R WHERE R.ROLE_CODE in(" + String.join(",", Collections.nCopies(roleCodes.length, "?")) + ")";
		List<String> lstConditions = Arrays.asList(roleCodes);
		List<Role> list = Access.getMultiObject(sql, lstConditions, Role.class, dbIdentifier);
		// Returns null rather than an empty array when no role matches; getRoleIdsOfUser treats
		// null as "none".
		if (null != list && list.size() > 0) {
			roleIds = new String[list.size()];
			for (int i = 0; i < list.size(); i++) {
				roleIds[i] = list.get(i).getId();
			}
		}
		return roleIds;
	}

	/**
	 * 获取用户的第一个角色id
	 * 
	 * @param roleClass
	 *            角色
	 * @param userid
	 *            用户id
	 * @param dbIdentifier
	 *            dbIdentifier
	 * @return 角色
	 */
	private static String getFirstRoleId(String[] roleClass, String userid, String dbIdentifier) {

		List<Map> list = role.getRolesOfUser(userid, dbIdentifier);

		if (list != null) {
			int len = list.size();
			if (len > 0) {
				// The first map's "id" is taken, so the result depends on the order in which
				// getRolesOfUser returns roles.
				return (String) list.get(0).get("id");
			}
		}
		return null;
	}

	/**
	 * 字符串数组转化为字符串，用 ' 包起来，并用 ‘，’ 分隔开
	 * 
	 * @param roleClass
	 *            角色
	 * @return 字符串
	 */
	private static String strArrayToString(String[] roleClass) {

		StringBuffer temp = new StringBuffer("");

		for (String str : roleClass) {
			temp.append("'").append(str).append("',");

		}

		// Trims the leading quote and the trailing "',": {"A","B"} builds "'A','B'," (length 8),
		// and substring(1, 6) gives "A','B". An empty array makes substring throw
		// StringIndexOutOfBoundsException.
		return temp.toString().substring(1, temp.length() - 2);

	}

	/**
	 * 判断用户的角色是否在角色数组中（多角色优先级）
	 * 
	 * @param roleIds
	 *            角色
	 * @param userid
	 *            用户id
	 * @param dbIdentifier
	 *            dbIdentifier
	 * @return 角色
	 */

	private static String[] getRoleIdsOfUser(String[] roleIds, String userid, String dbIdentifier) {

		// The user's roles are fetched even when roleIds is null; a null list would throw in the
		// inner loop.
		List<Map> list = role.getRolesOfUser(userid, dbIdentifier);

		if (roleIds != null) {

			List<String> result = new ArrayList<String>();

			// The outer loop walks roleIds, so results keep the configured order; an id listed
			// twice among the user's roles is added twice.
			for (int i = 0; i < roleIds.length; i++) {

				for (Map map : list) {
					if (roleIds[i].equals(map.get("id"))) {
						result.add(roleIds[i]);
					}

				}
			}
			// Null, not an empty array, signals that the user holds none of the given ids.
			if (result.size() > 0) {
				return result.toArray(new String[result.size()]);
			}

		}
		return null;

	}

	/**
	 * 资源类型获得相应资源的资源编码
	 * 
	 * @param resourceType
	 *            资源类型
	 * @return 资源编码
	 */
	private static String[] getResCodesByResourceType(String resourceType) {
		// Null stays the result for any unlisted type; for example, FLOW maps to MANAGE, DESIGN
		// and GRANT, and a module table maps to DESIGN and GRANT.
		String[] resCodes = null;
		if (AuthorizerStaticVar.USER_MENU.equals(resourceType) || AuthorizerStaticVar.ADMIN_MENU.equals(resourceType)) {
			resCodes = new String[] { AuthorizerStaticVar.MANAGE, AuthorizerStaticVar.GRANT };
		} else if (AuthorizerStaticVar.MODULE.equals(resourceType)
				|| AuthorizerStaticVar.MODULE_MENU.equals(resourceType)
				|| AuthorizerStaticVar.MODULE_TABLE.equals(resourceType)
				|| AuthorizerStaticVar.MODULE_VIEW.equals(resourceType)
				|| AuthorizerStaticVar.FORM_BUTTON.equals(resourceType)
				|| AuthorizerStaticVar.SEC_VIEW.equals(resourceType)
				|| AuthorizerStaticVar.VIEW_BUTTON.equals(resourceType)) {
			resCodes = new String[] { AuthorizerStaticVar.DESIGN, AuthorizerStaticVar.GRANT };
		} else if (AuthorizerStaticVar.ORG.equals(resourceType) || AuthorizerStaticVar.ROLE.equals(resourceType)
				|| AuthorizerStaticVar.WORKGROUP.equals(resourceType)) {
			resCodes = new String[] { AuthorizerStaticVar.MANAGE, AuthorizerStaticVar.GRANT };
		} else if (AuthorizerStaticVar.FLOW.equals(resourceType)) {
			resCodes = new String[] { AuthorizerStaticVar.MANAGE, AuthorizerStaticVar.DESIGN, AuthorizerStaticVar.GRANT };
		}

		else if (AuthorizerStaticVar.TENANT.equals(resourceType)) {
			resCodes = new String[] { AuthorizerStaticVar.TENANT_MANAGE, AuthorizerStaticVar.GRANT };
		}

		return resCodes;
	}
}
