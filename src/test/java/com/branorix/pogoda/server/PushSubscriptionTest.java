/*
 * Drives a launched MainActivity through push subscription. Subscribing with no registration id
 * must fail without sending anything to the server. Then a location is fed in so the app
 * subscribes the device for its region. Last, notifications are turned off in the settings, and
 * the test waits for the server's entry for this device to become empty. Host supplies the run
 * clock, the location and the per-request hit counters that the steps share, and the server's
 * subscription listing is read back as one raw string.
 */
package com.branorix.pogoda.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;

import com.branorix.pogoda.Host;
import com.branorix.pogoda.MainActivity;
import com.branorix.pogoda.PogodaPreferences;
import com.branorix.pogoda.StartAppTest;
import com.branorix.pogoda.server.exceptions.SubscriptionFailed;
import com.branorix.pogoda.server.operations.OpChangeNotificationsSubscriptionStatus;
import com.branorix.pogoda.utils.DeviceUuidFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import pl.privozo.pogoda.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PushSubscriptionTest {

    /**
     * Without a GCM id no push configuration is sent; the fix the registration asks for subscribes
     * the device for its region; the settings' notifications box, switched off, unsubscribes it.
     */
    @Test
    public void fixSubscribesForTheRegionAndTheSwitchUnsubscribes() throws Exception {
        final MainActivity main = StartAppTest.launch(null, true);
        final PogodaPreferences prefs = new PogodaPreferences(main);
        // The subscription listing keys its entries by this device id, so the test must build the
        // same id to find this device's entry.
        String udid = new DeviceUuidFactory(main).getDeviceUuid().toString();
        // This is a baseline count, so the check below fails only if this test sends a
        // savePushConfiguration request, whatever earlier requests happened.
        int saves = Host.hits("savePushConfiguration");
        // the registration comes 1 s after the start
        assertThrows(SubscriptionFailed.class, () -> new OpChangeNotificationsSubscriptionStatus()
                .performRequest(main, null, null));
        assertEquals(saves, Host.hits("savePushConfiguration"));

        Host.run(1000);
        Host.setLocation(50.06, 19.94);
        // Waits up to 5000 ms for the preferences to hold a subscription produced by the location
        // just set.
        assertTrue(Host.runUntil(5000, () -> prefs.getSubscription() != null));
        assertEquals("małopolskie", prefs.getSubscription().getRegion());
        // The whole listing is passed as the failure message, so a missing entry shows what the
        // server does hold; an entry maps the device id to "Pogoda/" followed by the region.
        assertTrue(subscriptions(), subscriptions().contains("\"" + udid + "\":\"Pogoda/małopolskie\""));

        main.findViewById(R.id.actionbar_left_icon).performClick(); // leaves the favourites
        Host.run(500);
        StartAppTest.openMenuItem(main, 2); // settings
        ((CheckBox) main.findViewById(R.id.settings_difficult_weather_conditions)).performClick();
        // Unsubscribing is checked on the server first, as the device id mapped to an empty
        // string, and then locally as a cleared subscription.
        assertTrue(Host.runUntil(5000, () -> subscriptions().contains("\"" + udid + "\":\"\"")));
        assertNull(prefs.getSubscription());
    }

    /**
     * Returns the server's subscriptions for all devices as one JSON-style string, which callers
     * search with contains instead of parsing.
     */
    private static String subscriptions() throws Exception {
        return Host.get("/stand-in/subscriptions");
    }
}
