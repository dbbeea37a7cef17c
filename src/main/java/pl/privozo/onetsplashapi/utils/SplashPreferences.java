/*
 * Persists the downloaded splash's version, duration and background color in the app's default
 * SharedPreferences. When nothing is stored, getters return 0 for version, 2.0 for duration and
 * "#FFFFFF" for background.
 */
package pl.privozo.onetsplashapi.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class SplashPreferences {
	private static final float DEFAULT_SPLASH_DURATION = 2.0f;

	private static final String KEY_SPLASH_DURATION = "key_time";
	private static final String KEY_VERSION = "key_version";
	private static final String KEY_BACKGROUND = "key_background";

	private SharedPreferences mPrefs;
	private SharedPreferences.Editor mEditor;

	public SplashPreferences(Context context) {
		mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		// One editor is created up front and reused by every setter; commit writes synchronously,
		// so each setter blocks until its value is saved.
		mEditor = mPrefs.edit();
	}

	public void setSplashDuration(float time) {
		mEditor.putFloat(KEY_SPLASH_DURATION, time);
		mEditor.commit();
	}

	public float getSplashDuration() {
		return mPrefs.getFloat(KEY_SPLASH_DURATION, DEFAULT_SPLASH_DURATION);
	}

	public void setVersion(int version) {
		mEditor.putInt(KEY_VERSION, version);
		mEditor.commit();
	}

	public int getVersion() {
		return mPrefs.getInt(KEY_VERSION, 0);
	}

	public void setBackground(String bg) {
		mEditor.putString(KEY_BACKGROUND, bg);
		mEditor.commit();
	}

	public String getBackground() {
		return mPrefs.getString(KEY_BACKGROUND, "#FFFFFF");
	}

}
