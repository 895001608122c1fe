/*
 * Holds one org administrator assignment as plain strings that link a user to an org, its ORG_TYPE
 * and its admin type.
 */
package com.evtetec.module;

/**
 * A user administering an organization (ORG_TYPE D dept, G work group).
 */
public class DeptManager implements java.io.Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String userId;
	/**
	 * OrgCommonTool.getDeptAdminMap keys these beans by this value, so it carries the org id for a
	 * work group as well as for a dept.
	 */
	private String deptId;
	private String orgType;
	private String adminType;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getDeptId() {
		return deptId;
	}

	public void setDeptId(String deptId) {
		this.deptId = deptId;
	}

	public String getOrgType() {
		return orgType;
	}

	public void setOrgType(String orgType) {
		this.orgType = orgType;
	}

	public String getAdminType() {
		return adminType;
	}

	public void setAdminType(String adminType) {
		this.adminType = adminType;
	}
}
