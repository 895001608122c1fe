/*
 * Holds one resource group: name, code, comments, a long sort order and a resource count.
 */
package com.evtetec.module;

/**
 * A resource group.
 */
public class ResourceGroup implements java.io.Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String resGroupName;
	private String resGroupCode;
	private String comments;
	/**
	 * Defaults to 0L when never set.
	 */
	private long orderNo;
	/**
	 * A stored count set from outside; nothing here counts the group's resources, so it is only as
	 * current as its last setter call, and it defaults to 0.
	 */
	private int resourceNumber;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getResGroupName() {
		return resGroupName;
	}

	public void setResGroupName(String resGroupName) {
		this.resGroupName = resGroupName;
	}

	public String getResGroupCode() {
		return resGroupCode;
	}

	public void setResGroupCode(String resGroupCode) {
		this.resGroupCode = resGroupCode;
	}

	public String getComments() {
		return comments;
	}

	public void setComments(String comments) {
		this.comments = comments;
	}

	public long getOrderNo() {
		return orderNo;
	}

	public void setOrderNo(long orderNo) {
		this.orderNo = orderNo;
	}

	public int getResourceNumber() {
		return resourceNumber;
	}

	public void setResourceNumber(int resourceNumber) {
		this.resourceNumber = resourceNumber;
	}
}
