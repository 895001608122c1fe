/*
 * Holds one resource: its name, code and URL, the ids of its group and business, comments, a
 * numeric type and a long sort order.
 */
package com.evtetec.module;

/**
 * A resource.
 */
public class Resource implements java.io.Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String resName;
	private String resCode;
	private String resUrl;
	/**
	 * Refers to a ResourceGroup by id only; the group object itself is not held.
	 */
	private String resGroupId;
	private String bizId;
	private String comments;
	/**
	 * Defaults to 0 when never set; the meaning of each number is not defined here.
	 */
	private int resType;
	private long orderNo;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getResName() {
		return resName;
	}

	public void setResName(String resName) {
		this.resName = resName;
	}

	public String getResCode() {
		return resCode;
	}

	public void setResCode(String resCode) {
		this.resCode = resCode;
	}

	public String getResUrl() {
		return resUrl;
	}

	public void setResUrl(String resUrl) {
		this.resUrl = resUrl;
	}

	public String getResGroupId() {
		return resGroupId;
	}

	public void setResGroupId(String resGroupId) {
		this.resGroupId = resGroupId;
	}

	public String getBizId() {
		return bizId;
	}

	public void setBizId(String bizId) {
		this.bizId = bizId;
	}

	public String getComments() {
		return comments;
	}

	public void setComments(String comments) {
		this.comments = comments;
	}

	public int getResType() {
		return resType;
	}

	public void setResType(int resType) {
		this.resType = resType;
	}

	public long getOrderNo() {
		return orderNo;
	}

	public void setOrderNo(long orderNo) {
		this.orderNo = orderNo;
	}

	/**
	 * An int overload of setOrderNo that widens to long, so an int value writes the same orderNo
	 * field without a cast; 7 stores 7L.
	 */
	public void setOrderNo(int orderNo) {
		this.orderNo = orderNo;
	}
}
