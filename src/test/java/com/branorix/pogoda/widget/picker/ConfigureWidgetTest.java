/*
 * Robolectric tests that set up a small and a large weather widget through their configure
 * activities against Host's server and BackendService, then poll until the widget shows its city
 * and a temperature. Each test also checks the location id stored for the widget and, through
 * assertDrawn, that the bitmap drawn from its views is not blank.
 */
package com.branorix.pogoda.widget.picker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.graphics.Bitmap;

import com.branorix.pogoda.Host;
import com.branorix.pogoda.PogodaPreferences;
import com.branorix.pogoda.model.Place;
import com.branorix.pogoda.server.BackendService;
import com.branorix.pogoda.widget.WeatherWidgetLargeProvider;
import com.branorix.pogoda.widget.WeatherWidgetSmallProvider;
import com.branorix.pogoda.widget.WeatherWidgetType;
import com.branorix.pogoda.widget.Widgets;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;

import pl.privozo.pogoda.R;

/**
 * A widget of each size configured in its activity (a favourite or the live place, a refresh rate)
 * shows its city's temperature from the server, drawn as a bitmap.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = Widgets.Drawn.class, instrumentedPackages = "com.branorix.pogoda.widget.views")
public class ConfigureWidgetTest {

    /**
     * Built fresh for each test; the tests seed favourites and location settings through it and
     * read back what the configure activities stored.
     */
    private PogodaPreferences mPrefs;

    @Before
    public void setUp() throws Exception {
        Host.startServer();
        Host.bind(BackendService.class);
        mPrefs = new PogodaPreferences(RuntimeEnvironment.getApplication());
    }

    @Test
    public void smallWidgetOfAFavouriteShowsItsTemperature() throws Exception {
        // 9106 is Warszawa's id, as the Place in the large-widget test shows.
        mPrefs.addFavoriteCity(9106L);
        int id = Widgets.add(WeatherWidgetSmallProvider.class, WeatherWidgetSmallConfigureActivity.class, 1);

        // The regex wants the city, a space, an optional minus, digits and a degree sign, so both
        // "Warszawa -3°" and "Warszawa 12°" match.
        assertTrue(Host.runUntil(20000, () -> Widgets.shown(R.id.widget_small_city, R.id.widget_small_temp)
                .matches("Warszawa -?\\d+°")));
        assertEquals(9106L, (long) mPrefs.getWidgetLocationId(WeatherWidgetType.SMALL, id));
        assertDrawn(id);
        // refreshed every hour, as picked
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
        // 60 * 60 * 1000 = 3,600,000 ms, which is one hour.
        assertEquals(60 * 60 * 1000L, alarm.getIntervalMs());
    }

    @Test
    public void largeWidgetOfTheLivePlaceShowsItsTemperature() throws Exception {
        mPrefs.setLocationServices(true);
        Host.service(BackendService.class, null).onUserTick();
        Host.setLocation(50.06, 19.94);
        // Waits until 50.06, 19.94 becomes a stored live place id; a miss here shows up later as
        // the Kraków text never appearing.
        Host.runUntil(20000, () -> mPrefs.getLiveLocationId() != null);
        int id = Widgets.add(WeatherWidgetLargeProvider.class, WeatherWidgetLargeConfigureActivity.class, 0);

        assertTrue(Host.runUntil(20000, () -> Widgets.shown(R.id.widget_large_city, R.id.widget_large_temp)
                .matches("Kraków -?\\d+°")));
        assertDrawn(id);
        // the widget follows the live place
        mPrefs.setLastPlace(new Place(9106L, "Warszawa", "mazowieckie", "Polska", 52.23, 21.01));
        assertEquals(9106L, (long) mPrefs.getWidgetLocationId(WeatherWidgetType.LARGE, id));
    }

    /** The widget shows a bitmap drawn from the view: not blank. */
    private static void assertDrawn(int widgetId) throws Exception {
        Bitmap drawn = Widgets.drawn();
        // An untouched transparent pixel reads as 0, so a non-zero centre pixel means the drawn
        // view painted its middle.
        assertNotEquals(0, drawn.getPixel(drawn.getWidth() / 2, drawn.getHeight() / 2));
        assertTrue(Host.runUntil(10000, () -> Widgets.bitmap(widgetId) != null
                && Widgets.bitmap(widgetId).getWidth() == drawn.getWidth()));
    }
}
