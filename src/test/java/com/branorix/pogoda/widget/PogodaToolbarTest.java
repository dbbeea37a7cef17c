package com.branorix.pogoda.widget;

import static org.junit.Assert.assertEquals;

import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.util.Scanner;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import pl.privozo.pogoda.R;
import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PogodaToolbarTest {

    private static final URI SERVER = URI.create(System.getProperty("pogoda.server"));
    private StandInServer mServer;

    @Before
    public void startServer() throws Exception {
        mServer = StandInServer.start(SERVER.getPort());
    }

    @After
    public void stopServer() {
        mServer.stop();
    }

    /** The refresh button sends a Gemius hit off the main thread to the host pogoda.server names. */
    @Test
    public void refreshClickSendsGemiusHit() throws Exception {
        PogodaToolbar toolbar = new PogodaToolbar(RuntimeEnvironment.getApplication(), null);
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
        toolbar.findViewById(R.id.actionbar_refresh_icon).performClick();

        long deadline = System.currentTimeMillis() + 5000;
        while (gemiusHits() == 0 && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
        }
        assertEquals(1, gemiusHits());
    }

    private static int gemiusHits() throws Exception {
        InputStream in = new URL(SERVER + "/stand-in/hits").openStream();
        try {
            return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next()).optInt("gemius");
        } finally {
            in.close();
        }
    }
}
