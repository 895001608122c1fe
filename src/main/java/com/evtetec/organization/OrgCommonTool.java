package com.evtetec.organization;

import com.evtetec.authority.AuthenticationUtil;
import com.evtetec.config.ConfigurationInfoFactory;
import com.evtetec.db.Access;
import com.evtetec.module.DeptManager;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Organization administrators (TOR_HORIZON_ORG_ADMIN: a user administers a dept, type D, or a
 * work group, type G) and the system values of the configuration.
 */
public class OrgCommonTool {
	private static final String SQL_ADMIN = "SELECT * FROM TOR_HORIZON_ORG_ADMIN WHERE USER_ID=? AND ORG_TYPE=? AND ADMIN_TYPE=?";

	public static List getUserOperDepts(String userId, String orgType, String adminType) {
		return Access.getMultiObject(SQL_ADMIN, Arrays.asList(userId, orgType, adminType), DeptManager.class);
	}

	/** The orgs the user administers, by org id. */
	public static Map getDeptAdminMap(String userId, String orgType, String adminType) {
		Map map = new HashMap();
		for (Object o : getUserOperDepts(userId, orgType, adminType)) {
			map.put(((DeptManager) o).getDeptId(), o);
		}
		return map;
	}

	public static boolean isDeptAdmin(String userId, String orgId, String orgType, String adminType) {
		return getDeptAdminMap(userId, orgType, adminType).containsKey(orgId);
	}

	public static boolean isSystemAdmin(String userId) {
		return AuthenticationUtil.validateUserRole(userId, "SYSTEM_ADMINISTRATOR");
	}

	/** A value of the configuration group system. */
	public static String getSystemInfo(String key) {
		return ConfigurationInfoFactory.getConfigurationInfo().getProjectConfigItems("system").get(key);
	}
}
