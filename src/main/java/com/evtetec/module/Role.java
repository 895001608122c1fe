/*
 * Holds one role: name, code, type, class and short name, comments, its dept by id and name, a
 * parent role id, a private flag, a sort order and three membership counts. All setters store
 * values unchecked, and the numbers default to 0 when never set.
 */
package com.evtetec.module;

/**
 * A role.
 */
public class Role implements java.io.Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String roleName;
	private String roleCode;
	private String roleType;
	/**
	 * Stored as text; no allowed class values are checked here.
	 */
	private String roleClass;
	private String simpleName;
	private String comments;
	private String deptId;
	/**
	 * Kept beside deptId as a separate value; setting deptId does not update it.
	 */
	private String deptName;
	/**
	 * Refers to another role by id only; no parent object is held.
	 */
	private String parentId;
	private int isPrivate;
	private long orderNo;
	/**
	 * userNumber, deptNumber and workgroupNumber are stored counts set from outside, not computed
	 * from any member list, so they are only as current as their last setter call.
	 */
	private int userNumber;
	private int deptNumber;
	private int workgroupNumber;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getRoleName() {
		return roleName;
	}

	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}

	public String getRoleCode() {
		return roleCode;
	}

	public void setRoleCode(String roleCode) {
		this.roleCode = roleCode;
	}

	public String getRoleType() {
		return roleType;
	}

	public void setRoleType(String roleType) {
		this.roleType = roleType;
	}

	public String getRoleClass() {
		return roleClass;
	}

	public void setRoleClass(String roleClass) {
		this.roleClass = roleClass;
	}

	public String getSimpleName() {
		return simpleName;
	}

	public void setSimpleName(String simpleName) {
		this.simpleName = simpleName;
	}

	public String getComments() {
		return comments;
	}

	public void setComments(String comments) {
		this.comments = comments;
	}

	public String getDeptId() {
		return deptId;
	}

	public void setDeptId(String deptId) {
		this.deptId = deptId;
	}

	public String getDeptName() {
		return deptName;
	}

	public void setDeptName(String deptName) {
		this.deptName = deptName;
	}

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public int getIsPrivate() {
		return isPrivate;
	}

	public void setIsPrivate(int isPrivate) {
		this.isPrivate = isPrivate;
	}

	public long getOrderNo() {
		return orderNo;
	}

	public void setOrderNo(long orderNo) {
		this.orderNo = orderNo;
	}

	public int getUserNumber() {
		return userNumber;
	}

	public void setUserNumber(int userNumber) {
		this.userNumber = userNumber;
	}

	public int getDeptNumber() {
		return deptNumber;
	}

	public void setDeptNumber(int deptNumber) {
		this.deptNumber = deptNumber;
	}

	public int getWorkgroupNumber() {
		return workgroupNumber;
	}

	public void setWorkgroupNumber(int workgroupNumber) {
		this.workgroupNumber = workgroupNumber;
	}
}
