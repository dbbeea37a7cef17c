/*
 * Wraps Android's Log so debug and error output is written only while the static ENABLED flag is
 * true; the flag starts false, so nothing is logged until code sets it.
 */
package com.branorix.pogoda.logger;

import android.util.Log;

public class Logger {

    public static boolean ENABLED = false;

    public static void d(String tag, String message) {
        if( ENABLED ) {
            Log.d(tag, message);
        }
    }

    public static void d(String tag, String message, Object... params) {
        if( ENABLED ) {
            // The format string is applied only when logging is on, so a disabled call never pays
            // for String.format.
            Log.d(tag, String.format(message, params));
        }
    }

    public static void e(String tag, String message, Throwable throwable) {
        if( ENABLED ) {
            Log.e(tag, message, throwable);
        }
    }

}
