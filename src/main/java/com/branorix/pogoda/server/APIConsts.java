/*
 * String keys for request parameters: the map corners as separate or grouped coordinates, a result
 * limit, locations and a city list.
 */
package com.branorix.pogoda.server;

public interface APIConsts {
    String KEY_CITIES = "cities";

    String KEY_SOUTHWEST_LAT = "sw_lat";
    String KEY_SOUTHWEST_LNG = "sw_lng";
    String KEY_NORTHEAST_LAT = "ne_lat";
    String KEY_NORTHEAST_LNG = "ne_lng";
    String KEY_LIMIT = "limit";
    String KEY_LOCATION = "location";
    String KEY_SUBSCRIPTION_LOCATION = "subscription_location";
    String KEY_SOUTHWEST = "southwest";
    String KEY_NORTHEAST = "northeast";

    String KEY_LAT = "lat";
    String KEY_LNG = "lng";
}
