package com.garvevo.mobilesdk.analytics.persistence;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SDK's own preferences, kept apart from the application's.
 */
public class SDKPreferences {

	private static final String PREFERENCES_NAME = "garvevo_mobile_analytics";
	private static final String KEY_FIRST_START_DONE = "first_start_done";

	/**
	 * Calls back on the very first start of the application only; later calls do nothing.
	 * 
	 * @param context
	 *            Context of the application.
	 * @param callback
	 *            Callback of the first start.
	 * @param clickId
	 *            Click id handed to the callback.
	 */
	public void checkFirstStart(Context context, SDKPreferencesCallback callback, String clickId) {
		SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME,
				Context.MODE_PRIVATE);
		if (!preferences.getBoolean(KEY_FIRST_START_DONE, false)) {
			preferences.edit().putBoolean(KEY_FIRST_START_DONE, true).commit();
			callback.onFinish(clickId);
		}
	}
}
