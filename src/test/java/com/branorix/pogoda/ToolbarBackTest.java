package com.branorix.pogoda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import pl.privozo.pogoda.R;

/** The toolbar's refresh button and Back on the favourites. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ToolbarBackTest {

    @After
    public void stopServer() throws Exception {
        Host.stopServer();
    }

    /** Refresh swaps its icon for the spinner and asks for the weather; the answer swaps them back. */
    @Test
    public void refreshShowsTheSpinnerUntilTheWeatherArrives() throws Exception {
        MainActivity main = StartAppTest.start(null);
        View icon = main.findViewById(R.id.actionbar_refresh_icon);
        View spinner = main.findViewById(R.id.actionbar_refresh_progress_bar);
        int before = Host.hits("getWeatherData");

        icon.performClick();
        assertTrue(spinner.isShown());
        assertFalse(icon.isShown());

        assertTrue(Host.runUntil(5000, () -> !spinner.isShown()));
        assertTrue(icon.isShown());
        assertEquals(before + 1, Host.hits("getWeatherData"));
    }

    /** Back leaves the favourites for the weather when there is a city, else it leaves the app. */
    @Test
    public void backLeavesTheFavourites() throws Exception {
        MainActivity main = StartAppTest.start(null);
        main.findViewById(R.id.actionbar_right_icon).performClick();
        Host.run(500);
        assertTrue(main.isFavoritesFragmentDisplayed());

        main.onBackPressed();
        // the favourites slide away as the screen is drawn
        Host.draw(main);
        Host.run(500);
        Host.draw(main);
        Host.run(100);
        assertNull(main.getSupportFragmentManager().findFragmentByTag("favorites_fragment"));
        assertTrue(main.findViewById(R.id.weather_temperature_value).isShown());
        assertFalse(main.isFinishing());
    }

    @Test
    public void backFromFavouritesWithoutCitiesLeavesTheApp() throws Exception {
        MainActivity main = StartAppTest.launch(null, false);
        assertTrue(main.isFavoritesFragmentDisplayed());

        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
