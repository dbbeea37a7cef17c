package com.branorix.pogoda.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pl.privozo.pogoda.R;

@RunWith(RobolectricTestRunner.class)
public class ResProviderTest {

    /** At night a stormy sky with big clouds gets its night icon, as the temperature page asks. */
    @Test
    public void bigCloudsStormyAtNightGetTheNightIcon() {
        assertEquals(R.drawable.weather_icons_big44, ResProvider.big("Duże zachmurzenie, burzowo", true));
        assertEquals(R.drawable.weather_icons_small44, ResProvider.small("Duże zachmurzenie, burzowo", true));
    }
}
