package com.evtetec.util.encrypt;

import com.evtetec.exception.HorizonException;

import java.security.MessageDigest;

/**
 * The one-way hash of stored passwords: upper-case hex SHA-256 of the UTF-8 text.
 */
public class PasswordEncryptWrap {

	public static String getEncrypt(String password) {
		try {
			byte[] digest = MessageDigest.getInstance("SHA-256").digest(password.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02X", b));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new HorizonException("cannot hash the password", e);
		}
	}
}
