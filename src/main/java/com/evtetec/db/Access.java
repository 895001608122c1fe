/*
 * Runs SQL through H2 connection pools, one per database identifier, each created on first use
 * from DBConfigInfoHelper settings. Every read goes through query, which binds parameters in order
 * and maps each row with a RowMapper. Rows come back as lists of String values, as maps keyed by
 * lower-cased labels, or as beans. query closes the connection and turns any failure into a
 * HorizonException. Updates go through execute, which runs the whole statement map in one
 * transaction and reports a failure as false after rolling back. Beans are filled by matching
 * column labels to setters through toPropertyName and setProperty.
 */
package com.evtetec.db;

import com.evtetec.context.ContextFactory;
import com.evtetec.db.module.Pages;
import com.evtetec.db.xconnection.InvalidIdentifierException;
import com.evtetec.exception.HorizonException;

import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;
import org.h2.jdbcx.JdbcConnectionPool;

/**
 * JDBC access to the configured databases. Values come back as Strings; the identifier argument
 * names the database, and the overloads without it use the current tenant.
 */
public class Access {
	private static final Logger LOGGER = Logger.getLogger(Access.class);

	/**
	 * Holds one pool per identifier; threads that create a pool at the same time are reconciled
	 * through putIfAbsent in getConnection.
	 */
	private static final ConcurrentHashMap<String, JdbcConnectionPool> POOLS = new ConcurrentHashMap<String, JdbcConnectionPool>();

	private interface RowMapper<T> {
		T map(ResultSet rs, ResultSetMetaData md) throws Exception;
	}

	public static String getUUID() {
		// A random UUID has 36 characters including four hyphens, so stripping them leaves a
		// 32-character hexadecimal id.
		return UUID.randomUUID().toString().replace("-", "");
	}

	/** A pooled connection to the database of the identifier (null: the current tenant's). */
	public static Connection getConnection(String dbIdentifier) throws SQLException {
		// A null identifier is resolved through the current thread's Context: the logged-in
		// tenant, or the default database when there is none.
		String id = dbIdentifier == null ? currentIdentifier() : dbIdentifier;
		JdbcConnectionPool pool = POOLS.get(id);
		if (pool == null) {
			try {
				pool = JdbcConnectionPool.create(DBConfigInfoHelper.getItem(id, "url"),
						DBConfigInfoHelper.getItem(id, "user"), DBConfigInfoHelper.getItem(id, "password"));
			} catch (InvalidIdentifierException e) {
				// An identifier without a .url setting is rejected by getItem and rethrown as
				// SQLException, so callers handle a single exception type.
				throw new SQLException(e.getMessage(), e);
			}
			// If another thread stored a pool first, the one just built is disposed and the stored
			// one is used, so each identifier keeps a single pool.
			JdbcConnectionPool old = POOLS.putIfAbsent(id, pool);
			if (old != null) {
				pool.dispose();
				pool = old;
			}
		}
		return pool.getConnection();
	}

	private static String currentIdentifier() {
		return ContextFactory.getContext().getTenantCode();
	}

	public static List getMultiList(String sql, List params) {
		return getMultiList(sql, params, null);
	}

	public static List getMultiList(String sql, List params, String dbIdentifier) {
		return query(sql, params, dbIdentifier, new RowMapper<List>() {
			public List map(ResultSet rs, ResultSetMetaData md) throws SQLException {
				List row = new ArrayList();
				for (int i = 1; i <= md.getColumnCount(); i++) {
					row.add(rs.getString(i));
				}
				return row;
			}
		});
	}

	public static List getSingleList(String sql, List params) {
		return getSingleList(sql, params, null);
	}

	public static List getSingleList(String sql, List params, String dbIdentifier) {
		return query(sql, params, dbIdentifier, new RowMapper<String>() {
			public String map(ResultSet rs, ResultSetMetaData md) throws SQLException {
				return rs.getString(1);
			}
		});
	}

	public static List getMultiMap(String sql, List params) {
		return getMultiMap(sql, params, null);
	}

	public static List getMultiMap(String sql, List params, String dbIdentifier) {
		return query(sql, params, dbIdentifier, MAP_MAPPER);
	}

	public static Map getSingleMap(String sql, List params) {
		return getSingleMap(sql, params, null);
	}

	public static Map getSingleMap(String sql, List params, String dbIdentifier) {
		List list = getMultiMap(sql, params, dbIdentifier);
		// Reads every matching row, then returns the first, or null when nothing matches.
		return list.isEmpty() ? null : (Map) list.get(0);
	}

