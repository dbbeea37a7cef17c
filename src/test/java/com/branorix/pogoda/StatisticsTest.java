package com.branorix.pogoda;

import static org.junit.Assert.assertEquals;

import com.branorix.pogoda.server.BackendService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {

    /**
     * A start after the first launch (which only marks the full Gemius hit as due): Kropka's
     * got_focus and launch-time (PerfEvent) hits and the full Gemius hit reach the server once each.
     */
    @Test
    public void mainActivityStartSendsKropkaAndGemiusHits() throws Exception {
        Host.startServer();
        Host.bind(BackendService.class);
        new PogodaPreferences(RuntimeEnvironment.getApplication()).setSendFullGemiusRequest(true);
        final int gotFocus = Host.hits("kropka/got_focus");
        final int launchTime = Host.hits("kropka/PerfEvent");
        final int gemius = Host.hits("gemius");

        Robolectric.buildActivity(MainActivity.class).setup();
        Host.runUntil(5000, () -> Host.hits("kropka/got_focus") > gotFocus
                && Host.hits("kropka/PerfEvent") > launchTime && Host.hits("gemius") > gemius);

        assertEquals(gotFocus + 1, Host.hits("kropka/got_focus"));
        assertEquals(launchTime + 1, Host.hits("kropka/PerfEvent"));
        assertEquals(gemius + 1, Host.hits("gemius"));
    }
}
