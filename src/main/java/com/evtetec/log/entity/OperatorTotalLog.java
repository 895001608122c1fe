/*
 * Carries the header data of one operator log entry: who acted (user id, name, dept), from where
 * (ip, request line, referrer, user agent), what was logged (log name, definition id, module) and
 * how it ended. Every field is a plain String with an unchecked setter, so times, sizes and
 * results arrive already formatted as text and are never parsed here.
 */
package com.evtetec.log.entity;

/**
 * The header of an operator log entry.
 */
public class OperatorTotalLog implements java.io.Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String userId;
	/**
	 * A separate value from userId; setting one never updates the other.
	 */
	private String userName;
	private String deptName;
	private String ip;
	private String logName;
	private String logdefId;
	private String moduleId;
	private String moduleName;
	/**
	 * Held as text, so this class enforces no set of allowed result values.
	 */
	private String operResult;
	/**
	 * The time arrives pre-formatted; no date type or format is imposed here.
	 */
	private String operTime;
	private String httpRequest;
	private String httpReferrer;
	/**
	 * A byte count kept as a String, so no numeric range check or conversion happens here.
	 */
	private String httpBytes;
	private String userAgent;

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

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getDeptName() {
		return deptName;
	}

	public void setDeptName(String deptName) {
		this.deptName = deptName;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public String getLogName() {
		return logName;
	}

	public void setLogName(String logName) {
		this.logName = logName;
	}

	public String getLogdefId() {
		return logdefId;
	}

	public void setLogdefId(String logdefId) {
		this.logdefId = logdefId;
	}

	public String getModuleId() {
		return moduleId;
	}

	public void setModuleId(String moduleId) {
		this.moduleId = moduleId;
	}

	public String getModuleName() {
		return moduleName;
	}

	public void setModuleName(String moduleName) {
		this.moduleName = moduleName;
	}

	public String getOperResult() {
		return operResult;
	}

	public void setOperResult(String operResult) {
		this.operResult = operResult;
	}

	public String getOperTime() {
		return operTime;
	}

	public void setOperTime(String operTime) {
		this.operTime = operTime;
	}

	public String getHttpRequest() {
		return httpRequest;
	}

	public void setHttpRequest(String httpRequest) {
		this.httpRequest = httpRequest;
	}

	public String getHttpReferrer() {
		return httpReferrer;
	}

	public void setHttpReferrer(String httpReferrer) {
		this.httpReferrer = httpReferrer;
	}

	public String getHttpBytes() {
		return httpBytes;
	}

	public void setHttpBytes(String httpBytes) {
		this.httpBytes = httpBytes;
	}

	public String getUserAgent() {
		return userAgent;
	}

	public void setUserAgent(String userAgent) {
		this.userAgent = userAgent;
	}
}
