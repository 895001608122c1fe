package com.evtetec.util.tree;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Builds and clips Trees.
 */
public class TreeFactory {

	/** The tree rooted at the first node whose parent is not in the list; null for no nodes. */
	public static Tree buildTree(List nodes) {
		Set<String> ids = new HashSet<String>();
		for (Object o : nodes) {
			ids.add(((Node) o).getId());
		}
		for (Object o : nodes) {
			Node node = (Node) o;
			if (!ids.contains(node.getParentId())) {
				return buildTree(nodes, node.getId());
			}
		}
		return null;
	}

	/** The tree rooted at the node of the id, in list order; null when no node has that id. */
	public static Tree buildTree(List nodes, String rootId) {
		Map<String, Node> byId = new HashMap<String, Node>();
		for (Object o : nodes) {
			Node node = (Node) o;
			node.setParent(null);
			node.getChildren().clear();
			byId.put(node.getId(), node);
		}
		Node root = byId.get(rootId);
		if (root == null) {
			return null;
		}
		for (Object o : nodes) {
			Node node = (Node) o;
			Node parent = byId.get(node.getParentId());
			if (node != root && parent != null) {
				node.setParent(parent);
				parent.getChildren().add(node);
			}
		}
		return new Tree(root);
	}

	/** Keeps the listed nodes, their ancestors and their descendants. */
	public static void clipTree(Tree tree, List ids) {
		clip(tree, ids, true);
	}

	/** Keeps the listed nodes and their ancestors. */
	public static void clipTreeWithoutChildren(Tree tree, List ids) {
		clip(tree, ids, false);
	}

	private static void clip(Tree tree, List ids, boolean withChildren) {
		Set<Node> keep = new HashSet<Node>();
		for (Object id : ids) {
			Node node = tree.getNode((String) id);
			if (node != null) {
				keep.add(node);
				keep.addAll(node.getParents());
				if (withChildren) {
					addDescendants(node, keep);
				}
			}
		}
		keep.add(tree.getRootNode());
		List<Node> remove = new ArrayList<Node>();
		collectRemoved(tree.getRootNode(), keep, remove);
		for (Node node : remove) {
			tree.removeNode(node);
		}
	}

	private static void addDescendants(Node node, Set<Node> keep) {
		for (Iterator it = node.getChildren().iterator(); it.hasNext();) {
			Node child = (Node) it.next();
			keep.add(child);
			addDescendants(child, keep);
		}
	}

	private static void collectRemoved(Node node, Set<Node> keep, List<Node> remove) {
		for (Iterator it = node.getChildren().iterator(); it.hasNext();) {
			Node child = (Node) it.next();
			if (keep.contains(child)) {
				collectRemoved(child, keep, remove);
			} else {
				remove.add(child);
			}
		}
	}
}
