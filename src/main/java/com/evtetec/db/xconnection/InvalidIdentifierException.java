package com.evtetec.db.xconnection;

/**
 * Thrown when a database identifier names no configured database.
 */
public class InvalidIdentifierException extends Exception {
	private static final long serialVersionUID = 1L;

	public InvalidIdentifierException(String identifier) {
		super("Invalid database identifier: " + identifier);
	}
}
