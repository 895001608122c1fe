package com.evtetec.util.tree;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * A tree of Nodes with an index by id.
 */
public class Tree implements Serializable {
	private static final long serialVersionUID = 1L;
	private final Node root;
	private final Map<String, Node> nodes = new HashMap<String, Node>();

	public Tree(Node root) {
		this.root = root;
		index(root);
	}

	public Node getRootNode() {
		return root;
	}

	public Node getNode(String id) {
		return id == null ? null : nodes.get(id);
	}

	/** Puts the node, with its subtree, under the node of its parent id. */
	public void addNode(Node node) {
		Node parent = getNode(node.getParentId());
		if (parent == null) {
			return;
		}
		node.setParent(parent);
		parent.getChildren().add(node);
		index(node);
	}

	/** Takes the node and its subtree out of the tree. */
	public void removeNode(Node node) {
		if (node == null || node == root) {
			return;
		}
		Node parent = node.getParent();
		if (parent != null) {
			parent.getChildren().remove(node);
		}
		node.setParent(null);
		unindex(node);
	}

	public void removeNode(String id) {
		removeNode(getNode(id));
	}

	private void index(Node node) {
		nodes.put(node.getId(), node);
		for (Iterator it = node.getChildren().iterator(); it.hasNext();) {
			index((Node) it.next());
		}
	}

	private void unindex(Node node) {
		nodes.remove(node.getId());
		for (Iterator it = node.getChildren().iterator(); it.hasNext();) {
			unindex((Node) it.next());
		}
	}

	/** A deep copy: every node copied, linked as here. */
	public Tree copy() {
		return new Tree(copy(root, null));
	}

	private static Node copy(Node node, Node parent) {
		Node n = node.copy();
		n.setParent(parent);
		for (Iterator it = node.getChildren().iterator(); it.hasNext();) {
			n.getChildren().add(copy((Node) it.next(), n));
		}
		return n;
	}
}
