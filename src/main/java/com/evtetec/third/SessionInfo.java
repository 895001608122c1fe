package com.evtetec.third;

import java.util.Map;

import javax.servlet.http.HttpSession;

/**
 * Hands the adapter session values to the other parts of the platform as session attributes.
 */
public class SessionInfo {

	public void setSessionInfo(HttpSession session, Map<String, String> sessionMap) {
		for (Map.Entry<String, String> entry : sessionMap.entrySet()) {
			session.setAttribute(entry.getKey(), entry.getValue());
		}
	}
}
