/*
 * Unchecked exception that DataParser throws, with the missing JSON member name as its message.
 */
package com.branorix.pogoda.parser;

public class ParserException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public ParserException(final String message) {
        super(message);
    }
}
