/*
 * The platform's unchecked exception, used to wrap failures with a message and an optional cause.
 */
package com.evtetec.exception;

/**
 * The platform's unchecked exception.
 */
public class HorizonException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public HorizonException(String message) {
		super(message);
	}

	public HorizonException(String message, Throwable cause) {
		super(message, cause);
	}
}
