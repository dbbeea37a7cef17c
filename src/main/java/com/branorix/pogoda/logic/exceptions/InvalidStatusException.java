/*
 * Checked exception thrown when a status string has no matching icon.
 */
package com.branorix.pogoda.logic.exceptions;

public class InvalidStatusException extends Exception {

	private static final long serialVersionUID = 782437830120191503L;

	public InvalidStatusException(String message) {
		super(message);
	}
	
}
