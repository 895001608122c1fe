/*
 * Holds one menu entry with its children and writes them as nested XML elements. Each attribute
 * getter returns a ready-made attribute fragment rather than the raw value. genNodeXml joins those
 * fragments in a fixed order and then recurses into subNodes, so one call on the top node
 * serialises the whole subtree. The element name lives in a static field shared by every instance.
 */
package com.evtetec.resource.menu.custom;

import java.util.ArrayList;
import java.util.List;

/**
 * 目录树的节点
 * <Menu id="" name="算法库" link="A_" target="MainMenuTree" def="false" opt="" ico="" type="ENUN|URL|JS" />
 * 我们在实际使用时，不一定会使用所有属性。
 *
 */
public class CustomNode {
	/**
	 * Static, so setTagName changes the element name for every node, including ones already built.
	 */
	public static String tagName="Menu";
	public  String id="";// 节点ID
	public  String name="";// 节点名称
	public  String link="";// 节点链接
	public  String target="";// 目标窗口名称
	public  String def="";// 默认选项
	public  String opt="";// 可选项
	public  String ico="";// 图标
	public  String type="";// 界面类型
	/**
	 * Children are serialised in list order; the two full constructors replace this list with the
	 * one passed in.
	 */
	public  List<CustomNode> subNodes=new ArrayList<CustomNode>();// 子节点
	public String dbIdentifier = "";// 树节点的dbidentifier
	/**
	 * 空构造方法
	 */
	public CustomNode(){
		
	}

	/**
	 * 快速构造方法，用于分组树的单层构建
	 * @param name
	 */
	public CustomNode(String name){
		this.name = name;
	}
	
	/**
	 * 快速构造方法，用于构造节点树
	 * @param id
	 * @param name
	 */
	public CustomNode(String id,String name){
		this.id = id;
		this.name = name;
	}
	
	
	/**
	 * 快速构造方法1
	 * @param id
	 * @param name
	 * @param link
	 * @param target
	 * @param type
	 */
	public CustomNode(String id,String name,String link,String target,String type){
		this.id = id;
		this.name = name;
		this.link = link;
		this.target = target;
		this.type = type;
	}
	
	/**
	 * 快速构造方法1
	 * @param id
	 * @param name
	 * @param link
	 * @param target
	 * @param type
	 */
	public CustomNode(String id,String name,String link,String target,String type,String dbIdentifier){
		this.id = id;
		this.name = name;
		this.link = link;
		this.target = target;
		this.type = type;
		this.dbIdentifier = dbIdentifier;
	}
	
	/**
	 * 完整构造函数
	 * @param id
	 * @param name
	 * @param link
	 * @param target
	 * @param def
	 * @param opt
	 * @param ico
	 * @param type
	 * @param subNodes
	 */
	public CustomNode(String id, String name, String link, String target,
			String def, String opt, String ico, String type,
			List<CustomNode> subNodes) {
		this.id = id;
		this.name = name;
		this.link = link;
		this.target = target;
		this.def = def;
		this.opt = opt;
		this.ico = ico;
		this.type = type;
		// The field now refers to the caller's list, so later changes made through either
		// reference appear in the output.
		this.subNodes = subNodes;
	}
	
	/**
	 * 完整构造函数
	 * @param id
	 * @param name
	 * @param link
	 * @param target
	 * @param def
	 * @param opt
	 * @param ico
	 * @param type
	 * @param subNodes
	 */
	public CustomNode(String id, String name, String link, String target,
			String def, String opt, String ico, String type,
			List<CustomNode> subNodes, String dbIdentifier) {
		this.id = id;
		this.name = name;
		this.link = link;
		this.target = target;
		this.def = def;
		this.opt = opt;
		this.ico = ico;
		this.type = type;
		this.subNodes = subNodes;
		this.dbIdentifier = dbIdentifier;
	}
	
	public String getTagName() {
		return tagName;
	}

	public void setTagName(String tagName) {
		CustomNode.tagName = tagName;
	}

	public String getId() {
		// An empty value gives an empty string, otherwise the attribute followed by one space,
		// e.g. id "1" gives id="1" and a space. A null value is not equal to "" and so prints as
		// id="null". The other getters below follow the same rule.
		return ("".equals(this.id)?"":"id=\""+this.id+"\" ");
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return ("".equals(this.name)?"":"name=\""+this.name+"\" ");
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLink() {
		return ("".equals(this.link)?"":"link=\""+this.link+"\" ");
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getTarget() {
		return ("".equals(this.target)?"":"target=\""+this.target+"\" ");
	}

	public void setTarget(String target) {
		this.target = target;
	}

	public String getDef() {
		return ("".equals(this.def)?"":"def=\""+this.def+"\" ");
	}

	public void setDef(String def) {
		this.def = def;
	}

	public String getOpt() {
		return ("".equals(this.opt)?"":"opt=\""+this.opt+"\" ");
	}

	public void setOpt(String opt) {
		this.opt = opt;
	}

	public String getIco() {
		return ("".equals(this.ico)?"":"ico=\""+this.ico+"\" ");
	}

	public void setIco(String ico) {
		this.ico = ico;
	}

	public String getType() {
		return ("".equals(this.type)?"":"type=\""+this.type+"\" ");
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getDbIdentifier() {
		return ("".equals(this.dbIdentifier)?"":"dbIdentifier=\""+this.dbIdentifier+"\" ");
	}

	public void setDbIdentifier(String dbIdentifier) {
		this.dbIdentifier = dbIdentifier;
	}
	
	/**
	 * 产生节点XML
	 * @return
	 */
	public String genNodeXml(){
		StringBuffer xml=new StringBuffer();
		StringBuffer attr=new StringBuffer("");
		xml.append("<"+tagName);
		// Attribute order is fixed: id, name, link, target, def, opt, ico, type, dbIdentifier.
		attr.append(this.getId());
		attr.append(this.getName());
			attr.append(this.getLink());
			attr.append(this.getTarget());
			attr.append(this.getDef());
			attr.append(this.getOpt());
			attr.append(this.getIco());
			attr.append(this.getType());
			attr.append(this.getDbIdentifier());
		// Values go in as stored, with no escaping here. Because each fragment ends with a space,
		// a node with id "1" and name "a" opens as <Menu id="1" name="a" >, and a node with no
		// values opens as <Menu>.
		xml.append((attr.toString().equals("")?"":" "+attr.toString()));
		xml.append(">");
		// A null or empty child list still gets a closing tag, so every node is written as an open
		// and close pair, never self-closing.
		if (subNodes != null && !subNodes.isEmpty()) {
			for (int i = 0; i < subNodes.size(); i++) {
				CustomNode node = subNodes.get(i);
				xml.append(node.genNodeXml());
			}
		}
		xml.append("</"+tagName+">");
		return xml.toString();
	}

	/**
	 * 主要用于测试
	 * 
	 * @param args
	 */
	public static void main(String[] args) {
		// Prints <Menu id="1" name="a" > followed by three child elements for ids 2, 3 and 4, then
		// </Menu>.
		CustomNode node1 = new CustomNode( "1", "a");
		CustomNode node2 = new CustomNode( "2", "b");
		CustomNode node3 = new CustomNode( "3", "c");
		CustomNode node4 = new CustomNode( "4", "d");
		node1.subNodes.add(node2);
		node1.subNodes.add(node3);
		node1.subNodes.add(node4);
		System.out.println(node1.genNodeXml());
	}
}
