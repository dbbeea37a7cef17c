/*
 * Shows two checkboxes, one for location services and one for difficult-weather notifications, and
 * keeps them in step with PogodaPreferences. Stored values are loaded into the boxes on every
 * resume, and user changes are written back, with the notification change also posted through
 * MessageBus. Turning location on is refused, and a dialog shown instead, while system location
 * access is off. onCreateView must run before onResume, because it creates the preferences object
 * and finds both checkboxes that restoreSettings uses.
 */
package com.branorix.pogoda.menu.settings;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.branorix.pogoda.PogodaPreferences;
import com.branorix.pogoda.favorites.LocationAccessDialogFactory;
import com.branorix.pogoda.messagebus.MessageBus;
import com.branorix.pogoda.messagebus.MessageBusFragment;
import com.branorix.pogoda.utils.Utils;

import pl.privozo.pogoda.R;

public class SettingFragment extends MessageBusFragment {

    private static final String TAG = SettingFragment.class.getSimpleName();

    private PogodaPreferences mPrefs;

    private View mView;

    private CheckBox mLocalizationCheck;

    private CheckBox mNotificationsCheck;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the root's layout parameters are not resolved against
        // container.
        mView = inflater.inflate(R.layout.settings_fragment, null);
        mPrefs = new PogodaPreferences(getActivity());
        mLocalizationCheck = (CheckBox) mView.findViewById(R.id.settings_location_service);
        mNotificationsCheck = (CheckBox) mView.findViewById(R.id.settings_difficult_weather_conditions);
        // A click listener rather than a checked-change listener, so it runs only on user taps;
        // the setChecked calls in restoreSettings and onLocationServicesSettingsChanged never
        // reach it and write nothing.
        mLocalizationCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final boolean isChecked = mLocalizationCheck.isChecked();
                // Enabling requires system location access; otherwise ask the user to turn it on
                if (isChecked && !Utils.systemLocationSettingsEnabled(getActivity())) {
                    // Reverts the tap so the box shows off while the dialog is up; the stored
                    // preference is left unchanged.
                    mLocalizationCheck.setChecked(false);
                    DialogFragment dialog = LocationAccessDialogFactory.createDisabledLocationAccessDialog();
                    dialog.show(getChildFragmentManager(), "gps_dialog_tag");
                } else {
                    onLocationSettingChanged(isChecked);
                }
            }
        });

        // A checked-change listener also fires on setChecked when the value differs, so
        // restoreSettings turning this box on stores the same value again and posts
        // notificationsSettingsChanged.
        mNotificationsCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                onNotificationSettingChanged(isChecked);
            }
        });

        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on each resume, so values changed while the screen was away are shown when it
        // returns.
        restoreSettings();
    }

    protected void restoreSettings() {
        boolean locationServices = mPrefs.getLocationServices();
        boolean notifDiffCond = mPrefs.getNotificationDifficultConditions();

        mLocalizationCheck.setChecked(locationServices);
        mNotificationsCheck.setChecked(notifDiffCond);
    }

    @Override
    public void onLocationServicesSettingsChanged(boolean enabled) {
        // Mirrors the bus event in the checkbox only, without writing the preference.
        mLocalizationCheck.setChecked(enabled);
    }

    protected void onLocationSettingChanged(boolean isChecked) {
        mPrefs.setLocationServices(isChecked);
    }

    protected void onNotificationSettingChanged(boolean isChecked) {
        mPrefs.setNotificationDifficultConditions(isChecked);
        MessageBus.INSTANCE.notificationsSettingsChanged(isChecked);
    }
}
