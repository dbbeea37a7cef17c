/*
 * Stand-in for DataDroid's DataException (com.foxykeep.datadroid): an answer whose data could not
 * be used.
 */
package com.foxykeep.datadroid.exception;

public final class DataException extends Exception {

    private static final long serialVersionUID = 1L;
}
