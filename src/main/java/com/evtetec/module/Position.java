/*
 * Holds one organization position as an id and a display name, both plain strings with unchecked
 * setters.
 */
package com.evtetec.module;

/**
 * A position of the organization.
 */
public class Position implements java.io.Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String positionName;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPositionName() {
		return positionName;
	}

	public void setPositionName(String positionName) {
		this.positionName = positionName;
	}
}
