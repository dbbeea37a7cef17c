package com.garvevo.mobilesdk.commons.log;

import android.util.Log;

/**
 * Logger of the SDK over android.util.Log. One level, set for all loggers, decides which
 * messages are written; the tag is the simple name of the logging class.
 */
public final class SDKLogger {

	/** Level below which nothing is written; warnings and errors by default */
	private static volatile SDKLogLevel logLevel = SDKLogLevel.WARN;

	private final String tag;

	private SDKLogger(String tag) {
		this.tag = tag;
	}

	/**
	 * @param clazz
	 *            Class whose messages the logger writes.
	 * @return A logger tagged with the class's simple name.
	 */
	public static SDKLogger getInstance(Class<?> clazz) {
		return new SDKLogger(clazz.getSimpleName());
	}

	/**
	 * Sets the level for all loggers of the SDK.
	 * 
	 * @param level
	 *            Least level that is written.
	 */
	public static void setLogLevel(SDKLogLevel level) {
		logLevel = level;
	}

	private static boolean isLoggable(SDKLogLevel level) {
		return level.getPriority() >= logLevel.getPriority();
	}

	public void v(String message) {
		if (isLoggable(SDKLogLevel.VERBOSE)) {
			Log.v(tag, message);
		}
	}

	public void d(String message) {
		if (isLoggable(SDKLogLevel.DEBUG)) {
			Log.d(tag, message);
		}
	}

	public void i(String message) {
		if (isLoggable(SDKLogLevel.INFO)) {
			Log.i(tag, message);
		}
	}

	public void w(String message) {
		if (isLoggable(SDKLogLevel.WARN)) {
			Log.w(tag, message);
		}
	}

	public void e(String message, Throwable t) {
		if (isLoggable(SDKLogLevel.ERROR)) {
			Log.e(tag, message, t);
		}
	}
}
