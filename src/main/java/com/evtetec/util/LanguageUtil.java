package com.evtetec.util;

import com.evtetec.exception.HorizonException;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

/**
 * The messages of messages.properties. A name with no message comes back as itself.
 */
public class LanguageUtil {
	private static final Properties MESSAGES = new Properties();

	static {
		try {
			InputStream in = LanguageUtil.class.getResourceAsStream("/messages.properties");
			MESSAGES.load(new InputStreamReader(in, "UTF-8"));
			in.close();
		} catch (Exception e) {
			throw new HorizonException("cannot read messages.properties", e);
		}
	}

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
