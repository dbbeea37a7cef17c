/*
 * On any broadcast it receives, registers a pending broadcast with the custom location-changed
 * action for network-provider location updates, at most every 3 ms with no minimum distance. It
 * then schedules the weather widget's periodic updates through WeatherWidgetAlarmReceiver.
 */
package com.branorix.pogoda.boot;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;

import com.branorix.pogoda.widget.WeatherWidgetAlarmReceiver;

public class BootReceiver extends BroadcastReceiver {

    private final static String TAG = BootReceiver.class.getName();

    @Override
    public void onReceive(Context context, Intent intent) {

        Intent i = new Intent("com.branorix.pogoda.LOCATION_CHANGED");
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, i, 0);
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 3L, 0.0F, pendingIntent);
        WeatherWidgetAlarmReceiver.scheduleUpdates(context);
    }
}
