package com.garvevo.mobilesdk.commons.threading;

import com.garvevo.mobilesdk.commons.log.SDKLogger;

/**
 * Runnable whose work never lets a Throwable escape, so a failure inside the SDK cannot kill the
 * thread or the application that runs it. Subclasses put their work in {@link #safeRun()}.
 */
public abstract class SafeRunnable implements Runnable {

	private static final SDKLogger LOGGER = SDKLogger.getInstance(SafeRunnable.class);

	public final void run() {
		try {
			safeRun();
		} catch (Throwable t) {
			LOGGER.e("Uncaught throwable in SDK task.", t);
		}
	}

	/**
	 * The work of this runnable.
	 */
	public abstract void safeRun();
}
