/*
 * Holds one dictionary entry with its code, name, parent link by id and sort position.
 */
package com.evtetec.module;

/**
 * A dictionary entry.
 */
public class Dict implements java.io.Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	/**
	 * Links to another entry's id; the tree is implied only by these ids, and no parent object is
	 * held.
	 */
	private String parentId;
	private String dictCode;
	private String dictName;
	/**
	 * Defaults to 0 when never set.
	 */
	private int orderNo;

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

	public String getDictCode() {
		return dictCode;
	}

	public void setDictCode(String dictCode) {
		this.dictCode = dictCode;
	}

	public String getDictName() {
		return dictName;
	}

	public void setDictName(String dictName) {
		this.dictName = dictName;
	}

	public int getOrderNo() {
		return orderNo;
	}

	public void setOrderNo(int orderNo) {
		this.orderNo = orderNo;
	}
}
