package com.evtetec.db.module;

/**
 * One page of a paged query: the 1-based page number, the page size and the total row count.
 */
public class Pages {
	private int page = 1;
	private int pageSize = 10;
	private int totalRecordNumber;

	public Pages(int page, int pageSize) {
		this.page = page < 1 ? 1 : page;
		this.pageSize = pageSize < 1 ? 10 : pageSize;
	}

	public int getPage() {
		return page;
	}

	public int getPageSize() {
		return pageSize;
	}

	public int getTotalRecordNumber() {
		return totalRecordNumber;
	}

	public void setTotalRecordNumber(int totalRecordNumber) {
		this.totalRecordNumber = totalRecordNumber;
	}

	public int getFirstRow() {
		return (page - 1) * pageSize;
	}
}
