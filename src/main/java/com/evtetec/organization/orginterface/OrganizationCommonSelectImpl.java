/*
 * Runs organization selects against the database named by dbIdentifier, and select rewrites each
 * row's column keys into property names, so callers read maps keyed like the beans.
 */
package com.evtetec.organization.orginterface;

import com.evtetec.context.ContextFactory;
import com.evtetec.db.Access;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The organization selects on the given tenant's database.
 */
public class OrganizationCommonSelectImpl implements OrganizationCommonSelectInterface {
	private static final String SQL_ROLES = "SELECT * FROM TO_HORIZON_ROLE";

	public List<Map> getAllGroups() {
		// Without an identifier, the current context's tenant code picks the database.
		return getAllGroups(ContextFactory.getContext().getTenantCode());
	}

	public List<Map> getAllGroups(String dbIdentifier) {
		return select("SELECT * FROM TO_HORIZON_GROUP ORDER BY ORDER_NO", null, dbIdentifier);
	}

	public List<Map> getAllRoles(String dbIdentifier) {
		return select(SQL_ROLES + " ORDER BY ORDER_NO", null, dbIdentifier);
	}

	public List<Map> getRolesByRoleClass(String roleClass, String dbIdentifier) {
		return select(SQL_ROLES + " WHERE ROLE_CLASS=? ORDER BY ORDER_NO", Arrays.asList(roleClass), dbIdentifier);
	}

	public Map getRoleByCode(String roleCode, String dbIdentifier) {
		// Yields null when no role has the code, and only the first row when several do.
		return first(select(SQL_ROLES + " WHERE ROLE_CODE=?", Arrays.asList(roleCode), dbIdentifier));
	}

	public Map getUserByID(String userId, String dbIdentifier) {
		// The left joins keep a user who has no default dept, whose deptName is then null; a user
		// with several default rows yields several rows, of which first keeps one.
		return first(select("SELECT U.*, D.DEPT_NAME FROM TO_HORIZON_USER U LEFT JOIN TOR_HORIZON_USER_DEPT UD ON UD.USER_ID=U.ID AND UD.ISDEFAULT='1' LEFT JOIN TO_HORIZON_DEPT D ON D.ID=UD.DEPT_ID WHERE U.ID=?",
				Arrays.asList(userId), dbIdentifier));
	}

	private static Map first(List<Map> list) {
		return list.isEmpty() ? null : list.get(0);
	}

	/** The rows with their keys made property names. */
	private static List<Map> select(String sql, List params, String dbIdentifier) {
		List<Map> rows = Access.getMultiMap(sql, params, dbIdentifier);
		// Sized to the row count, since each row yields exactly one map.
		List<Map> result = new ArrayList<Map>(rows.size());
		for (Map<String, String> row : rows) {
			Map map = new HashMap();
			for (Map.Entry<String, String> e : row.entrySet()) {
				map.put(Access.toPropertyName(e.getKey()), e.getValue());
			}
			result.add(map);
		}
		return result;
	}
}
