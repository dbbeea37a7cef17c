/*
 * Redraws the home-screen weather widgets of both sizes from data held in content providers, with
 * each request handled on the IntentService worker thread. onHandleIntent loads every period and
 * place once and indexes them by location id. It then either redraws one widget in its refreshing
 * state or redraws every small and large widget. updateWidget draws a WidgetView off screen, turns
 * it into a bitmap with rounded corners, and puts it into RemoteViews with tap handlers for
 * opening the app and for refreshing. The shared wake lock in WeatherWidgetWakeLockManager is
 * released at the end of every intent, including when no widgets exist.
 */
package com.branorix.pogoda.widget;

import android.app.IntentService;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.RemoteViews;

import com.google.common.base.Objects;
import com.branorix.pogoda.MainActivity;
import com.branorix.pogoda.PogodaPreferences;
import com.branorix.pogoda.db.DataSetter;
import com.branorix.pogoda.db.PeriodsContract;
import com.branorix.pogoda.db.WeatherContentProvider;
import com.branorix.pogoda.model.Period;
import com.branorix.pogoda.model.PeriodName;
import com.branorix.pogoda.model.Place;
import com.branorix.pogoda.model.WeatherData;
import com.branorix.pogoda.utils.DateProvider;
import com.branorix.pogoda.utils.Format;
import com.branorix.pogoda.utils.ResProvider;
import com.branorix.pogoda.widget.views.WidgetHelper;
import com.branorix.pogoda.widget.views.WidgetRemoteViewsFactory;
import com.branorix.pogoda.widget.views.WidgetView;
import com.branorix.pogoda.widget.views.WidgetViewFactory;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pl.privozo.pogoda.R;

public class WeatherWidgetUpdaterService extends IntentService {

    private static final String EXTRA_WIDGET_TYPE = "extra_widget_type";
    private static final String EXTRA_WIDGET_ID = "extra_widget_id";
    /**
     * An intent with this action redraws only the widget named in its extras, showing the progress
     * spinner; any other action, or none, redraws every widget.
     */
    public static final String ACTION_SINGLE_WIDGET_REFRESHING = "action_widget_refreshing";
    private static final String TAG = WeatherWidgetUpdaterService.class.getSimpleName();

    /**
     * Created in onCreate, so it is ready before any intent is handled; it maps a widget type and
     * widget id to a location id.
     */
    PogodaPreferences mPreferences;

    /**
     * The type goes in as a Serializable extra and is read back with getSerializableExtra in
     * onHandleIntent.
     */
    public static Intent buildWeatherWidgetUpdaterServiceIntent(Context context, WeatherWidgetType type, int refreshingWidgetId) {
        Intent intent = new Intent(context, WeatherWidgetUpdaterService.class);
        intent.setAction(ACTION_SINGLE_WIDGET_REFRESHING);
        intent.putExtra(EXTRA_WIDGET_TYPE, type);
        intent.putExtra(EXTRA_WIDGET_ID, refreshingWidgetId);
        return intent;
    }

    public WeatherWidgetUpdaterService(String name) {
        super(name);
    }

