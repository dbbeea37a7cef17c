package com.garvevo.mobilesdk.commons.utils;

import android.app.Activity;
import android.webkit.WebView;

/**
 * Keeps the device's browser user agent, which the SDK sends with its requests.
 */
public final class UserAgentProvider {

	private static volatile String userAgent;

	private UserAgentProvider() {
		// nothing to do here
	}

	/**
	 * Reads the user agent from a WebView once; must be called on the main thread.
	 * 
	 * @param activity
	 *            Activity for the WebView.
	 */
	public static void init(Activity activity) {
		if (userAgent == null) {
			userAgent = new WebView(activity).getSettings().getUserAgentString();
		}
	}

	/**
	 * @return The user agent, or null before {@link #init(Activity)}.
	 */
	public static String getUserAgent() {
		return userAgent;
	}
}
