package com.evtetec.utils;

import java.io.Serializable;

/**
 * One value of the session map, with the time it was set.
 */
public class SessionValueItem implements Serializable {
	private static final long serialVersionUID = 1L;
	private final Object value;
	private final long timeMillis;

	public SessionValueItem(Object value, long timeMillis) {
		this.value = value;
		this.timeMillis = timeMillis;
	}

	public Object getValue() {
		return value;
	}

	public long getTimeMillis() {
		return timeMillis;
	}
}
