/*
 * Stand-in for DataDroid's ConnectionException (com.foxykeep.datadroid): a request that did not get
 * an HTTP 200 answer, with the status code (-1 when no answer came at all).
 */
package com.foxykeep.datadroid.exception;

public final class ConnectionException extends Exception {

    private static final long serialVersionUID = 1L;

    private final int mStatusCode;

    public ConnectionException(String message, int statusCode) {
        super(message);
        mStatusCode = statusCode;
    }

    public ConnectionException(Throwable cause) {
        super(cause);
        mStatusCode = -1;
    }

    public int getStatusCode() {
        return mStatusCode;
    }
}
