package com.evtetec.module;

import com.evtetec.util.tree.Node;

/**
 * A work group: a Node of the group tree named by its group name.
 */
public class WorkGroup extends Node {
	private static final long serialVersionUID = 1L;
	private String groupName;
	private String deptId;

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getDeptId() {
		return deptId;
	}

	public void setDeptId(String deptId) {
		this.deptId = deptId;
	}

	public String getNodeName() {
		return groupName;
	}
}