	public static List getPagingMap(String sql, List params, Pages pages, String dbIdentifier) {
		return query(pagingSql(sql, pages), params, dbIdentifier, MAP_MAPPER);
	}

	public static <T> List<T> getMultiObject(String sql, List params, Class<T> clazz) {
		return getMultiObject(sql, params, clazz, null);
	}

	public static <T> List<T> getMultiObject(String sql, List params, Class<T> clazz, String dbIdentifier) {
		return query(sql, params, dbIdentifier, new BeanMapper<T>(clazz));
	}

	public static <T> T getSingleObject(String sql, List params, Class<T> clazz) {
		return getSingleObject(sql, params, clazz, null);
	}

	public static <T> T getSingleObject(String sql, List params, Class<T> clazz, String dbIdentifier) {
		List<T> list = getMultiObject(sql, params, clazz, dbIdentifier);
		return list.isEmpty() ? null : list.get(0);
	}

	public static <T> List<T> getPagingObject(String sql, List params, Pages pages, Class<T> clazz,
			String dbIdentifier) {
		return query(pagingSql(sql, pages), params, dbIdentifier, new BeanMapper<T>(clazz));
	}

	public static int getRsCount(String sql, List params) {
		return getRsCount(sql, params, null);
	}

	public static int getRsCount(String sql, List params, String dbIdentifier) {
		// Wraps the query as a derived table; count(*) comes back as a String and is parsed to an
		// int.
		List list = getSingleList("select count(*) from (" + sql + ") rs_count_", params, dbIdentifier);
		return Integer.parseInt((String) list.get(0));
	}

	public static boolean executeUpdate(String sql, List params, String dbIdentifier) {
		LinkedHashMap map = new LinkedHashMap(1);
		map.put(sql, params);
		return executeUpdate(map, dbIdentifier);
	}

	/** Runs each statement once with its flat parameter list, in one transaction. */
	public static boolean executeUpdate(LinkedHashMap sqlParams, String dbIdentifier) {
		return execute(sqlParams, dbIdentifier, false);
	}

	public static boolean executeMultiUpdate(LinkedHashMap sqlParams) {
		return executeMultiUpdate(sqlParams, null);
	}

	/**
	 * Runs the statements in insertion order in one transaction. A value that is a list of lists
	 * runs the statement once per row; any other value is one flat parameter list.
	 */
	public static boolean executeMultiUpdate(LinkedHashMap sqlParams, String dbIdentifier) {
		return execute(sqlParams, dbIdentifier, true);
	}

	private static boolean execute(Map sqlParams, String dbIdentifier, boolean multiRows) {
		if (sqlParams == null || sqlParams.isEmpty()) {
			return true;
		}
		Connection conn = null;
		try {
			conn = getConnection(dbIdentifier);
			// Turning auto-commit off groups every statement in the map into one transaction,
			// which is committed only after all of them succeed.
			conn.setAutoCommit(false);
			for (Object o : sqlParams.entrySet()) {
				Map.Entry entry = (Map.Entry) o;
				String sql = (String) entry.getKey();
				List params = (List) entry.getValue();
				PreparedStatement ps = conn.prepareStatement(sql);
				try {
					// Per-row runs happen only through executeMultiUpdate and only when the first
					// element is a List. For example, [[a,1],[b,2]] runs the statement twice.
					// executeUpdate always binds the value as one flat list.
					if (multiRows && params != null && !params.isEmpty() && params.get(0) instanceof List) {
						for (Object row : params) {
							bind(ps, (List) row);
							ps.executeUpdate();
						}
					} else {
						bind(ps, params);
						ps.executeUpdate();
					}
				} finally {
					ps.close();
				}
			}
			conn.commit();
			return true;
		} catch (SQLException e) {
			// A failed statement logs every SQL text in the map, rolls the whole map back and
			// returns false instead of throwing.
			LOGGER.error("update failed: " + sqlParams.keySet(), e);
			if (conn != null) {
				try {
					conn.rollback();
				} catch (SQLException ignore) {
					LOGGER.error(ignore);
				}
			}
			return false;
		} finally {
			// Closing a pooled connection returns it to its pool.
			close(conn);
		}
	}

	private static String pagingSql(String sql, Pages pages) {
		// For page 3 with 10 rows per page this yields limit 10 offset 20 around the original
		// query.
		return "select * from (" + sql + ") rs_page_ limit " + pages.getPageSize() + " offset "
				+ pages.getFirstRow();
	}

