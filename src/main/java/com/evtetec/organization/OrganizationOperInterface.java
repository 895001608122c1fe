package com.evtetec.organization;

import com.evtetec.module.Dept;

import java.util.List;

/**
 * Reads the organization: depts and work groups.
 */
public interface OrganizationOperInterface {

	/** Every work group, as WorkGroup beans. */
	List getAllGroups();

	Dept getDeptByID(String deptId);

	/** The user's default dept, or null. */
	Dept getDeptByUserID(String userId);

	/** Every dept the user belongs to. */
	List getDeptsByUserID(String userId);
}
