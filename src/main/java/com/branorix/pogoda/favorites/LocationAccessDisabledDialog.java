/*
 * Non-cancelable prompt asking the user to turn on location, with buttons to open system settings
 * or skip. While visible it listens to the GPS and network providers. As soon as one is enabled,
 * or if location is already on when the dialog resumes, it stores location services as on in
 * preferences and dismisses itself. Listening starts in onResume and is removed in onPause, so it
 * runs only while the dialog is in the foreground.
 */
package com.branorix.pogoda.favorites;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;

import com.branorix.pogoda.PogodaPreferences;
import com.branorix.pogoda.utils.Utils;

import pl.privozo.pogoda.R;

/**
 * Dialog use to show prompt requiring location access only if it is disabled.
 */
public class LocationAccessDisabledDialog extends LocationAccessDialogFragment {
    private LocationManager mLocationManager;
    private PogodaPreferences mPreferences;

    /**
     * Only provider enabling matters; the other callbacks are ignored.
     */
    private LocationListener mLocationListener = new LocationListener() {
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        public void onProviderEnabled(String provider) {
            LocationAccessDisabledDialog.this.onProviderEnabled();
        }

        public void onProviderDisabled(String provider) {
        }

        public void onLocationChanged(Location location) {
        }
    };

    /**
     * Default Constructor.
     */
    public LocationAccessDisabledDialog() {
        // Back presses and outside taps cannot close it; the user must pick a button or enable
        // location.
        setCancelable(false);
    }

    /* (non-Javadoc)
     * @see android.support.v4.app.DialogFragment#onActivityCreated(android.os.Bundle)
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Set here so that onResume and onPause, which come later in the lifecycle, can use them.
        mLocationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        mPreferences = new PogodaPreferences(getActivity());
    }

    /* (non-Javadoc)
     * @see android.support.v4.app.DialogFragment#onResume()
     */
    @Override
    public void onResume() {
        super.onResume();

        // Covers the user returning from settings with location now on.
        if (Utils.systemLocationSettingsEnabled(getActivity())) {
            onProviderEnabled();
        } else {
            try {
                // Zero minimum time and distance; the listener is used only to hear that a
                // provider turned on.
                mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, mLocationListener);
            } catch (IllegalArgumentException e) {
                // here we just don't care, because this error will occur when
                // provider
                // doesn't exists on device.
            }
            try {
                mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
                        0, 0, mLocationListener);
            } catch (IllegalArgumentException e) {
                // here we just don't care, because this error will occur when
                // provider
                // doesn't exists on device.
            }

            // Replaces the positive button's click handler once the dialog exists, so opening
            // settings does not close the dialog as the builder's handler would. The button can
            // only be fetched after the dialog is created, so this is done here rather than in
            // onCreateDialog.
            AlertDialog alertDialog = (AlertDialog) getDialog();
            if (null != alertDialog) {
                Button btn = alertDialog.getButton(Dialog.BUTTON_POSITIVE);
                btn.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivity(intent);
                    }
                });
            }
        }
    }

    /* (non-Javadoc)
     * @see android.support.v4.app.DialogFragment#onPause()
     */
    @Override
    public void onPause() {
        super.onPause();
        // Stops provider callbacks while the dialog is hidden; this also runs after
        // onProviderEnabled has already removed them.
        mLocationManager.removeUpdates(mLocationListener);
    }

    private void onProviderEnabled() {
        // Unregisters first so that a second provider turning on does not repeat this.
        mLocationManager.removeUpdates(mLocationListener);
        mPreferences.setLocationServices(true);
        // Dismissal goes through the base class, which posts the dismissed event.
        dismiss();
    }

    /* (non-Javadoc)
     * @see android.support.v4.app.DialogFragment#onCreateDialog(android.os.Bundle)
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.gps_disabled_confirm_dialog_message);
        builder.setTitle(R.string.gps_localization_dialog_title);
        // The empty handler only creates the button; its real action is set in onResume.
        builder.setPositiveButton(R.string.system_settings, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,
                                int which) {
            }
        });
        // Skip closes the dialog through the default button behavior without changing preferences.
        builder.setNegativeButton(R.string.skip, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,
                                int which) {
            }
        });
        return builder.create();
    }
}
