package com.branorix.pogoda.menu.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.location.Location;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;

import com.branorix.pogoda.asynctask.SimpleAsyncTask;
import com.branorix.pogoda.asynctask.SingleAsynctaskExecutor;
import com.branorix.pogoda.model.Place;
import com.branorix.pogoda.parser.DataParser;
import com.branorix.pogoda.server.API;
import com.branorix.pogoda.server.operations.OperationResult;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1000dp-h1000dp-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OnetMapFragmentTest {

    /** The expanded map asks for the data of the area in sight and shows a marker per city in it. */
    @Test
    public void expandedMapRequestsItsAreaAndShowsMarkers() throws Exception {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        OnetMapFragment map = new OnetMapFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, map).commitNow();
        idle(Duration.ofMillis(100));
        ViewGroup mapView = (ViewGroup) map.getView();
        int overlays = mapView.getChildCount();

        map.setSelectedPlace(new Place(9106, "Warszawa", "mazowieckie", "Polska", 52.23, 21.01));
        map.onMapExpand();
        idle(Duration.ofSeconds(1));
        assertEquals(20, host.mLimit);
        assertTrue(contains(host.mBounds, 52.23, 21.01) && contains(host.mBounds, 51.76, 19.46));

        String today = new SimpleDateFormat("dd.MM.yyyy").format(new Date());
        List<com.branorix.pogoda.model.MapDataWeather> data = new DataParser().getMapData(new StringReader("{\"result\":["
                + "{\"lat\":52.23,\"lng\":21.01,\"city\":\"Warszawa\",\"data\":[{\"temp\":5,\"tempMax\":7.0,"
                + "\"status\":\"Słonecznie\",\"periodName\":\"none\",\"date\":\"" + today + "\"}]},"
                + "{\"lat\":51.76,\"lng\":19.46,\"city\":\"Łódź\",\"data\":[{\"temp\":3,\"tempMax\":4.0,"
                + "\"status\":\"Słonecznie\",\"periodName\":\"none\",\"date\":\"" + today + "\"}]}]}"));
        map.onMapDataWeatherReceived(data, OperationResult.SUCCESS);
        for (int i = 0; i < 200 && mapView.getChildCount() < overlays + 2; i++) {
            Thread.sleep(10);
            idle(Duration.ofMillis(10));
        }
        assertEquals(overlays + 2, mapView.getChildCount());
    }

    /**
     * The map's executor after a collapse: the cancelled task's late report leaves the next task
     * running alone, so a task submitted then waits for it.
     */
    @Test
    public void taskAfterACollapseRunsAlone() throws Exception {
        SingleAsynctaskExecutor executor = new SingleAsynctaskExecutor();
        CountDownLatch release = new CountDownLatch(1);
        Waiting cancelled = new Waiting(release), next = new Waiting(release), last = new Waiting(release);
        executor.submit(cancelled);
        executor.cancelSubmitted();
        executor.submit(next);
        for (int i = 0; i < 500 && cancelled.getStatus() != AsyncTask.Status.FINISHED; i++) {
            Thread.sleep(10);
            idle(Duration.ofMillis(10));
        }
        assertEquals(AsyncTask.Status.FINISHED, cancelled.getStatus());
        executor.submit(last);
        assertEquals(AsyncTask.Status.PENDING, last.getStatus());
        release.countDown();
    }

    private static class Waiting extends SimpleAsyncTask<Void, Void> {
        private final CountDownLatch mRelease;

        Waiting(CountDownLatch release) {
            mRelease = release;
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                mRelease.await();
            } catch (InterruptedException e) {
                // cancelled
            }
            return null;
        }
    }

    private static boolean contains(LatLngBounds bounds, double lat, double lng) {
        return bounds.southwest.latitude < lat && lat < bounds.northeast.latitude
                && bounds.southwest.longitude < lng && lng < bounds.northeast.longitude;
    }

    private static void idle(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    public static class Host extends FragmentActivity implements API {
        LatLngBounds mBounds;
        int mLimit;

        @Override
        public void sendGetMapData(LatLngBounds bounds, int limit) {
            mBounds = bounds;
            mLimit = limit;
        }

        @Override
        public void sendGetMapData(LatLng mapPointSW, LatLng mapPointNE, int limit) {
        }

        @Override
        public void sendGetWeatherData(List<Long> locationIds) {
        }

        @Override
        public void sendGetLocationRequest(Location location) {
        }

        @Override
        public void sendGetAllCitiesRequest() {
        }

        @Override
        public void sendGetPopularCitiesRequest() {
        }
    }
}
