/*
 * Resolves organization entries to user ids with one query per entry kind, and returns a user's
 * work groups as maps through the join of OrganizationOperImpl.
 */
package com.evtetec.organization;

import com.evtetec.db.Access;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * The organization queries on the current tenant's database.
 */
public class OrganizationQueryImpl implements IOrganizationQuery {
	private static final String SQL_USER = "SELECT ID FROM TO_HORIZON_USER WHERE ID=?";
	private static final String SQL_DEPT_USERS = "SELECT USER_ID FROM TOR_HORIZON_USER_DEPT WHERE DEPT_ID=?";
	private static final String SQL_GROUP_USERS = "SELECT USER_ID FROM TOR_HORIZON_USER_GROUP WHERE WORKGROUP_ID=?";

	public List<Map> getGroupsByUserID(String userId, String dbIdentifier) {
		return Access.getMultiMap(OrganizationOperImpl.SQL_GROUPS_OF_USER, Arrays.asList(userId), dbIdentifier);
	}

	public List<String> getUserIdsByOrgIds(String orgIds) {
		List<String> userIds = new ArrayList<String>();
		// Commas and semicolons both separate entries; empty pieces are skipped below, and a null
		// orgIds fails here.
		for (String entry : orgIds.split("[,;]")) {
			entry = entry.trim();
			if (entry.isEmpty()) {
				continue;
			}
			// 'D_42' gives type D and id 42; 'D_' is too short, so it is taken as a bare id; an
			// unknown prefix such as 'X_5' matches no query and adds nothing.
			String type = entry.length() > 2 && entry.charAt(1) == '_' ? entry.substring(0, 1) : "";
			String id = type.isEmpty() ? entry : entry.substring(2);
			List params = Arrays.asList(id);
			// A bare id runs all three queries, and results are appended without removing
			// duplicates.
			if (type.isEmpty() || "U".equals(type)) {
				userIds.addAll(Access.getSingleList(SQL_USER, params));
			}
			if (type.isEmpty() || "D".equals(type)) {
				userIds.addAll(Access.getSingleList(SQL_DEPT_USERS, params));
			}
			if (type.isEmpty() || "G".equals(type)) {
				userIds.addAll(Access.getSingleList(SQL_GROUP_USERS, params));
			}
		}
		return userIds;
	}
}