	private static <T> List<T> query(String sql, List params, String dbIdentifier, RowMapper<T> mapper) {
		List<T> result = new ArrayList<T>();
		Connection conn = null;
		try {
			conn = getConnection(dbIdentifier);
			PreparedStatement ps = conn.prepareStatement(sql);
			bind(ps, params);
			ResultSet rs = ps.executeQuery();
			ResultSetMetaData md = rs.getMetaData();
			while (rs.next()) {
				result.add(mapper.map(rs, md));
			}
			ps.close();
		} catch (Exception e) {
			// Wraps every failure, including bean mapping errors from BeanMapper, with the SQL
			// text.
			throw new HorizonException("query failed: " + sql + " : " + e.getMessage(), e);
		} finally {
			close(conn);
		}
		return result;
	}

	private static void bind(PreparedStatement ps, List params) throws SQLException {
		// A null list binds nothing, for statements without placeholders.
		if (params == null) {
			return;
		}
		for (int i = 0; i < params.size(); i++) {
			// JDBC parameter indexes start at 1, so list element i binds placeholder i+1.
			ps.setObject(i + 1, params.get(i));
		}
	}

	private static void close(Connection conn) {
		if (conn != null) {
			try {
				conn.close();
			} catch (SQLException e) {
				LOGGER.error(e);
			}
		}
	}

	private static final RowMapper<Map> MAP_MAPPER = new RowMapper<Map>() {
		public Map map(ResultSet rs, ResultSetMetaData md) throws SQLException {
			Map row = new HashMap();
			for (int i = 1; i <= md.getColumnCount(); i++) {
				// Keys are lower-cased labels, so ROLE_NAME is read as role_name; when two columns
				// share a label, the last one wins.
				row.put(md.getColumnLabel(i).toLowerCase(), rs.getString(i));
			}
			return row;
		}
	};

	/** The bean property of a column label: ROLE_NAME gives roleName. */
	public static String toPropertyName(String label) {
		StringBuilder sb = new StringBuilder();
		// For ROLE_NAME the parts role and name become role and Name, giving roleName. Empty parts
		// from leading or doubled underscores are skipped.
		for (String part : label.toLowerCase().split("_")) {
			if (part.length() > 0) {
				sb.append(sb.length() == 0 ? part.charAt(0) : Character.toUpperCase(part.charAt(0)))
						.append(part.substring(1));
			}
		}
		return sb.toString();
	}

	/**
	 * Sets the bean property of the column label (or property name) to the value, through the
	 * setter whose parameter type (String, int or long) takes it; false when none does.
	 */
	public static boolean setProperty(Object bean, String label, String value) throws Exception {
		String setter = "set" + toPropertyName(label);
		for (Method m : bean.getClass().getMethods()) {
			// The name is compared ignoring case because toPropertyName lower-cases everything
			// except part starts; label ROLENAME gives setrolename and still finds setRoleName.
			if (m.getParameterTypes().length == 1 && m.getName().equalsIgnoreCase(setter)) {
				Class<?> type = m.getParameterTypes()[0];
				// Numbers are matched on the trimmed text, but a String or Object setter receives
				// the value untrimmed.
				String v = value.trim();
				if (type == String.class || type == Object.class) {
					m.invoke(bean, value);
				} else if ((type == int.class || type == Integer.class) && v.matches("-?\\d+")) {
					m.invoke(bean, Integer.valueOf(v));
				} else if ((type == long.class || type == Long.class) && v.matches("-?\\d+")) {
					m.invoke(bean, Long.valueOf(v));
				} else {
					// A setter whose type cannot take the value is passed over, and the search
					// goes on to any other method of the same name.
					continue;
				}
				return true;
			}
		}
		return false;
	}

	private static class BeanMapper<T> implements RowMapper<T> {
		private final Class<T> clazz;

		BeanMapper(Class<T> clazz) {
			this.clazz = clazz;
		}

		public T map(ResultSet rs, ResultSetMetaData md) throws Exception {
			T bean = clazz.newInstance();
			for (int i = 1; i <= md.getColumnCount(); i++) {
				String value = rs.getString(i);
				// SQL NULL columns are skipped, so the bean keeps its default value.
				if (value != null) {
					// The boolean result is ignored, so a column with no matching setter is
					// dropped without notice.
					setProperty(bean, md.getColumnLabel(i), value);
				}
			}
			return bean;
		}
	}
}
