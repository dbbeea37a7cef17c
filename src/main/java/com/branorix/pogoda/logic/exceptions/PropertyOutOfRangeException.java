/*
 * Checked exception for a property value outside the range an icon lookup accepts.
 */
package com.branorix.pogoda.logic.exceptions;

public class PropertyOutOfRangeException extends Exception {

	private static final long serialVersionUID = 3966487043899000320L;

	public PropertyOutOfRangeException(String message) {
		super(message);
	}
	
}
