package com.garvevo.mobilesdk.commons.log;

import android.util.Log;

/**
 * Log levels of the SDK, from the most to the least verbose. A level lets through its own
 * messages and those of the levels after it.
 */
public enum SDKLogLevel {
	VERBOSE(Log.VERBOSE), DEBUG(Log.DEBUG), INFO(Log.INFO), WARN(Log.WARN), ERROR(Log.ERROR);

	/** Matching android.util.Log priority */
	private final int priority;

	SDKLogLevel(int priority) {
		this.priority = priority;
	}

	int getPriority() {
		return priority;
	}
}
