/*
 * Launches the app through StartAppTest.launch with each answer to the first-launch location
 * question and reads the stored location setting: true turns location services on and false leaves
 * them off.
 */
package com.branorix.pogoda.favorites;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.branorix.pogoda.Host;
import com.branorix.pogoda.PogodaPreferences;
import com.branorix.pogoda.StartAppTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The first launch asks, with the device's location on, whether the app may use it. */
@RunWith(RobolectricTestRunner.class)
public class LocationAccessQuestionTest {

    @After
    public void stopServer() throws Exception {
        // Runs after each test, so no server stays up for the next one.
        Host.stopServer();
    }

    @Test
    public void yesTurnsTheLocationOn() throws Exception {
        assertTrue(new PogodaPreferences(StartAppTest.launch(null, true)).getLocationServices());
    }

    @Test
    public void noLeavesItOff() throws Exception {
        assertFalse(new PogodaPreferences(StartAppTest.launch(null, false)).getLocationServices());
    }
}
