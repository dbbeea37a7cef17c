/*
 * Checks request round trips from a started MainActivity to the local test server and back. Each
 * test sends one request through the activity and waits until the anonymous MessageBusFragment
 * records a result. It then checks the payload and, for weather and places, the rows written
 * through the content provider. Setup starts the server, binds BackendService and waits out the
 * requests the first start makes on its own, so the recorded fields reflect only the test's own
 * call. The error test also counts connection-error toasts across pause, resume and a successful
 * request.
 */
package com.branorix.pogoda.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.branorix.pogoda.Host;
import com.branorix.pogoda.MainActivity;
import com.branorix.pogoda.db.DataSetter;
import com.branorix.pogoda.db.PeriodsContract;
import com.branorix.pogoda.db.WeatherContentProvider;
import com.branorix.pogoda.messagebus.MessageBus;
import com.branorix.pogoda.messagebus.MessageBusFragment;
import com.branorix.pogoda.model.MapDataWeather;
import com.branorix.pogoda.model.Period;
import com.branorix.pogoda.model.Place;
import com.branorix.pogoda.model.WeatherData;
import com.branorix.pogoda.server.operations.OperationResult;
import com.branorix.pogoda.utils.DateProvider;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import pl.privozo.pogoda.R;

/**
 * Requests sent through BaseActivity's API of a started MainActivity, over the bound BackendService
 * and DataDroid to the stand-in server, back through the database and the MessageBus.
 */
@RunWith(RobolectricTestRunner.class)
public class RequestsTest {

    private ActivityController<MainActivity> mController;
    private MainActivity mMain;
    /**
     * request() sets this to null before each send, so a non-null value means the answer to that
     * send has arrived.
     */
    private OperationResult mResult;
    private List<Period> mPeriods;
    private List<Place> mPlaces;
    private List<MapDataWeather> mMarkers;

    /** Records the request results the bus carries. */
    private final MessageBusFragment mBus = new MessageBusFragment() {
        // Each callback stores both its payload and the shared result, so whichever request
        // finishes last decides mResult.
        @Override
        public void onRequestGetWeatherDataFinished(List<Period> periods, OperationResult result) {
            mPeriods = periods;
            mResult = result;
        }

        @Override
        public void onRequestGetAllCitiesFinished(List<Place> places, OperationResult result) {
            mPlaces = places;
            mResult = result;
        }

        @Override
        public void onRequestGetMapDataFinished(List<MapDataWeather> markers, OperationResult result) {
            mMarkers = markers;
            mResult = result;
        }
    };

    @Before
    public void startApp() throws Exception {
        Host.startServer();
        Host.bind(BackendService.class);
        mController = Robolectric.buildActivity(MainActivity.class).setup();
        mMain = mController.get();
        MessageBus.INSTANCE.register(mBus);
        // the first start's own requests (weather of no cities, the places for the empty favourites)
        assertTrue(Host.runUntil(5000, () -> mPlaces != null));
        // The extra 500 ms lets the rest of the first start's requests land here, rather than
        // during a test's request(), where they would overwrite mResult.
        Host.run(500);
    }

    @After
    public void stopApp() throws Exception {
        // The bus is unregistered before the activity is torn down, so results that arrive during
        // destruction are not recorded.
        MessageBus.INSTANCE.unregister(mBus);
        mController.pause().stop().destroy();
        Host.stopServer();
    }

    @Test
    public void weatherLandsInThePeriodTableAndComesBackOnTheBus() throws Exception {
        // Two ids are requested, so both the bus payload and the period table must hold two
        // entries; they are compared pairwise by location id and by period count.
        assertEquals(OperationResult.SUCCESS,
                request(() -> mMain.sendGetWeatherData(Arrays.asList(9106L, 9107L))));
        assertEquals(2, mPeriods.size());

        List<Period> stored;
        // try-with-resources closes the cursor even when conversion throws.
        try (Cursor cursor = mMain.getContentResolver()
                .query(PeriodsContract.URI, null, null, null, null)) {
            stored = DataSetter.cursor2Periods(cursor);
        }
        assertEquals(2, stored.size());
        for (int i = 0; i < 2; i++) {
            assertEquals(mPeriods.get(i).getLocationId(), stored.get(i).getLocationId());
            assertEquals(mPeriods.get(i).getPeriods().length, stored.get(i).getPeriods().length);
        }
        // the screens find today's weather under the date DateProvider gives
        WeatherData weather = new WeatherData();
        weather.setPeriods(stored.get(0).getPeriods());
        assertNotNull(weather.getDaily(new DateProvider().getFormattedPeriodDate()));
    }

