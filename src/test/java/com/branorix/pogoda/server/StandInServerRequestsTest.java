package com.branorix.pogoda.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.location.Location;

import com.branorix.pogoda.model.Country;
import com.branorix.pogoda.model.MapDataWeather;
import com.branorix.pogoda.model.Period;
import com.branorix.pogoda.model.PeriodName;
import com.branorix.pogoda.model.Place;
import com.branorix.pogoda.model.WeatherData;
import com.branorix.pogoda.parser.DataParser;
import com.branorix.pogoda.server.operations.OpGetLocation;
import com.branorix.pogoda.server.operations.OpGetMapData;
import com.branorix.pogoda.utils.DateProvider;
import com.foxykeep.datadroid.exception.ConnectionException;
import com.foxykeep.datadroid.network.NetworkConnection;

import java.io.StringReader;
import java.net.URI;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import server.StandInServer;

/** The request operations against the stand-in server that pogoda.server points at. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class StandInServerRequestsTest {

    private StandInServer mServer;
    private final Context mContext = RuntimeEnvironment.getApplication();

    @Before
    public void startServer() throws Exception {
        mServer = StandInServer.start(URI.create(System.getProperty("pogoda.server")).getPort());
    }

    @After
    public void stopServer() {
        mServer.stop();
    }

    @Test
    public void mapDataGivesTheCitiesInsideTheBoundsWithTodaysWeather() throws Exception {
        ArrayList<MapDataWeather> markers = getMapData(49.5, 18.5, 50.5, 20.5, 3);
        assertFalse(markers.isEmpty());
        assertTrue(markers.size() <= 3);
        for (MapDataWeather marker : markers) {
            assertTrue(marker.toString(), marker.getLat() >= 49.5 && marker.getLat() <= 50.5
                    && marker.getLng() >= 18.5 && marker.getLng() <= 20.5);
            assertNotNull(marker.getData().getTempMax());
        }
    }

    @Test
    public void locationGivesTheNearestPlace() throws Exception {
        Location location = new Location("test");
        location.setLatitude(54.36);
        location.setLongitude(18.63);
        Place place = new OpGetLocation().performRequest(mContext, location);
        assertEquals("Gdańsk", place.getCity());
        assertEquals(Country.POLAND, place.getCountry());
    }

    /** Every day-button day has its day and four parts under the date DateProvider gives. */
    @Test
    public void weatherDatesMatchDateProvider() throws Exception {
        NetworkConnection connection = new NetworkConnection(mContext, System.getProperty("pogoda.server") + "/json/");
        connection.setMethod(NetworkConnection.Method.POST);
        connection.setPostText("{\"jsonrpc\":\"2.0\",\"id\":\"1\",\"method\":\"getWeatherData\",\"params\":{\"cities\":[\"9106\"]}}");
        Period period = new DataParser().getWeatherData(new StringReader(connection.execute().body)).get(0);
        WeatherData weather = new WeatherData();
        weather.setPeriods(period.getPeriods());
        DateProvider dates = new DateProvider();
        for (int day = 0; day < 6; day++) {
            String date = dates.getFormattedPeriodDate(day);
            assertNotNull(date, weather.getDaily(date).getSunriseTime());
            for (PeriodName name : new PeriodName[] {PeriodName.NIGHT, PeriodName.MORNING, PeriodName.MIDDAY, PeriodName.EVENING}) {
                assertNotNull(date + " " + name, weather.getHourly(date, name).getSunsetTime());
            }
        }
        assertTrue(weather.getLongTerm().size() > 6);
    }

    @Test
    public void stoppedServerIsAConnectionError() {
        mServer.stop();
        assertThrows(ConnectionException.class, () -> getMapData(49.5, 18.5, 50.5, 20.5, 3));
    }

    @SuppressWarnings("unchecked")
    private ArrayList<MapDataWeather> getMapData(double swLat, double swLng, double neLat, double neLng, int limit)
            throws Exception {
        return (ArrayList<MapDataWeather>) new OpGetMapData()
                .execute(mContext, RequestFactory.getMapData(swLat, swLng, neLat, neLng, limit))
                .getSerializable(OpGetMapData.RESULT);
    }
}
