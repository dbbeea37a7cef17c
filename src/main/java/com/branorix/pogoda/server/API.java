/*
 * Declares the server requests the app can send: weather for a list of location ids, map data for
 * an area, the location for a position, and the full and popular city lists. Every method returns
 * void.
 */
package com.branorix.pogoda.server;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.List;

public interface API {
    public void sendGetWeatherData(List<Long> locationIds);

    /**
     * Map data can be asked for by two corner points or by a bounds object, each capped by a
     * limit.
     */
    public void sendGetMapData(LatLng mapPointSW, LatLng mapPointNE, int limit);

    public void sendGetMapData(LatLngBounds bounds, int limit);

    public void sendGetLocationRequest(Location location);

    public void sendGetAllCitiesRequest();

    public void sendGetPopularCitiesRequest();
}
