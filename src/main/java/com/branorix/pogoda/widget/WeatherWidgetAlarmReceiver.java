/*
 * Runs a repeating wake-up alarm at the widget update interval stored in preferences. When the
 * alarm fires, a wake lock is taken and BackendService is started to fetch weather data and update
 * widgets. scheduleUpdates cancels the earlier alarm first, so calling it again restarts the
 * schedule with the current interval.
 */
package com.branorix.pogoda.widget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.branorix.pogoda.PogodaPreferences;
import com.branorix.pogoda.server.BackendService;

public class WeatherWidgetAlarmReceiver extends BroadcastReceiver {

    private static final String TAG = WeatherWidgetAlarmReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        // Taken before the service starts so the device does not sleep in between.
        WeatherWidgetWakeLockManager.INSTANCE.acquireWakeLock(context);
        Intent backendIntent = new Intent(context, BackendService.class);
        backendIntent.setAction(BackendService.ACTION_FETCH_WEATHER_DATA_AND_UPDATE_WIDGETS);
        context.startService(backendIntent);
    }

    public static void scheduleUpdates(Context context) {
        PogodaPreferences preferences = new PogodaPreferences(context);

        // A fixed request code with the same intent yields a matching PendingIntent, which lets
        // cancel remove the alarm set on an earlier call.
        final int weatherWidgetAlarmReceiverRequestCode = 21687276;
        Intent alarmIntent = new Intent(context, WeatherWidgetAlarmReceiver.class);
        PendingIntent pendingAlarmIntent = PendingIntent.getBroadcast(context, weatherWidgetAlarmReceiverRequestCode,
                alarmIntent, 0);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingAlarmIntent);
        // The first alarm fires one interval from now, then repeats every interval; with 30
        // minutes it fires at now+30min, now+60min and so on. RTC_WAKEUP wakes the device.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()
                + preferences.getWidgetUpdateIntervalMillis(),
                preferences.getWidgetUpdateIntervalMillis(), pendingAlarmIntent);
    }

}
