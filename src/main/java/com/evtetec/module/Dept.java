package com.evtetec.module;

import com.evtetec.util.tree.Node;

/**
 * A dept: a Node of the dept tree named by its dept name.
 */
public class Dept extends Node {
	private static final long serialVersionUID = 1L;
	private String deptName;
	private String deptCode;

	public String getDeptName() {
		return deptName;
	}

	public void setDeptName(String deptName) {
		this.deptName = deptName;
	}

	public String getDeptCode() {
		return deptCode;
	}

	public void setDeptCode(String deptCode) {
		this.deptCode = deptCode;
	}

	public String getNodeName() {
		return deptName;
	}

	/** The same dept: the same id (RoleAction merges dept lists with contains). */
	public boolean equals(Object o) {
		return o instanceof Dept && getId() != null && getId().equals(((Dept) o).getId());
	}

	public int hashCode() {
		return getId() == null ? 0 : getId().hashCode();
	}
}
