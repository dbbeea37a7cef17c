/*
 * Stand-in for DataDroid's CustomRequestException (com.foxykeep.datadroid): the base of an app's
 * own request failures, reported through onRequestCustomError.
 */
package com.foxykeep.datadroid.exception;

public abstract class CustomRequestException extends Exception {

    private static final long serialVersionUID = 1L;

    public CustomRequestException(String message) {
        super(message);
    }

    public CustomRequestException(Throwable cause) {
        super(cause);
    }
}
