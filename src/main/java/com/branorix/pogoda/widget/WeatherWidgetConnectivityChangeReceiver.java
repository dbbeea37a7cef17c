/*
 * On a connectivity broadcast, starts the same backend widget refresh as the alarm. This happens
 * only when a network is connected and at least one small or large widget's last fetch is older
 * than the update interval. Widget ids and preferences are read again on each broadcast, so no
 * state is kept between broadcasts.
 */
package com.branorix.pogoda.widget;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.branorix.pogoda.PogodaPreferences;
import com.branorix.pogoda.server.BackendService;
import com.branorix.pogoda.utils.Utils;

import java.util.Date;

public class WeatherWidgetConnectivityChangeReceiver extends BroadcastReceiver {

    private static final String TAG = WeatherWidgetConnectivityChangeReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        // Computed before the debug toast, which is shown whether or not an update follows.
        boolean shouldUpdateWidgets = widgetsUpdateNeeded(context);
        Utils.showToastDebugMessage(context, "Connectivity changed internet ? " + isNetworkAvailable(context));
        if (shouldUpdateWidgets && isNetworkAvailable(context)) {
            WeatherWidgetWakeLockManager.INSTANCE.acquireWakeLock(context);
            Intent backendIntent = new Intent(context, BackendService.class);
            backendIntent.setAction(BackendService.ACTION_FETCH_WEATHER_DATA_AND_UPDATE_WIDGETS);
            context.startService(backendIntent);
        }
    }

    private boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // No active network gives null, which counts as unavailable.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    private boolean widgetsUpdateNeeded(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] smallWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, WeatherWidgetSmallProvider.class));
        int[] largeWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, WeatherWidgetLargeProvider.class));

        // Short-circuits, so large widgets are checked only when no small widget needs an update.
        return widgetsUpdateNeeded(context, WeatherWidgetType.SMALL, smallWidgetIds)
                || widgetsUpdateNeeded(context, WeatherWidgetType.LARGE, largeWidgetIds);
    }

    /**
     * Returns true at the first widget whose last fetch is strictly older than the interval, and
     * false for an empty id array. With a 30-minute interval, a fetch 31 minutes ago returns true
     * and one exactly 30 minutes ago does not.
     */
    private boolean widgetsUpdateNeeded(Context context, WeatherWidgetType type, int[] widgetIds) {
        PogodaPreferences preferences = new PogodaPreferences(context);
        long interval = preferences.getWidgetUpdateIntervalMillis();
        Date now = new Date();
        for (int id : widgetIds) {
            Date lastUpdate = preferences.getWidgetDataFetchDate(type, id);
            if (now.getTime() - lastUpdate.getTime() > interval) {
                return true;
            }
        }
        return false;
    }

}
