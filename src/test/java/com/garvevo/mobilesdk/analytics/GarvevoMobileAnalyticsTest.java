/*
 * Robolectric tests of the analytics SDK against Host's local server, which counts the events it
 * receives as "garvevo" hits. They cover live delivery, storage while offline and replay when the
 * network returns, and replay at a 503's Retry-After time. They also cover a forced interleaving
 * of the stored-event replay with a sender, the once-only first start, and activity-counted
 * sessions. setUp resets the SDK singletons and records the hit count, so each test counts only
 * its own events.
 */
package com.garvevo.mobilesdk.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.garvevo.mobilesdk.analytics.configuration.GarvevoMobileAnalyticsConfiguration;
import com.garvevo.mobilesdk.analytics.persistence.AnalyticsPersistenceClient;
import com.garvevo.mobilesdk.analytics.persistence.SDKPreferences;
import com.garvevo.mobilesdk.analytics.persistence.SDKPreferencesCallback;
import com.garvevo.mobilesdk.analytics.session.AnalyticsSession;
import com.garvevo.mobilesdk.analytics.session.AnalyticsSessionCallback;
import com.garvevo.mobilesdk.commons.log.SDKLogLevel;
import com.garvevo.mobilesdk.commons.log.SDKLogger;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import com.branorix.pogoda.Host;

