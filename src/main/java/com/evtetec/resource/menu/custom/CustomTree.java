/*
 * Wraps a list of top-level CustomNodes in a document element named by the static rootNode field
 * and serialises them. genTreeXml writes each node's XML in list order. It then adds a fixed
 * Script block holding an empty script and a StylePath element holding stylePath as given.
 */
package com.evtetec.resource.menu.custom;

import java.util.ArrayList;
import java.util.List;

/**
 * 树
 * 
 */
public class CustomTree {
	/**
	 * Static, so setRoot renames the document element for every tree.
	 */
	public static String  rootNode="MenuNav";
	public String stylePath = "";

	public String getStylePath() {
		return stylePath;
	}

	public void setStylePath(String stylePath) {
		this.stylePath = stylePath;
	}

	public List<CustomNode>  nodes = new ArrayList<CustomNode>();// 一级节点集
	/**
	 * 空构造方法
	 */
	public CustomTree() {
	}

	
	public String getRootNode() {
		return rootNode;
	}


	public void setRoot(String rootNode) {
		CustomTree.rootNode = rootNode;
	}


	public List getNodes() {
		return nodes;
	}


	public void setNodes(List nodes) {
		this.nodes = nodes;
	}


	/**
	 * 产生树的XML
	 * @return
	 */
	public String genTreeXml() {
		StringBuffer xml = new StringBuffer();
		// With the default name, no nodes and an empty stylePath the result is
		// <MenuNav><Script><![CDATA[<script></script>]]></Script><StylePath></StylePath></MenuNav>.
		xml.append("<" + rootNode + ">");
		if (nodes != null && !nodes.isEmpty()) {
			for (int i = 0; i < nodes.size(); i++) {
				CustomNode node = nodes.get(i);
				xml.append(node.genNodeXml());
			}
		}
			xml.append("<Script><![CDATA[<script>");
			xml.append("");
			xml.append("</script>]]></Script>");
		xml.append("<StylePath>");
		// stylePath is written without escaping, so it has to be valid XML text already.
		xml.append(stylePath);
		xml.append("</StylePath>");
		xml.append("</" + rootNode + ">");
		// Every "&nbsp;" anywhere in the document, including names and links, becomes a plain
		// space.
		return xml.toString().replace("&nbsp;", " ");
	}

	/**
	 * 主要用于测试
	 * 
	 * @param args
	 */
	public static void main(String[] args) {
		CustomNode node1 = new CustomNode( "1", "a");
		CustomNode node2 = new CustomNode( "2", "b");
		CustomNode node3 = new CustomNode( "3", "c");
		CustomNode node4 = new CustomNode( "4", "d");
		node1.subNodes.add(node2);
		node1.subNodes.add(node3);
		node1.subNodes.add(node4);
		CustomNode node5 = new CustomNode( "5", "e");
		CustomNode m=new CustomNode();
		// The tree wraps the unnamed node m, which prints as a bare <Menu> holding node1 with its
		// three children, followed by node5.
		CustomTree tree = new CustomTree();
		m.subNodes.add(node1);
		m.subNodes.add(node5);
		tree.nodes.add(m);
		
		
		System.out.println(tree.genTreeXml());
	}
}
