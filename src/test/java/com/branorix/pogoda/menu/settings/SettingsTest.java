/*
 * Starts MainActivity, opens the settings menu item and clicks the location and notifications
 * check boxes, reading PogodaPreferences after each click and watching the counts that Host.hits
 * reports. Between clicks the device's location providers are switched through Robolectric's
 * ShadowLocationManager, so the same box meets both provider states.
 */
package com.branorix.pogoda.menu.settings;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.LocationManager;
import android.widget.CheckBox;

import com.branorix.pogoda.Host;
import com.branorix.pogoda.MainActivity;
import com.branorix.pogoda.PogodaPreferences;
import com.branorix.pogoda.StartAppTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLocationManager;

import pl.privozo.pogoda.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsTest {

    @After
    public void stopServer() throws Exception {
        Host.stopServer();
    }

    /**
     * The location box turns the app's location off, and on again only while the device's is on
     * (then the weather is fetched); the notifications box turns the warnings off at the server.
     */
    @Test
    public void boxesTurnLocationAndNotificationsOffAndOn() throws Exception {
        MainActivity main = StartAppTest.start(null);
        StartAppTest.openMenuItem(main, 2); // "Ustawienia"
        PogodaPreferences prefs = new PogodaPreferences(main);
        CheckBox location = (CheckBox) main.findViewById(R.id.settings_location_service);
        assertTrue(location.isChecked());

        // The first click turns the box from checked to off, and the setting is stored without
        // running the looper.
        location.performClick();
        assertFalse(prefs.getLocationServices());

        ShadowLocationManager device = shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE));
        device.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        device.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        // With both providers off, turning the box on is refused: it stays unchecked, the setting
        // stays false, and a dialog tagged gps_dialog_tag appears in SettingFragment's child
        // fragment manager.
        location.performClick();
        Host.run(100);
        assertFalse(location.isChecked());
        assertFalse(prefs.getLocationServices());
        SettingFragment settings = (SettingFragment) main.getSupportFragmentManager().findFragmentById(R.id.secondary_content);
        assertNotNull(settings.getChildFragmentManager().findFragmentByTag("gps_dialog_tag"));

        device.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Baseline count, so the wait below sees only requests made after the click.
        int weather = Host.hits("getWeatherData");
        // GPS alone being on is enough for this click to turn the setting on.
        location.performClick();
        assertTrue(prefs.getLocationServices());
        assertTrue(Host.runUntil(5000, () -> Host.hits("getWeatherData") > weather));

        CheckBox notifications = (CheckBox) main.findViewById(R.id.settings_difficult_weather_conditions);
        int push = Host.hits("savePushConfiguration");
        notifications.performClick();
        // The preference changes at once, while the server call comes later and is awaited for up
        // to 5 s.
        assertFalse(prefs.getNotificationDifficultConditions());
        assertTrue(Host.runUntil(5000, () -> Host.hits("savePushConfiguration") > push));
    }
}