    /**
     * The system creates the service through this no-argument constructor; the name is used for
     * the worker thread.
     */
    public WeatherWidgetUpdaterService() {
        super(WeatherWidgetUpdaterService.class.getSimpleName());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mPreferences = new PogodaPreferences(this);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // With no widgets placed there is nothing to draw, but the shared wake lock must still be
        // released.
        if (getWidgetCount() == 0) {
            WeatherWidgetWakeLockManager.INSTANCE.releaseWakeLock();
            return;
        }

        // Periods and places for all locations are read in one pass, so each widget later costs
        // only a map lookup.
        Cursor periodsCursor = getContentResolver().query(PeriodsContract.URI, null, null, null, null);
        Cursor placesCursor = getContentResolver().query(WeatherContentProvider.URI_FAVORITES_AND_CURRENT_LOCATION, null, null, null, null);

        try {
            List<Period> periods = DataSetter.cursor2Periods(periodsCursor);
            List<Place> places = DataSetter.cursor2Places(placesCursor);

            // Both maps are keyed by location id; if two rows share an id, the later row replaces
            // the earlier one.
            Map<Long, WeatherData> weatherData = new HashMap<>();
            Map<Long, Place> locationData = new HashMap<>();

            // Each Period row holds the nested period list for one location; wrapping it in
            // WeatherData lets getDaily and getHourly search it by date.
            for (Period p : periods) {
                WeatherData wd = new WeatherData();
                wd.setPeriods(p.getPeriods());
                weatherData.put(p.getLocationId(), wd);
            }

            for (Place p : places) {
                locationData.put(p.getId(), p);
            }

            // Objects.equal accepts a null action, which falls through to the full update.
            if (Objects.equal(intent.getAction(), ACTION_SINGLE_WIDGET_REFRESHING)) {
                updateRefreshingWidget(weatherData, locationData,
                        (WeatherWidgetType) intent.getSerializableExtra(EXTRA_WIDGET_TYPE),
                        intent.getIntExtra(EXTRA_WIDGET_ID, -1));
            } else {
                updateWidgets(weatherData, locationData, WeatherWidgetType.SMALL);
                updateWidgets(weatherData, locationData, WeatherWidgetType.LARGE);
            }
        } finally {
            periodsCursor.close();
            placesCursor.close();
            WeatherWidgetWakeLockManager.INSTANCE.releaseWakeLock();
        }
    }

