/*
 * Sends a GCM receive broadcast to the app's own package under Robolectric, idles the main looper
 * so the receiver runs, and checks the small icon of the first notification posted.
 */
package com.branorix.pogoda.pushnotifications;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pl.privozo.pogoda.R;

@RunWith(RobolectricTestRunner.class)
public class GcmMessageTest {

    /** A GCM message reaches the app's receiver and is notified with the icon it names for API 21+. */
    @Test
    public void messageIsNotifiedWithTheLightIcon() {
        Application app = RuntimeEnvironment.getApplication();
        // Setting the package limits delivery to this app's receivers, the category carries the
        // package name, and the title extra gives the message its content.
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE")
                .addCategory(app.getPackageName()).setPackage(app.getPackageName()).putExtra("title", "Burze"));
        shadowOf(Looper.getMainLooper()).idle();

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // If no notification was posted, get(0) throws and the test fails.
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals(R.drawable.notification_light, notification.getSmallIcon().getResId());
    }
}
