package com.branorix.pogoda.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.branorix.pogoda.Host;
import com.branorix.pogoda.MainActivity;
import com.branorix.pogoda.PogodaPreferences;
import com.branorix.pogoda.StartAppTest;
import com.branorix.pogoda.server.BackendService;
import com.branorix.pogoda.widget.picker.WeatherWidgetSmallConfigureActivity;
import com.branorix.views.AutoAdjustTextViewSwitcher;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPowerManager;

import java.util.Date;

import pl.privozo.pogoda.R;

/**
 * A configured small widget of Warszawa: its refresh button, the alarm and the network coming back
 * with stale data fetch the weather again and redraw it on one line; a tap opens the city, also
 * in the running app; deleting it clears its place.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = Widgets.Drawn.class, instrumentedPackages = "com.branorix.pogoda.widget.views")
public class WeatherWidgetTest {

    private static final long HOUR = 60 * 60 * 1000L;

    private Application mApp;
    private PogodaPreferences mPrefs;
    private int mId;
    private int mFetches;
    private Date mFetched;

    @Before
    public void addWidget() throws Exception {
        Host.startServer();
        Host.bind(BackendService.class);
        mApp = RuntimeEnvironment.getApplication();
        mPrefs = new PogodaPreferences(mApp);
        mPrefs.addFavoriteCity(9106L);
        mId = Widgets.add(WeatherWidgetSmallProvider.class, WeatherWidgetSmallConfigureActivity.class, 1);
        // the fetch the configuration started is in, drawn and on the home screen
        assertTrue(Host.runUntil(20000, () -> mPrefs.getWidgetDataFetchDate(WeatherWidgetType.SMALL, mId).getTime() > 0
                && redrawnSinceFetch() && Widgets.view(mId) != null));
    }

    @Test
    public void refreshButtonShowsTheSpinnerFetchesAndRedraws() throws Exception {
        mark();
        Widgets.view(mId).findViewById(R.id.widget_refresh).performClick();
        shadowOf(Looper.getMainLooper()).idle(); // the click's broadcast reaches the provider
        Host.runStartedServices(); // the provider's: this widget's redraw and the fetch
        // the spinner stands in for the button until the fetch is done
        assertTrue(Host.await(5000, () -> visible(R.id.widget_progress)));
        assertFalse(visible(R.id.widget_refresh));

        assertRedrawnWithFreshData();
        assertTrue(Host.runUntil(10000, () -> visible(R.id.widget_refresh) && !visible(R.id.widget_progress)));
    }

    @Test
    public void alarmFetchesAndRedraws() throws Exception {
        mark();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) mApp.getSystemService(Context.ALARM_SERVICE));
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();
        // the device stays awake until the widgets are redrawn
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());

        assertRedrawnWithFreshData();
        assertTrue(Host.runUntil(10000, () -> !ShadowPowerManager.getLatestWakeLock().isHeld()));
    }

    @Test
    public void networkBackWithStaleDataFetchesAndRedraws() throws Exception {
        mark();
        ConnectivityManager connectivity = (ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE);
        // fetched within the hour: nothing to do
        assertNull(startedOnNetworkChange());

        // an hour and more ago, but offline: nothing to do
        mFetched = new Date(System.currentTimeMillis() - HOUR - 60000);
        mPrefs.setWidgetDataFetchedDate(WeatherWidgetType.SMALL, mId, mFetched);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertNull(startedOnNetworkChange());

        shadowOf(connectivity).setActiveNetworkInfo(online);
        assertEquals(BackendService.ACTION_FETCH_WEATHER_DATA_AND_UPDATE_WIDGETS, startedOnNetworkChange().getAction());
        assertRedrawnWithFreshData();
    }

    @Test
    public void tapOpensTheWeatherOfItsCity() throws Exception {
        // another city comes first in the app
        mPrefs.addFavoriteCity(9107L);
        mPrefs.moveFavorite(1, 0);
        Widgets.view(mId).findViewById(R.id.widget_placeholder).performClick();
        Intent open = shadowOf(mApp).getNextStartedActivity();
        final MainActivity main = Robolectric.buildActivity(MainActivity.class, open).setup().get();

        // its page, with the weather the opened screen fetched
        assertTrue(Host.runUntil(20000, () -> "Warszawa".equals(text(main, R.id.location_label_city))
                && text(main, R.id.weather_temperature_value).matches("-?\\d+°")));
    }

    @Test
    public void tapWhileTheAppRunsShowsItsCity() throws Exception {
        // the app runs on its first city, Kraków
        mPrefs.addFavoriteCity(9107L);
        mPrefs.moveFavorite(1, 0);
        final MainActivity main = StartAppTest.launch(null, false);
        assertTrue(Host.runUntil(20000, () -> "Kraków".equals(text(main, R.id.location_label_city))));

        Widgets.view(mId).findViewById(R.id.widget_placeholder).performClick();
        Host.newIntent(main, shadowOf(mApp).getNextStartedActivity());
        assertTrue(Host.runUntil(20000, () -> "Warszawa".equals(text(main, R.id.location_label_city))));
    }

    @Test
    public void deletingClearsItsPlace() throws Exception {
        mApp.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED)
                .setComponent(new ComponentName(mApp, WeatherWidgetSmallProvider.class))
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mId));
        Host.run(200);

        assertNull(mPrefs.getWidgetLocationId(WeatherWidgetType.SMALL, mId));
    }

    private static String text(MainActivity main, int id) {
        View view = main.findViewById(id);
        return view != null && view.isShown() ? ((AutoAdjustTextViewSwitcher) view).getCurrentText() : "";
    }

    /** The service the app started on being told the network changed, or null. */
    private Intent startedOnNetworkChange() throws Exception {
        Host.runStartedServices(); // what was started before
        mApp.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(mApp).peekNextStartedService();
    }

    private void mark() throws Exception {
        mFetches = Host.hits("getWeatherData");
        mFetched = mPrefs.getWidgetDataFetchDate(WeatherWidgetType.SMALL, mId);
    }

    /** Since mark(): one fetch from the server, stored for the widget, then the widget drawn again with its weather. */
    private void assertRedrawnWithFreshData() throws Exception {
        assertTrue(Host.runUntil(20000, () -> mPrefs.getWidgetDataFetchDate(WeatherWidgetType.SMALL, mId).after(mFetched)
                && redrawnSinceFetch()));
        assertEquals(mFetches + 1, Host.hits("getWeatherData"));
    }

    private boolean redrawnSinceFetch() {
        return Widgets.drawnAt() >= mPrefs.getWidgetDataFetchDate(WeatherWidgetType.SMALL, mId).getTime() && showsWarszawa();
    }

    private boolean showsWarszawa() {
        return Widgets.shown(R.id.widget_small_city, R.id.widget_small_temp).matches("Warszawa -?\\d+°")
                && ((TextView) Widgets.Drawn.sLast.findViewById(R.id.widget_small_temp)).getLineCount() == 1;
    }

    private boolean visible(int id) {
        return Widgets.view(mId).findViewById(id).getVisibility() == View.VISIBLE;
    }
}
