/*
 * Null-tolerant string checks and HTML escaping.
 */
package com.evtetec.util;

/**
 * String helpers.
 */
public class StringUtil {

	public static boolean hasValue(String str) {
		// Whitespace-only text counts as no value: "  " trims to length 0, so the result is false.
		return str != null && str.trim().length() > 0;
	}

	public static String null2Empty(String str) {
		return str == null ? "" : str;
	}

	/** Escapes the HTML special characters; null stays null. */
	public static String encode(String str) {
		if (str == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(str.length());
		for (char c : str.toCharArray()) {
			// Each special character becomes its entity, so "a<b" becomes "a&lt;b"; every other
			// character is copied unchanged.
			switch (c) {
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '&': sb.append("&amp;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&#39;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}
}
