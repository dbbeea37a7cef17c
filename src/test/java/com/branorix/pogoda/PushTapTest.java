package com.branorix.pogoda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.branorix.pogoda.weather.CitiesAdapter;
import com.branorix.pogoda.weather.WeatherTemperatureFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import pl.privozo.pogoda.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PushTapTest {

    /**
     * A tapped push notification starts MainActivity on the live place's page; tapped again while
     * a favourite's page shows, it brings the live place's page back; the favourites opened then
     * stay open when the activity is recreated.
     */
    @Test
    public void tapOpensTheLivePlaceAtStartAndWhileRunning() throws Exception {
        MainActivity first = StartAppTest.start(null); // the live place is Kraków
        new PogodaPreferences(first).addFavoriteCity(9106L);
        Intent tap = push(first);
        assertEquals(MainActivity.class.getName(),
                first.getPackageManager().resolveActivity(tap, 0).activityInfo.name);

        // each tap sends its own copy of the notification's intent
        ActivityController<MainActivity> launched =
                Robolectric.buildActivity(MainActivity.class, new Intent(tap)).setup();
        final MainActivity main = launched.get();
        assertTrue(Host.runUntil(5000, () -> "Kraków".equals(StartAppTest.city(main))));
        ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
        assertEquals(2, pager.getAdapter().getCount());
        assertTrue(((WeatherTemperatureFragment) ((CitiesAdapter) pager.getAdapter())
                .getFragment(pager.getCurrentItem())).isLiveLocation());

        pager.setCurrentItem(1);
        assertTrue(Host.runUntil(5000, () -> "Warszawa".equals(StartAppTest.city(main))));
        Host.newIntent(main, new Intent(tap));
        assertTrue(Host.runUntil(5000, () -> "Kraków".equals(StartAppTest.city(main))));

        main.findViewById(R.id.actionbar_right_icon).performClick();
        Host.run(500);
        MainActivity recreated = Host.recreate(launched);
        Host.run(500);
        assertTrue(recreated.getSupportFragmentManager().findFragmentByTag("favorites_fragment").isVisible());
    }

    /** A push tapped while "O aplikacji" is open shows the live place's weather with nothing over it. */
    @Test
    public void tapOverAboutShowsTheWeather() throws Exception {
        final MainActivity main = StartAppTest.start(null);
        StartAppTest.openMenuItem(main, 3); // "O aplikacji"
        assertTrue(main.findViewById(R.id.about_info_text).isShown());

        Host.newIntent(main, push(main));
        assertTrue(Host.runUntil(5000, () -> "Kraków".equals(StartAppTest.city(main))));
        assertEquals(View.GONE, main.findViewById(R.id.secondary_content).getVisibility());
        assertTrue(StartAppTest.temperature(main).endsWith("°"));
    }

    /** The intent of the notification a push message shows, as its tap sends it. */
    private static Intent push(MainActivity main) {
        main.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE")
                .addCategory(main.getPackageName()).setPackage(main.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager manager = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(shadowOf(manager).getAllNotifications().get(0).contentIntent).getSavedIntent();
    }
}
