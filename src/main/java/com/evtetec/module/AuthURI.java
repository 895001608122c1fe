/*
 * Holds one configured URL permission row as plain strings: the URL and its title, type and
 * comments, two activity flags, and the user, dept, role, resource group, resource and source ids
 * or codes it carries. Each field has a getter and setter, and the resource group code can be
 * written under two setter names that share one field.
 */
package com.evtetec.module;

/**
 * A configured URL permission (TP_HORIZON_url).
 */
public class AuthURI implements java.io.Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String url;
	private String authTitle;
	private String authType;
	private String authComments;
	/**
	 * The activity flags are strings, so this class imposes no particular values on active or
	 * formActive.
	 */
	private String active;
	private String formActive;
	private String bizId;
	/**
	 * The creation time is kept as text; no date parsing happens here.
	 */
	private String createTime;
	private String deptId;
	private String userId;
	private String roleCode;
	/**
	 * Parameter names and values are two independent strings; any pairing between them is left to
	 * the code that reads them.
	 */
	private String paramNames;
	private String paramValues;
	/**
	 * Written both by setResgroupCode and by setReggroupCode, so a value supplied under either
	 * setter name fills this one field.
	 */
	private String resgroupCode;
	private String resourceCode;
	private String sourceId;
	private String sourceType;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getAuthTitle() {
		return authTitle;
	}

	public void setAuthTitle(String authTitle) {
		this.authTitle = authTitle;
	}

	public String getAuthType() {
		return authType;
	}

	public void setAuthType(String authType) {
		this.authType = authType;
	}

	public String getAuthComments() {
		return authComments;
	}

	public void setAuthComments(String authComments) {
		this.authComments = authComments;
	}

	public String getActive() {
		return active;
	}

	public void setActive(String active) {
		this.active = active;
	}

	public String getFormActive() {
		return formActive;
	}

	public void setFormActive(String formActive) {
		this.formActive = formActive;
	}

	public String getBizId() {
		return bizId;
	}

	public void setBizId(String bizId) {
		this.bizId = bizId;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getDeptId() {
		return deptId;
	}

	public void setDeptId(String deptId) {
		this.deptId = deptId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getRoleCode() {
		return roleCode;
	}

	public void setRoleCode(String roleCode) {
		this.roleCode = roleCode;
	}

	public String getParamNames() {
		return paramNames;
	}

	public void setParamNames(String paramNames) {
		this.paramNames = paramNames;
	}

	public String getParamValues() {
		return paramValues;
	}

	public void setParamValues(String paramValues) {
		this.paramValues = paramValues;
	}

	public String getResgroupCode() {
		return resgroupCode;
	}

	public void setResgroupCode(String resgroupCode) {
		this.resgroupCode = resgroupCode;
	}

	/** Column REGGROUP_CODE of TP_HORIZON_url, which holds this resource group code. */
	public void setReggroupCode(String reggroupCode) {
		// Shares the field with setResgroupCode, so when both run for one row the later call
		// decides what getResgroupCode returns.
		this.resgroupCode = reggroupCode;
	}

	public String getResourceCode() {
		return resourceCode;
	}

	public void setResourceCode(String resourceCode) {
		this.resourceCode = resourceCode;
	}

	public String getSourceId() {
		return sourceId;
	}

	public void setSourceId(String sourceId) {
		this.sourceId = sourceId;
	}

	public String getSourceType() {
		return sourceType;
	}

	public void setSourceType(String sourceType) {
		this.sourceType = sourceType;
	}
}