    /**
     * Sums the widget ids of both providers; zero means no widget of either size is on the home
     * screen.
     */
    private int getWidgetCount() {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
        int[] smallWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(this, WeatherWidgetSmallProvider.class));
        int[] largeWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(this, WeatherWidgetLargeProvider.class));
        return smallWidgetIds.length + largeWidgetIds.length;
    }

    private Class getWidgetProviderClass(WeatherWidgetType type) {
        // Any type other than SMALL maps to the large provider.
        return type == WeatherWidgetType.SMALL ? WeatherWidgetSmallProvider.class : WeatherWidgetLargeProvider.class;
    }

    private void updateWidgets(Map<Long, WeatherData> weatherData, Map<Long, Place> locationData, WeatherWidgetType type) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
        int[] widgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(this, getWidgetProviderClass(type)));
        for (int widgetId : widgetIds) {
            // If the stored location is no longer among the favorites or the current location,
            // widgetPlace is null and the widget is drawn with no weather data.
            Place widgetPlace = locationData.get(mPreferences.getWidgetLocationId(type, widgetId));
            updateWidget(
                    appWidgetManager, widgetId,
                    widgetPlace != null ? weatherData.get(widgetPlace.getId()) : null,
                    widgetPlace, type, false);
        }
    }

    /**
     * Uses the same lookup as updateWidgets but for one widget, passing refreshing as true so the
     * spinner replaces the refresh button.
     */
    private void updateRefreshingWidget(Map<Long, WeatherData> weatherData, Map<Long, Place> locationData, WeatherWidgetType type, int widgetId) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
        Place widgetPlace = locationData.get(mPreferences.getWidgetLocationId(type, widgetId));
        updateWidget(
                appWidgetManager, widgetId,
                widgetPlace != null ? weatherData.get(widgetPlace.getId()) : null,
                widgetPlace, type, true);
    }

    private void updateWidget(AppWidgetManager appWidgetManager, int widgetId,
                              WeatherData weatherData, Place widgetPlace, WeatherWidgetType type, boolean refreshing) {

        WidgetView widgetView = WidgetViewFactory.createWidgetView(type, this);
        RemoteViews remoteViews = WidgetRemoteViewsFactory.createRemoteViews(type, this);

        DateProvider dateProvider = new DateProvider();
        boolean dataAvailable = false;
        // Data counts as available only when today's daily period exists; weatherData is non-null
        // only when widgetPlace was found, so widgetPlace can be used here.
        if (weatherData != null) {
            Period daily = weatherData.getDaily(dateProvider.getFormattedPeriodDate());
            if (daily != null) {
                // The hourly period for the current part of the day is picked from today's sunrise
                // and sunset times; it may be null, and fillWidgetView then falls back to the
                // daily period.
                Period hourly = weatherData.getHourly(dateProvider.getFormattedPeriodDate(),
                        PeriodName.fromCurrentTime(widgetPlace.getCountry(), daily.getSunriseTime(), daily.getSunsetTime()));
                fillWidgetView(widgetView, daily, hourly, widgetPlace);
                dataAvailable = true;
            }
        }

        widgetView.setWeatherDataAvailable(dataAvailable);
        // RemoteViews can only show a small set of framework views, so the custom WidgetView is
        // drawn into a bitmap and shown as an image.
        Bitmap widgetBitmap = WidgetHelper.roundCorners(WidgetHelper.loadBitmapFromView(widgetView), this);

        // Exactly one of the spinner and the refresh button is visible at a time.
        if (refreshing) {
            remoteViews.setViewVisibility(R.id.widget_progress, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.widget_refresh, View.INVISIBLE);
        } else {
            remoteViews.setViewVisibility(R.id.widget_progress, View.INVISIBLE);
            remoteViews.setViewVisibility(R.id.widget_refresh, View.VISIBLE);
        }

        showWeatherOnClick(remoteViews, widgetPlace, widgetId);
        updateOnClick(remoteViews, type, widgetId);

        remoteViews.setImageViewBitmap(R.id.widget_placeholder, widgetBitmap);
        appWidgetManager.updateAppWidget(widgetId, remoteViews);
    }

    /**
     * The refresh button sends ACTION_UPDATE_CLICK to the provider for this widget's size. Using
     * widgetId as the request code keeps a separate PendingIntent per widget, because intents that
     * differ only in extras would otherwise share one PendingIntent and FLAG_UPDATE_CURRENT would
     * overwrite its widget id.
     */
    private void updateOnClick(RemoteViews remoteViews, WeatherWidgetType type, int widgetId) {
        Intent refreshIntent = new Intent(this, getWidgetProviderClass(type));
        refreshIntent.setAction(WeatherWidgetProvider.ACTION_UPDATE_CLICK);
        refreshIntent.putExtra(WeatherWidgetProvider.EXTRA_WIDGET_ID, widgetId);
        PendingIntent refreshPendingIntent = PendingIntent.getBroadcast(this, widgetId, refreshIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.widget_refresh, refreshPendingIntent);
    }

    private void showWeatherOnClick(RemoteViews remoteViews, Place widgetPlace, int widgetId) {
        // The place counts as missing when it was not found or is no longer in the user's city
        // list.
        boolean placeMissing = widgetPlace == null || !mPreferences.getUserCities().contains(widgetPlace.getId());

        Intent showWeather = new Intent(this, MainActivity.class);
        if (!placeMissing) {
            showWeather.putExtra(MainActivity.EXTRA_LOCATION_ID, widgetPlace.getId());
        }
        PendingIntent pIntent = PendingIntent.getActivity(this, widgetId, showWeather, PendingIntent.FLAG_UPDATE_CURRENT);
        // A cancelled PendingIntent can no longer be sent, so tapping the image of a widget
        // without a valid place does not open the app.
        if (placeMissing) {
            pIntent.cancel();
        }
        remoteViews.setOnClickPendingIntent(R.id.widget_placeholder, pIntent);
    }

    /**
     * The current temperature, background and status come from the hourly period when there is
     * one, otherwise from the daily period. The max and min always come from the daily period.
     * Values are cut by intValue, so 21.7 shows as 21 and -3.9 as -3.
     */
    private void fillWidgetView(WidgetView widgetView, Period daily, Period hourly, Place place) {
        Period actualPeriod = hourly != null ? hourly : daily;

        Format format = new Format(this);
        widgetView.setTemperature(format.temperature(actualPeriod.getTempMax().intValue()));
        widgetView.setMaxTemperature(format.temperature(daily.getTempMax().intValue()));
        widgetView.setMinTemperature(format.temperature(daily.getTempMin().intValue()));
        widgetView.setCityName(place.getCity());

        widgetView.setWidgetBackground(ResProvider.getBgId(
                actualPeriod.getTempMax().intValue(),
                actualPeriod.isRaining(),
                actualPeriod.isSnowing(),
                actualPeriod.isNightTime()));

        widgetView.setStatus(actualPeriod.getStatus());
        widgetView.setStatusIcon(
                ResProvider.big(actualPeriod.getStatus(), actualPeriod.isNightTime()));
    }
}
