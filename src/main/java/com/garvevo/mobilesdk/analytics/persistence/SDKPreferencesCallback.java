package com.garvevo.mobilesdk.analytics.persistence;

/**
 * Receives the result of {@link SDKPreferences#checkFirstStart}.
 */
public interface SDKPreferencesCallback {

	/**
	 * Called once, on the application's very first start.
	 * 
	 * @param clickId
	 *            Click id passed with the start, or null.
	 */
	void onFinish(String clickId);
}
