package com.garvevo.mobilesdk.analytics.session;

/**
 * Tracks the application's session by counting started and stopped activities: the session
 * starts when the first activity starts and ends when no started activity is left. Moving from
 * one activity to the next (the next starts before the previous stops) keeps the session.
 */
public final class AnalyticsSession {

	private static AnalyticsSession INSTANCE;

	/** Activities started and not yet stopped */
	private int startedActivities = 0;

	private AnalyticsSession() {
		// nothing to do here
	}

	public static synchronized AnalyticsSession getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new AnalyticsSession();
		}
		return INSTANCE;
	}

	public synchronized void onActivityStarted(AnalyticsSessionCallback callback, String clickId) {
		if (startedActivities++ == 0) {
			callback.onSessionStarted(clickId);
		}
	}

	public synchronized void onActivityStopped(AnalyticsSessionCallback callback, String clickId) {
		// A stop without a matching start is ignored, so the count never goes below zero.
		if (startedActivities > 0 && --startedActivities == 0) {
			callback.onSessionEnded(clickId);
		}
	}
}
