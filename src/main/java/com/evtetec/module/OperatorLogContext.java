package com.evtetec.module;

/**
 * The operator log subject of the current request.
 */
public class OperatorLogContext implements java.io.Serializable {
	private static final long serialVersionUID = 1L;
}
