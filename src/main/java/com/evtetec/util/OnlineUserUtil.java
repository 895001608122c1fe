package com.evtetec.util;

import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpSession;

/**
 * The users online: observes each login (its argument is the new session) and keeps the session
 * of each login name.
 */
public class OnlineUserUtil implements Observer {
	private static final OnlineUserUtil INSTANCE = new OnlineUserUtil();
	private final Map<String, HttpSession> sessions = new ConcurrentHashMap<String, HttpSession>();

	public static OnlineUserUtil getInstance() {
		return INSTANCE;
	}

	public void update(Observable o, Object arg) {
		HttpSession session = (HttpSession) arg;
		String loginName = (String) SessionUtil.getAttribute(session, "HZ_SESSION_LOGIN_NAME");
		if (loginName != null) {
			sessions.put(loginName.toLowerCase(), session);
		}
	}

	/** Whether a live session of the login name exists. */
	public boolean isLogin(String loginName) {
		HttpSession session = sessions.get(loginName.toLowerCase());
		if (session == null) {
			return false;
		}
		try {
			session.getCreationTime();
			return true;
		} catch (IllegalStateException invalidated) {
			sessions.remove(loginName.toLowerCase());
			return false;
		}
	}

	/** Ends the session of the login name. */
	public void stopSession(String loginName) {
		HttpSession session = sessions.remove(loginName.toLowerCase());
		if (session != null) {
			try {
				session.invalidate();
			} catch (IllegalStateException alreadyInvalidated) {
				// nothing left to end
			}
		}
	}
}
