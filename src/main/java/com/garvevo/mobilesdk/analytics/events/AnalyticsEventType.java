package com.garvevo.mobilesdk.analytics.events;

/**
 * Kinds of events the SDK reports.
 */
public enum AnalyticsEventType {
	/** First start of the application after installation */
	APP_DOWNLOADED,
	/** Session start: the first activity started */
	APP_START,
	/** Session end: the last activity stopped */
	APP_CLOSE,
	/** User registration */
	REGISTER,
	/** Purchase */
	PURCHASE,
	/** Error or uncaught exception */
	APP_CRASH
}
