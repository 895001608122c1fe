/*
 * Carries one recorded statement of an operator log entry as four independent strings; nothing
 * here validates or links them, so each stays null until its setter runs.
 */
package com.evtetec.log.entity;

/**
 * A detail row of an operator log entry: the table, the statement and its parameters.
 */
public class OperatorSQLLog implements java.io.Serializable {
	private static final long serialVersionUID = 1L;
	private String logId;
	private String tableId;
	private String sqllogSql;
	/**
	 * Parameters are held apart from the statement text in sqllogSql, as one string.
	 */
	private String sqlParameter;

	public String getLogId() {
		return logId;
	}

	public void setLogId(String logId) {
		this.logId = logId;
	}

	public String getTableId() {
		return tableId;
	}

	public void setTableId(String tableId) {
		this.tableId = tableId;
	}

	public String getSqllogSql() {
		return sqllogSql;
	}

	public void setSqllogSql(String sqllogSql) {
		this.sqllogSql = sqllogSql;
	}

	public String getSqlParameter() {
		return sqlParameter;
	}

	public void setSqlParameter(String sqlParameter) {
		this.sqlParameter = sqlParameter;
	}
}
