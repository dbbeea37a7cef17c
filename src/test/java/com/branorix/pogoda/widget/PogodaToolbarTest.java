/*
 * Builds a PogodaToolbar on its own and clicks its refresh icon. It then waits up to five seconds
 * of wall-clock time for the server's "gemius" hit count to rise by exactly one.
 */
package com.branorix.pogoda.widget;

import static org.junit.Assert.assertEquals;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import pl.privozo.pogoda.R;
import com.branorix.pogoda.Host;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PogodaToolbarTest {

    /** The refresh button sends a Gemius hit off the main thread to the host pogoda.server names. */
    @Test
    public void refreshClickSendsGemiusHit() throws Exception {
        PogodaToolbar toolbar = new PogodaToolbar(RuntimeEnvironment.getApplication(), null);
        // Empty callbacks mean the listener itself sends nothing, so only the toolbar's own hit is
        // observed.
        toolbar.setListener(new PogodaToolbar.Listener() {
            @Override
            public void onLeftBtnClick() {
            }

            @Override
            public void onRightBtnClick() {
            }

            @Override
            public void onRefreshBtnClick() {
            }
        });
        Host.startServer();
        final int before = Host.hits("gemius");
        toolbar.findViewById(R.id.actionbar_refresh_icon).performClick();

        // Polls on real time with Thread.sleep instead of Host.run, because the hit is sent from
        // another thread; the loop ends as soon as the count changes.
        long deadline = System.currentTimeMillis() + 5000;
        while (Host.hits("gemius") == before && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
        }
        // Comparing against before + 1 after the loop also catches a second hit that lands within
        // the same poll.
        assertEquals(before + 1, Host.hits("gemius"));
    }
}
