/*
 * Picks which location access dialog to show, based on whether the system location settings are
 * on.
 */
package com.branorix.pogoda.favorites;

import android.content.Context;
import android.support.v4.app.DialogFragment;

import com.branorix.pogoda.utils.Utils;

public class LocationAccessDialogFactory {
	private LocationAccessDialogFactory() {
	}

	public static DialogFragment createLocationAccessDialog(Context context) {
		if (Utils.systemLocationSettingsEnabled(context)) {
			return new LocationAccessEnabledDialog();
		} else {
			return new LocationAccessDisabledDialog();
		}
	}
	
	/**
	 * Returns the disabled-location prompt whatever the current settings are.
	 */
	public static DialogFragment createDisabledLocationAccessDialog() {
		return new LocationAccessDisabledDialog();
	}
}
