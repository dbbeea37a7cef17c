/*
 * Sends the boot broadcast to the app and reads Robolectric's AlarmManager shadow to check the
 * repeating alarm the receiver sets: how many alarms there are, their interval, their first
 * trigger and their target.
 */
package com.branorix.pogoda.boot;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.branorix.pogoda.PogodaPreferences;
import com.branorix.pogoda.widget.WeatherWidgetAlarmReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class BootReceiverTest {

    /**
     * One hour in milliseconds, 3,600,000, so 3 * HOUR is 10,800,000 ms.
     */
    private static final long HOUR = 60 * 60 * 1000L;

    /** Alarms do not outlive a reboot: the boot broadcast sets the widgets' one again, at the chosen rate. */
    @Test
    public void bootSchedulesTheWidgetAlarmAgain() {
        Application app = RuntimeEnvironment.getApplication();
        new PogodaPreferences(app).setWidgetUpdateIntervalMillis(3 * HOUR);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // The broadcast is delivered on the main looper, so it reaches the receiver only when the
        // looper idles.
        shadowOf(Looper.getMainLooper()).idle();

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(3 * HOUR, alarm.getIntervalMs());
        // The first trigger is expected one interval after now. The 60,000 ms tolerance allows for
        // the time that passes between scheduling the alarm and this check.
        assertEquals(System.currentTimeMillis() + 3 * HOUR, alarm.getTriggerAtMs(), 60000);

        // The alarm's PendingIntent keeps the intent it was made from, and that intent names the
        // widget alarm receiver.
        assertEquals(WeatherWidgetAlarmReceiver.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    }
}
