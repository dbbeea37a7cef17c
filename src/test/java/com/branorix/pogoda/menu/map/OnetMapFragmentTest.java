/*
 * Tests OnetMapFragment inside a test Host activity that implements API and records the bounds and
 * limit of the last sendGetMapData(bounds, limit) call, and tests SingleAsynctaskExecutor on its
 * own. The map test feeds weather to the fragment through onMapDataWeatherReceived, as JSON parsed
 * by DataParser, then checks the marker views with waitFor. The executor test uses Waiting tasks
 * that all block in the background on one shared latch until it is counted down. Their status then
 * shows which tasks have started and which have finished.
 */
package com.branorix.pogoda.menu.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.location.Location;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;

import com.branorix.pogoda.asynctask.SimpleAsyncTask;
import com.branorix.pogoda.asynctask.SingleAsynctaskExecutor;
import com.branorix.pogoda.model.MapDataWeather;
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
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * A 1000 by 1000 dp screen at mdpi, where one dp is one pixel, fixes the map's size for the pixel
 * arithmetic below.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1000dp-h1000dp-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OnetMapFragmentTest {

    /**
     * The expanded map asks for the data of the area in sight and shows a marker per city in it,
     * none over another (weather icon and all); a day without their weather hides them.
     */
    @Test
    public void expandedMapRequestsItsAreaAndShowsMarkers() throws Exception {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        OnetMapFragment map = new OnetMapFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, map).commitNow();
        idle(Duration.ofMillis(100));
        ViewGroup mapView = (ViewGroup) map.getView();
        // Counts the children the map view already has before any marker, because marker views are
        // appended after them and their indexes start at this count.
        int overlays = mapView.getChildCount();

        map.setSelectedPlace(new Place(9106, "Warszawa", "mazowieckie", "Polska", 52.23, 21.01));
        map.onMapExpand();
        idle(Duration.ofSeconds(1));
        // Expanding asks for at most 20 cities, within bounds wide enough to hold both Warszawa
        // and Łódź.
        assertEquals(20, host.mLimit);
        assertTrue(contains(host.mBounds, 52.23, 21.01) && contains(host.mBounds, 51.76, 19.46));

        map.onMapDataWeatherReceived(mapData(city("Warszawa", 52.23, 21.01), city("Łódź", 51.76, 19.46)),
                OperationResult.SUCCESS);
        assertTrue(waitFor(() -> mapView.getChildCount() == overlays + 2));

        // Wawer's marker would reach 4 px into Warszawa's; Siedlce's is clear of both
        View warszawa = mapView.getChildAt(overlays);
        View lodz = mapView.getChildAt(overlays + 1);
        // Warszawa and Łódź are 52.23 - 51.76 = 0.47 degrees of latitude apart; dividing that by
        // the pixel distance between the markers' vertical centres gives degrees per pixel, so a
        // distance of 200 px would give 0.00235.
        double degreesPerPixel = 0.47 / ((lodz.getTop() + lodz.getBottom() - warszawa.getTop() - warszawa.getBottom()) / 2.0);
        // Wawer is placed one marker height plus 4 px south of Warszawa, so their markers would
        // overlap by 4 px, and only one new view, Siedlce's, is expected.
        map.onMapDataWeatherReceived(mapData(city("Wawer", 52.23 - (warszawa.getHeight() + 4) * degreesPerPixel, 21.01),
                city("Siedlce", 52.17, 22.29)), OperationResult.SUCCESS);
        assertTrue(waitFor(() -> mapView.getChildCount() == overlays + 3));
        View siedlce = mapView.getChildAt(overlays + 2);
        // The marker's tag holds its LatLng, and an exact latitude match shows that the third view
        // is Siedlce and not Wawer.
        assertEquals(52.17, ((LatLng) siedlce.getTag()).latitude, 0);

        // Every city's weather is dated today, so asking for tomorrow must hide all markers.
        map.onDaySelected(new Date(System.currentTimeMillis() + 24 * 3600 * 1000));
        assertTrue(waitFor(() -> !warszawa.isShown() && !lodz.isShown() && !siedlce.isShown()));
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
        // The first task is cancelled right after it is submitted and the next one is submitted at
        // once, and both block on the same latch.
        executor.submit(next);
        // The cancelled task must reach FINISHED while next still blocks on the latch.
        assertTrue(waitFor(() -> cancelled.getStatus() == AsyncTask.Status.FINISHED));
        executor.submit(last);
        // The last task staying PENDING shows that the executor has not started it while next
        // runs.
        assertEquals(AsyncTask.Status.PENDING, last.getStatus());
        // Releases next and last, so no background thread stays blocked after the test.
        release.countDown();
    }

    private static List<MapDataWeather> mapData(String... cities) throws Exception {
        // Wraps the city objects in a result array, the shape that getMapData parses.
        return new DataParser().getMapData(new StringReader("{\"result\":[" + String.join(",", cities) + "]}"));
    }

    /** A city with sunny weather today. */
    private static String city(String name, double lat, double lng) {
        return "{\"lat\":" + lat + ",\"lng\":" + lng + ",\"city\":\"" + name + "\",\"data\":[{\"temp\":5,\"tempMax\":7.0,"
                + "\"status\":\"Słonecznie\",\"periodName\":\"none\",\"date\":\""
                + new SimpleDateFormat("dd.MM.yyyy").format(new Date()) + "\"}]}";
    }

    /** Lets the marker tasks run, on their thread and then on the main looper, until the condition holds (2 s at most). */
    private static boolean waitFor(Callable<Boolean> condition) throws Exception {
        // Runs at most 200 rounds of a 10 ms sleep plus 10 ms of looper time, then returns the
        // last check, which is false if the condition never held.
        for (int i = 0; i < 200 && !condition.call(); i++) {
            Thread.sleep(10);
            idle(Duration.ofMillis(10));
        }
        return condition.call();
    }

    private static boolean contains(LatLngBounds bounds, double lat, double lng) {
        // The comparisons are strict, so a point exactly on an edge counts as outside.
        return bounds.southwest.latitude < lat && lat < bounds.northeast.latitude
                && bounds.southwest.longitude < lng && lng < bounds.northeast.longitude;
    }

    private static void idle(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    /**
     * Blocks in the background until the shared latch is counted down, or returns early when its
     * thread is interrupted.
     */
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

    /**
     * Only the bounds variant of sendGetMapData records anything; the other API calls do nothing.
     */
    public static class Host extends FragmentActivity implements API {
        /**
         * The last bounds and limit asked for are package-visible, so the test reads them
         * directly.
         */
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
