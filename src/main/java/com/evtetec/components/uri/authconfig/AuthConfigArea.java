/*
 * Carries one target of a URL permission grant as a serializable bean of String properties: an id,
 * the granted object's id, name and type, and an order number. It has only plain getters and
 * setters.
 */
package com.evtetec.components.uri.authconfig;

/**
 * One area of a URL permission: a user, dept, role or work group it is granted to.
 */
public class AuthConfigArea implements java.io.Serializable {
	/**
	 * A fixed version id, so instances stay readable after serialization as long as the fields
	 * keep their shape.
	 */
	private static final long serialVersionUID = 1L;
	private String id;
	private String objectId;
	private String objectName;
	private String objectType;
	private String orderNo;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getObjectId() {
		return objectId;
	}

	public void setObjectId(String objectId) {
		this.objectId = objectId;
	}

	public String getObjectName() {
		return objectName;
	}

	public void setObjectName(String objectName) {
		this.objectName = objectName;
	}

	public String getObjectType() {
		return objectType;
	}

	public void setObjectType(String objectType) {
		this.objectType = objectType;
	}

	public String getOrderNo() {
		return orderNo;
	}

	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}
}
