/*
 * Builds the typed requests that are sent through OnetRequestManager, putting each call's
 * parameters under string keys. Subscription and unsubscription requests also get a number from a
 * process-wide counter that only increases. The type constants here are the same ones
 * OnetRequestService switches on to choose an operation, and that BackendService switches on to
 * route results.
 */
package com.branorix.pogoda.server;

import android.location.Location;

import com.foxykeep.datadroid.requestmanager.Request;

import java.util.List;

public class RequestFactory {

    /**
     * Seeded from the clock when the class loads, so numbers from separate runs of the process are
     * unlikely to repeat. Because getUniqueNumber increments before it returns, the first value
     * handed out is the seed plus one.
     */
    private static long counter = System.currentTimeMillis();

    /**
     * These codes choose the operation in OnetRequestService and the branch in BackendService's
     * result handling, so each must stay distinct.
     */
    public static final int GET_ALL_CITIES = 1;
    public static final int REQUEST_GET_LOCATION = 2;
    public static final int REQUEST_GET_MAP_DATA = 3;
    public static final int REQUEST_GET_POPULAR_CITIES = 4;
    public static final int GET_WEATHER_DATA = 5;
    public static final int SUBSCRIBE_FOR_NOTIFICATIONS = 6;

    public static Request getAllCitiesRequest() {
        return new Request(GET_ALL_CITIES);
    }

    public static Request getLocation(Location location) {
        Request request = new Request(REQUEST_GET_LOCATION);
        request.put("location", location);
        return request;
    }

    public static Request getMapData(double swLat, double swLng, double neLat,
            double neLng, int limit) {
        Request request = new Request(REQUEST_GET_MAP_DATA);
        request.put("sw_lat", swLat);
        request.put("sw_lng", swLng);
        request.put("ne_lat", neLat);
        request.put("ne_lng", neLng);
        request.put("limit", limit);

        return request;
    }

    public static Request getPopularCities() {
        return new Request(REQUEST_GET_POPULAR_CITIES);
    }

    public static Request getWeatherData(List<Long> locationIdList) {
        Request request = new Request(GET_WEATHER_DATA);
        request.put("cities", locationIdList);
        return request;
    }

    public static Request subscribeForNotifications(Location location) {
        Request request = new Request(SUBSCRIBE_FOR_NOTIFICATIONS);
        request.put("subscription_location", location);
        request.put("imunique", getUniqueNumber());
        return request;
    }

    public static Request unsubscribeFromNotifications() {
        Request request = new Request(SUBSCRIBE_FOR_NOTIFICATIONS);
        request.put("imunique", getUniqueNumber());
        return request;
    }

    /**
     * Synchronized so two threads never receive the same value; for example, with a seed of 1000,
     * two calls return 1001 and then 1002.
     */
    private static synchronized long getUniqueNumber() {
        counter++;
        return counter;
    }

}
