package com.garvevo.mobilesdk.analytics.session;

/**
 * Receives the start and end of the application's session.
 */
public interface AnalyticsSessionCallback {

	/**
	 * The first activity has started.
	 * 
	 * @param clickId
	 *            Click id passed with the start, or null.
	 */
	void onSessionStarted(String clickId);

	/**
	 * The last started activity has stopped.
	 * 
	 * @param clickId
	 *            Click id passed with the stop, or null.
	 */
	void onSessionEnded(String clickId);
}