    @Test
    public void allCitiesFillThePlacesTable() throws Exception {
        assertEquals(OperationResult.SUCCESS, request(() -> mMain.sendGetAllCitiesRequest()));
        assertFalse(mPlaces.isEmpty());
        try (Cursor cursor = mMain.getContentResolver()
                .query(WeatherContentProvider.URI_PLACES, null, null, null, null)) {
            // Only counts are compared: each place delivered on the bus must have one row in the
            // places table.
            assertEquals(mPlaces.size(), cursor.getCount());
        }
    }

    @Test
    public void mapDataComesBackWithMarkersInsideTheBounds() throws Exception {
        // The bounds span latitudes 49.5 to 50.5 and longitudes 18.5 to 20.5; the assertions below
        // treat the 3 passed with them as an upper limit on the markers returned.
        LatLngBounds bounds = new LatLngBounds(new LatLng(49.5, 18.5), new LatLng(50.5, 20.5));
        assertEquals(OperationResult.SUCCESS, request(() -> mMain.sendGetMapData(bounds, 3)));
        assertFalse(mMarkers.isEmpty());
        assertTrue(mMarkers.size() <= 3);
        for (MapDataWeather marker : mMarkers) {
            assertTrue(marker.toString(), marker.getLat() >= 49.5 && marker.getLat() <= 50.5
                    && marker.getLng() >= 18.5 && marker.getLng() <= 20.5);
        }
    }

    /** The user is told once while in the foreground, and again only after a success. */
    @Test
    public void stoppedServerIsAConnectionErrorToldOnce() throws Exception {
        Runnable weather = () -> mMain.sendGetWeatherData(Arrays.asList(9106L));
        Host.stopServer();
        mController.pause();
        // This first error arrives while the activity is paused, so no toast is counted after
        // resume.
        assertEquals(OperationResult.CONNECTION_ERROR, request(weather));
        mController.resume();
        assertEquals(0, ShadowToast.shownToastCount());

        // Two failures in a row in the foreground raise the toast count only from 0 to 1.
        assertEquals(OperationResult.CONNECTION_ERROR, request(weather));
        assertEquals(OperationResult.CONNECTION_ERROR, request(weather));
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(mMain.getString(R.string.connection_error), ShadowToast.getTextOfLatestToast());

        Host.startServer();
        // A success between failures makes the next failure show a second toast, which takes the
        // count to 2.
        assertEquals(OperationResult.SUCCESS, request(weather));
        Host.stopServer();
        assertEquals(OperationResult.CONNECTION_ERROR, request(weather));
        assertEquals(2, ShadowToast.shownToastCount());
    }

    /** A request sent while the app is in the background comes back after the app returns. */
    @Test
    public void requestWhileStoppedComesBackAfterTheRestart() throws Exception {
        mController.pause().stop();
        // mPlaces is cleared after stopping, so only this request's answer, not the first start's,
        // can end the wait below.
        mPlaces = null;
        mMain.sendGetAllCitiesRequest();
        // The request gets 1000 ms to be answered while the activity is still stopped.
        Host.run(1000);
        mController.restart().resume();
        assertTrue(Host.runUntil(5000, () -> mPlaces != null));
    }

    /** Sends a request and runs until its result is on the bus. */
    private OperationResult request(Runnable send) throws Exception {
        mResult = null;
        send.run();
        Host.runUntil(5000, () -> mResult != null);
        return mResult;
    }
}
