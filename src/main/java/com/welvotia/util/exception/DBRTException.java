/*
 * Unchecked wrapper for database failures; each constructor passes message, cause, or both
 * straight to RuntimeException.
 */
package com.welvotia.util.exception;

/**
 * Unchecked exception for a failed database operation.
 */
public class DBRTException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public DBRTException(String message) {
		super(message);
	}

	public DBRTException(Throwable cause) {
		super(cause);
	}

	public DBRTException(String message, Throwable cause) {
		super(message, cause);
	}
}
