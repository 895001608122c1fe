package com.evtetec.organization;

import java.util.List;
import java.util.Map;

/**
 * Queries on users and their organizations.
 */
public interface IOrganizationQuery {

	/** The work groups of the user, as maps of lower-case columns. */
	List<Map> getGroupsByUserID(String userId, String dbIdentifier);

	/**
	 * The ids of the users of the organizations: a list split by commas or semicolons whose
	 * entries are U_id, D_id, G_id (a user, the users of a dept, of a work group) or a bare id of any.
	 */
	List<String> getUserIdsByOrgIds(String orgIds);
}
