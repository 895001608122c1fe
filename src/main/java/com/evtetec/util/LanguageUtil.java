package com.evtetec.util;

import com.evtetec.config.info.ConfigurationInfo;

import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

/**
 * The messages of messages.properties. A name with no message comes back as itself.
 */
public class LanguageUtil {
	private static final Properties MESSAGES = ConfigurationInfo.loadProperties("/messages.properties");

	public static String getInfo(String name) {
		return MESSAGES.getProperty(name, name);
	}

	public static String getInfo(String name, HttpServletRequest request) {
		return getInfo(name);
	}

	/** Replaces ${name} in the message with the value. */
	public static String replace(String message, String name, String value) {
		if (message == null) {
			return null;
		}
		return message.replace("${" + name + "}", value == null ? "" : value);
	}
}
