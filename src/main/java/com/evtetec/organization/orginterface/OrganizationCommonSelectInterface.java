package com.evtetec.organization.orginterface;

import java.util.List;
import java.util.Map;

/**
 * Reads users, roles and work groups as maps keyed by their bean property names (id, roleName).
 */
public interface OrganizationCommonSelectInterface {

	List<Map> getAllGroups();

	List<Map> getAllGroups(String dbIdentifier);

	List<Map> getAllRoles(String dbIdentifier);

	List<Map> getRolesByRoleClass(String roleClass, String dbIdentifier);

	Map getRoleByCode(String roleCode, String dbIdentifier);

	/** The user, with the name of its default dept as deptName; null when none. */
	Map getUserByID(String userId, String dbIdentifier);
}
