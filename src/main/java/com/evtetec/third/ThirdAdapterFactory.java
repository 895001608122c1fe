package com.evtetec.third;

/**
 * Gives the adapter that publishes the login's session values.
 */
public class ThirdAdapterFactory {
	private static final SessionInfo SESSION_INFO = new SessionInfo();

	public static SessionInfo getSessionInfo() {
		return SESSION_INFO;
	}
}
