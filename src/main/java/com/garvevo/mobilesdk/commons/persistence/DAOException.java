package com.garvevo.mobilesdk.commons.persistence;

/**
 * Thrown when stored data cannot be written or read.
 */
public class DAOException extends Exception {

	private static final long serialVersionUID = 1L;

	public DAOException(String message, Throwable cause) {
		super(message, cause);
	}
}
