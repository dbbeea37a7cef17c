/*
 * Shared base for the small and large home-screen widgets, where subclasses only supply the
 * WeatherWidgetType that keys stored per-widget data. Updates and enabling start
 * WeatherWidgetUpdaterService. A refresh click starts that service for one widget and then starts
 * BackendService to fetch data. Deleting widgets removes their stored data.
 */
package com.branorix.pogoda.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

import com.branorix.pogoda.PogodaPreferences;
import com.branorix.pogoda.server.BackendService;

public abstract class WeatherWidgetProvider extends AppWidgetProvider {

    public static final String EXTRA_WIDGET_ID = "extra_widget_id";
    /**
     * Custom action that a refresh click intent must carry to reach callOnRefreshWidget.
     */
    public static final String ACTION_UPDATE_CLICK = "com.branorix.pogoda.widget.action.UPDATE_CLICK";
    private static final String TAG = WeatherWidgetProvider.class.getSimpleName();

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        PogodaPreferences preferences = new PogodaPreferences(context);
        for (int id : appWidgetIds) {
            // Removes data under this subclass's type, since small and large widgets are stored
            // under separate types.
            preferences.removeWidgetData(getWidgetType(), id);
        }
        super.onDeleted(context, appWidgetIds);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Called first so the standard widget broadcasts reach onUpdate, onDeleted and onEnabled
        // before the custom action is checked.
        super.onReceive(context, intent);

        if (ACTION_UPDATE_CLICK.equals(intent.getAction())) {
            // A missing extra gives -1, which is passed on unchanged.
            int widgetId = intent.getIntExtra(EXTRA_WIDGET_ID, -1);
            callOnRefreshWidget(context, widgetId);
        }
    }

    private void callOnRefreshWidget(Context context, int widgetId) {
        // Starts the updater for this widget's type and id first, then starts the backend fetch.
        context.startService(WeatherWidgetUpdaterService.buildWeatherWidgetUpdaterServiceIntent(context, getWidgetType(), widgetId));
        Intent backendIntent = new Intent(context, BackendService.class);
        backendIntent.setAction(BackendService.ACTION_FETCH_WEATHER_DATA_AND_UPDATE_WIDGETS);
        context.startService(backendIntent);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // The given widget ids are not passed on, and the service is started with a bare intent.
        Intent intent = new Intent(context, WeatherWidgetUpdaterService.class);
        context.startService(intent);
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        Intent intent = new Intent(context, WeatherWidgetUpdaterService.class);
        context.startService(intent);
    }

    protected abstract WeatherWidgetType getWidgetType();

}
