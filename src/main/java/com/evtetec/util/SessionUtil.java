/*
 * Keeps a session's values in one map, stored as a session attribute under the session id.
 * setAttribute wraps each value in a SessionValueItem stamped with the current time, and getValue
 * unwraps it, so reads through getAttribute return the plain value.
 */
package com.evtetec.util;

import com.evtetec.utils.SessionValueItem;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpSession;

/**
 * Reads and writes the session map that the login stores in the session under the session id.
 */
public class SessionUtil {

	public static Map getSessionMap(HttpSession session, boolean create) {
		Object obj = session.getAttribute(session.getId());
		if (obj instanceof Map) {
			return (Map) obj;
		}
		// Reads pass false so that a lookup never creates the map; a session without one yields
		// null, which getValue turns into a null value.
		if (!create) {
			return null;
		}
		Map map = new HashMap();
		session.setAttribute(session.getId(), map);
		return map;
	}

	/** The value under the key in a session map, unwrapped from its SessionValueItem. */
	public static Object getValue(Map map, String key) {
		// A value put into the map directly, not through setAttribute, comes back unchanged.
		Object obj = map == null ? null : map.get(key);
		return obj instanceof SessionValueItem ? ((SessionValueItem) obj).getValue() : obj;
	}

	public static Object getAttribute(HttpSession session, String key) {
		return session == null ? null : getValue(getSessionMap(session, false), key);
	}

	public static void setAttribute(HttpSession session, String key, Object value) {
		getSessionMap(session, true).put(key, new SessionValueItem(value, System.currentTimeMillis()));
	}

	public static String getUserId(HttpSession session) {
		return (String) getAttribute(session, "HZ_SESSION_USER_ID");
	}

	public static String getUserName(HttpSession session) {
		return (String) getAttribute(session, "HZ_SESSION_USER_NAME");
	}

	public static String getDeptId(HttpSession session) {
		return (String) getAttribute(session, "HZ_SESSION_DEPT_ID");
	}

	public static String getDeptName(HttpSession session) {
		return (String) getAttribute(session, "HZ_SESSION_DEPT_NAME");
	}
}
