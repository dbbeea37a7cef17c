/*
 * Checked exception thrown when a known weather property maps to no icon.
 */
package com.branorix.pogoda.logic.exceptions;

public class NoSuitableIconException extends Exception {

	private static final long serialVersionUID = -220192516344754395L;
	
	public NoSuitableIconException(String message) {
		super(message);
	}

}
