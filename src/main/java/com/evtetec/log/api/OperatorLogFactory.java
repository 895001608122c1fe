/*
 * Records audit entries by building a LinkedHashMap of insert statements and passing it to
 * Access.executeMultiUpdate. A log row and its detail rows therefore commit or fail together in
 * the current tenant's database. Every entry goes through params, which lays out the sixteen
 * columns of TS_HORIZON_OPER_LOG in order, with a fixed log type for each save method. Failures
 * are logged and returned as false, never thrown.
 */
package com.evtetec.log.api;

import com.evtetec.context.Context;
import com.evtetec.context.ContextFactory;
import com.evtetec.db.Access;
import com.evtetec.log.entity.OperatorSQLLog;
import com.evtetec.log.entity.OperatorTotalLog;
import com.evtetec.module.AuthURI;
import com.evtetec.util.DateUtil;
import com.evtetec.util.SessionUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Writes the operator, login and denied-URL logs to TS_HORIZON_OPER_LOG (LOG_TYPE oper, login,
 * authuri), with the detail rows of an operator log in TS_HORIZON_OPER_SQL_LOG.
 */
public class OperatorLogFactory {
	private static final Logger LOGGER = Logger.getLogger(OperatorLogFactory.class);
	private static final OperatorLogFactory INSTANCE = new OperatorLogFactory();
	/**
	 * params must supply values in exactly this column order, one for each of the sixteen
	 * placeholders.
	 */
	private static final String SQL_LOG = "INSERT INTO TS_HORIZON_OPER_LOG (ID,LOG_TYPE,USER_ID,USER_NAME,DEPT_NAME,IP,LOG_NAME,LOGDEF_ID,MODULE_ID,MODULE_NAME,OPER_RESULT,HTTP_REQUEST,HTTP_REFERRER,HTTP_BYTES,USER_AGENT,CREATE_TIME) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
	private static final String SQL_SQL_LOG = "INSERT INTO TS_HORIZON_OPER_SQL_LOG (ID,LOG_ID,TABLE_ID,SQLLOG_SQL,SQL_PARAMETER) VALUES (?,?,?,?,?)";

	public static OperatorLogFactory getInstance() {
		return INSTANCE;
	}

	public boolean saveLog(OperatorTotalLog log, OperatorSQLLog[] sqlLogs) {
		// Insertion order puts the parent log row before its detail rows inside the same
		// transaction.
		LinkedHashMap map = new LinkedHashMap();
		map.put(SQL_LOG, params(log, "oper"));
		if (sqlLogs != null) {
			List rows = new ArrayList();
			for (OperatorSQLLog sqlLog : sqlLogs) {
				if (sqlLog != null) {
					// Each non-null detail gets its own id and the parent log's id as LOG_ID. The
					// result is a list of row lists, which executeMultiUpdate runs once per row.
					rows.add(Arrays.asList(Access.getUUID(), log.getId(), sqlLog.getTableId(),
							sqlLog.getSqllogSql(), sqlLog.getSqlParameter()));
				}
			}
			map.put(SQL_SQL_LOG, rows);
		}
		return save(map);
	}

	/**
	 * A login: the session values of the login name, user and dept names, the servlet path and
	 * the client address; result 1 for a success, 0 for a failure.
	 */
	public boolean saveLoginLog(Map sessionInfo, String logType, String result) {
		OperatorTotalLog log = new OperatorTotalLog();
		log.setId(Access.getUUID());
		log.setLogName((String) SessionUtil.getValue(sessionInfo, "HZ_SESSION_LOGIN_NAME"));
		log.setUserName((String) SessionUtil.getValue(sessionInfo, "HZ_SESSION_USER_NAME"));
		log.setDeptName((String) SessionUtil.getValue(sessionInfo, "HZ_SESSION_DEPT_NAME"));
		// The servlet path and client address are read straight from the map, not through
		// SessionUtil.getValue like the names above.
		log.setHttpRequest((String) sessionInfo.get("KEY_SERVLET_PATH_111"));
		log.setIp((String) sessionInfo.get("KEY_CLIENT_IP_111"));
		// The caller's logType is stored in LOGDEF_ID, while the LOG_TYPE column is always login
		// for this method.
		log.setLogdefId(logType);
		log.setOperResult(result);
		LinkedHashMap map = new LinkedHashMap();
		map.put(SQL_LOG, params(log, "login"));
		return save(map);
	}

	/** A request denied by a URL permission. */
	public boolean saveAuthURILog(AuthURI authuri) {
		Context context = ContextFactory.getContext();
		OperatorTotalLog log = new OperatorTotalLog();
		log.setId(Access.getUUID());
		log.setUserId(context.getUserId());
		log.setUserName(context.getUserName());
		log.setDeptName(context.getDeptName());
		log.setIp(context.getIP());
		log.setLogName(authuri.getAuthTitle());
		log.setLogdefId(authuri.getId());
		log.setHttpRequest(authuri.getUrl());
		log.setHttpReferrer(context.getHeader("Referer"));
		log.setUserAgent(context.getHeader("User-Agent"));
		// Stores result 2 for a denied URL, next to the 1 and 0 that login logs use.
		log.setOperResult("2");
		LinkedHashMap map = new LinkedHashMap();
		map.put(SQL_LOG, params(log, "authuri"));
		return save(map);
	}

	private static List params(OperatorTotalLog log, String logType) {
		// CREATE_TIME falls back to DateUtil.getNow() when the log carries no operation time.
		return Arrays.asList(log.getId(), logType, log.getUserId(), log.getUserName(), log.getDeptName(),
				log.getIp(), log.getLogName(), log.getLogdefId(), log.getModuleId(), log.getModuleName(),
				log.getOperResult(), log.getHttpRequest(), log.getHttpReferrer(), log.getHttpBytes(),
				log.getUserAgent(), log.getOperTime() == null ? DateUtil.getNow() : log.getOperTime());
	}

	private static boolean save(LinkedHashMap map) {
		// No identifier is passed, so the statements run against the current thread's tenant
		// database.
		boolean ok = Access.executeMultiUpdate(map);
		if (!ok) {
			LOGGER.error("the log was not written");
		}
		return ok;
	}
}
