package com.branorix.pogoda.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.branorix.pogoda.Host;
import com.branorix.pogoda.MainActivity;
import com.branorix.pogoda.PogodaPreferences;
import com.branorix.pogoda.StartAppTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import pl.privozo.pogoda.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CitiesPagerTest {

    /**
     * A favourite's page keeps its fragment when the location is turned on later and the live
     * place's page comes in front of it; the pager then has a page per city.
     */
    @Test
    public void favouriteKeepsItsPageWhenTheLivePlaceComesFirst() throws Exception {
        final MainActivity main = StartAppTest.launch(null, false);
        final PogodaPreferences prefs = new PogodaPreferences(main);
        prefs.addFavoriteCity(9106L); // Warszawa, as the favourites' search adds it
        main.findViewById(R.id.actionbar_left_icon).performClick();
        assertTrue(Host.runUntil(5000, () -> "Warszawa".equals(StartAppTest.city(main))));
        final CitiesAdapter adapter = (CitiesAdapter) ((ViewPager) main.findViewById(R.id.pager)).getAdapter();
        assertEquals(1, adapter.getCount());
        Fragment warszawa = adapter.getFragment(0);

        prefs.setLocationServices(true); // as the settings' location box does
        Host.run(500);
        Host.setLocation(50.06, 19.94);
        assertTrue(Host.runUntil(5000, () -> "Kraków".equals(StartAppTest.city(main))));

        assertEquals(2, adapter.getCount());
        assertSame(warszawa, adapter.getFragment(1));
        assertTrue(warszawa.isAdded());
        WeatherTemperatureFragment live = (WeatherTemperatureFragment) adapter.getFragment(0);
        assertTrue(live.isLiveLocation());
        assertEquals(prefs.getLiveLocationId(), live.getLocationId());
    }
}
