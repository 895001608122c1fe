/*
 * Reads depts and work groups through Access into Dept and WorkGroup beans, using fixed SQL with
 * the user or dept id bound as a parameter.
 */
package com.evtetec.organization;

import com.evtetec.db.Access;
import com.evtetec.module.Dept;
import com.evtetec.module.WorkGroup;

import java.util.Arrays;
import java.util.List;

/**
 * The organization read from the current tenant's database.
 */
public class OrganizationOperImpl implements OrganizationOperInterface {
	/**
	 * Package-visible so that OrganizationQueryImpl runs the same join for its map results.
	 */
	static final String SQL_GROUPS_OF_USER = "SELECT G.* FROM TO_HORIZON_GROUP G, TOR_HORIZON_USER_GROUP UG WHERE UG.WORKGROUP_ID=G.ID AND UG.USER_ID=?";
	/**
	 * ISDEFAULT DESC puts the user's default dept row first, and the remaining depts follow
	 * ORDER_NO.
	 */
	private static final String SQL_DEPTS_OF_USER = "SELECT D.* FROM TO_HORIZON_DEPT D, TOR_HORIZON_USER_DEPT UD WHERE UD.DEPT_ID=D.ID AND UD.USER_ID=? ORDER BY UD.ISDEFAULT DESC, D.ORDER_NO";

	public List getAllGroups() {
		return Access.getMultiObject("SELECT * FROM TO_HORIZON_GROUP ORDER BY ORDER_NO", null, WorkGroup.class);
	}

	public Dept getDeptByID(String deptId) {
		return Access.getSingleObject("SELECT * FROM TO_HORIZON_DEPT WHERE ID=?", Arrays.asList(deptId), Dept.class);
	}

	public Dept getDeptByUserID(String userId) {
		// Reuses the ordered dept query, so the row at the top is the default dept when the user
		// has one.
		return Access.getSingleObject(SQL_DEPTS_OF_USER, Arrays.asList(userId), Dept.class);
	}

	public List getDeptsByUserID(String userId) {
		return Access.getMultiObject(SQL_DEPTS_OF_USER, Arrays.asList(userId), Dept.class);
	}

	/** The work groups the user belongs to. */
	public List getGroupsByUserID(String userId) {
		return Access.getMultiObject(SQL_GROUPS_OF_USER, Arrays.asList(userId), WorkGroup.class);
	}

}
