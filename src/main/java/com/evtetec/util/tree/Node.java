package com.evtetec.util.tree;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A node of a Tree: its id, its parent's id, its name, its parent and its children.
 */
public class Node implements Serializable, Cloneable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String parentId;
	private String nodeName;
	private transient Node parent;
	private List children = new ArrayList();

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public String getNodeName() {
		return nodeName;
	}

	public void setNodeName(String nodeName) {
		this.nodeName = nodeName;
	}

	public Node getParent() {
		return parent;
	}

	public void setParent(Node parent) {
		this.parent = parent;
	}

	/** The live list of children. */
	public List getChildren() {
		return children;
	}

	/** A new list of the ancestors, the root first. */
	public List getParents() {
		List parents = new ArrayList();
		for (Node n = parent; n != null; n = n.parent) {
			parents.add(0, n);
		}
		return parents;
	}

	/** A copy of this node's own values, with no parent and no children. */
	public Node copy() {
		try {
			Node node = (Node) super.clone();
			node.parent = null;
			node.children = new ArrayList();
			return node;
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}
}