import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class GarvevoMobileAnalyticsTest {

    /**
     * Hit count of the shared server when this test began; static so that the static helpers can
     * subtract it.
     */
    private static int sHitsBefore;
    private GarvevoMobileAnalytics analytics;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // Robolectric keeps static state between the tests of a sandbox: start each test with new singletons.
        for (Class<?> singleton : new Class<?>[] {GarvevoMobileAnalytics.class, AnalyticsSession.class}) {
            Field instance = singleton.getDeclaredField("INSTANCE");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        Host.startServer();
        sHitsBefore = Host.hits("garvevo");
        analytics = GarvevoMobileAnalytics.getInstance();
        // setup() takes the activity through create, start and resume, so it can be handed to
        // startActivity like a running one.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** First start of the app: APP_START and APP_DOWNLOADED, then the three logged events reach the server. */
    @Test
    public void loggedEventsAreDeliveredOverHttp() throws Exception {
        configure(Host.serverUri().getPort());
        analytics.startActivity(activity);
        analytics.logRegisterEvent();
        analytics.logPurchaseEvent("premium", "monthly", 9.99, "PLN");
        analytics.logError("java.lang.IllegalStateException");

        // Five hits: the two start events plus register, purchase and error. awaitHits also fails
        // on a sixth, so a duplicate delivery is caught.
        awaitHits(5);
    }

    @Test
    public void eventsLoggedOfflineAreStoredAndDeliveredWhenTheNetworkReturns() throws Exception {
        configure(Host.serverUri().getPort());
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        setNetwork(connectivity, null);

        analytics.startActivity(activity);
        analytics.logRegisterEvent();
        // The same two start events plus the register event, all kept in the store while there is
        // no network.
        assertTrue("timed out", Host.await(10000,
                () -> AnalyticsPersistenceClient.getAnalyticsEventDAO().getEvents().size() == 3));
        assertEquals(0, garvevoHits());

        setNetwork(connectivity, online);
        // Once back online, the three stored events arrive once each and the store is left empty.
        awaitHits(3);
        assertTrue(AnalyticsPersistenceClient.getAnalyticsEventDAO().getEvents().isEmpty());
    }

    /** A 503 with Retry-After: 1 stores the event and replays it then, well before the 15 s default. */
    @Test
    public void eventRefusedWithRetryAfterIsReplayedAtThatTime() throws Exception {
        // requests counts every call to /v1/events; accepted counts only those answered 200.
        final AtomicInteger requests = new AtomicInteger();
        final AtomicInteger accepted = new AtomicInteger();
        // Port 0 takes any free port and backlog 0 the system default; the host matches Host's
        // server.
        HttpServer refusingOnce = HttpServer.create(new InetSocketAddress(Host.serverUri().getHost(), 0), 0);
        refusingOnce.createContext("/v1/events", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws java.io.IOException {
                exchange.getRequestBody().close();
                // Only the very first call gets a 503 with Retry-After 1 (seconds); a length of -1
                // sends no body.
                if (requests.incrementAndGet() == 1) {
                    exchange.getResponseHeaders().set("Retry-After", "1");
                    exchange.sendResponseHeaders(503, -1);
                } else {
                    accepted.incrementAndGet();
                    exchange.sendResponseHeaders(200, -1);
                }
                exchange.close();
            }
        });
        refusingOnce.start();
        try {
            configure(refusingOnce.getAddress().getPort());
            analytics.startActivity(activity);

            // Two events are accepted in three calls, one of them refused and then replayed. The
            // 10 s wait would run out before a retry at the 15 s default.
            assertTrue("timed out", Host.await(10000, () -> accepted.get() == 2));
            assertEquals(3, requests.get());
        } finally {
            refusingOnce.stop(0);
        }
    }

    /**
     * The replay of stored events ends just after APP_START's sender has seen its latch and before
     * the sender waits on it: the log lines hold each thread until the other has got that far.
     */
    @Test
    public void eventWhoseReplayEndsAsItStartsWaitingIsStillDelivered() throws Exception {
        final CountDownLatch senderSawLatch = new CountDownLatch(1);
        final CountDownLatch replayRead = new CountDownLatch(1);
        // Robolectric writes each log line here; everything is discarded, but matching lines block
        // their thread. The replay logs "Check for stored events." and waits until the sender logs
        // that it will wait on its latch. The sender then waits until the replay logs that nothing
        // is left. Each wait gives up after 10 s.
        ShadowLog.stream = new PrintStream(OutputStream.nullOutputStream()) {
            @Override
            public void println(String line) {
                try {
                    if (line.endsWith("Check for stored events.")) {
                        senderSawLatch.await(10, TimeUnit.SECONDS);
                    } else if (line.endsWith("Wait for persisted events delivery latch to release.")) {
                        senderSawLatch.countDown();
                        replayRead.await(10, TimeUnit.SECONDS);
                    } else if (line.endsWith("No events to deliver from the persistency.")) {
                        replayRead.countDown();
                    }
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        };
        // Only at DEBUG are the lines above logged at all; the finally sets WARN and detaches the
        // stream so later tests are not held.
        SDKLogger.setLogLevel(SDKLogLevel.DEBUG);
        try {
            configure(Host.serverUri().getPort());
            analytics.startActivity(activity);

            // startActivity alone yields the two start events, and both must still arrive.
            awaitHits(2);
        } finally {
            SDKLogger.setLogLevel(SDKLogLevel.WARN);
            ShadowLog.stream = null;
        }
    }

    @Test
    public void firstStartIsReportedOnlyOnce() {
        final AtomicInteger firstStarts = new AtomicInteger();
        SDKPreferencesCallback callback = new SDKPreferencesCallback() {
            @Override
            public void onFinish(String clickId) {
                firstStarts.incrementAndGet();
            }
        };
        new SDKPreferences().checkFirstStart(activity, callback, null);
        // A second SDKPreferences object must still see the first start as reported, so the record
        // outlives the instance.
        new SDKPreferences().checkFirstStart(activity, callback, null);

        assertEquals(1, firstStarts.get());
    }

    /** Going from one activity to the next keeps the session; it ends when the last one stops. */
    @Test
    public void sessionEndsWhenTheLastStartedActivityStops() {
        final List<String> calls = new ArrayList<String>();
        AnalyticsSessionCallback callback = new AnalyticsSessionCallback() {
            @Override
            public void onSessionStarted(String clickId) {
                calls.add("start");
            }

            @Override
            public void onSessionEnded(String clickId) {
                calls.add("end");
            }
        };
        AnalyticsSession session = AnalyticsSession.getInstance();
        session.onActivityStarted(callback, null);
        // Starts and stops are counted: 1, 2, then 1 after the first stop keeps the session; 0
        // after the second stop ends it.
        session.onActivityStarted(callback, null);
        session.onActivityStopped(callback, null);
        assertEquals("[start]", calls.toString());
        session.onActivityStopped(callback, null);
        assertEquals("[start, end]", calls.toString());
    }

    private static void setNetwork(ConnectivityManager connectivity, NetworkInfo network) {
        // Changes only what getActiveNetworkInfo returns. The broadcast reaches receivers of
        // CONNECTIVITY_ACTION, and idling the main looper delivers it before returning.
        shadowOf(connectivity).setActiveNetworkInfo(network);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void configure(int port) {
        analytics.setConfiguration(new GarvevoMobileAnalyticsConfiguration.Builder()
                .setDomain(Host.serverUri().getHost()).setPort(port).build());
        analytics.setContext(RuntimeEnvironment.getApplication());
    }

    /** Events the stand-in server received in this test. */
    private static int garvevoHits() throws Exception {
        return Host.hits("garvevo") - sHitsBefore;
    }

    private static void awaitHits(final int expected) throws Exception {
        // Waits up to 10000 ms for at least the expected hits, then requires exactly that many.
        assertTrue("timed out", Host.await(10000, () -> garvevoHits() >= expected));
        assertEquals(expected, garvevoHits());
    }
}
