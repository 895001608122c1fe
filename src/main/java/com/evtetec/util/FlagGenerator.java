package com.evtetec.util;

import java.security.SecureRandom;

/**
 * Generates one-time verify flags.
 */
public class FlagGenerator {
	private static final SecureRandom RANDOM = new SecureRandom();

	/** A random 32-character hex flag. */
	public static String getFlag() {
		byte[] bytes = new byte[16];
		RANDOM.nextBytes(bytes);
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			sb.append(String.format("%02x", b));
		}
		return sb.toString();
	}
}
