/*
 * Background request service that turns each request type from RequestFactory into a new operation
 * object and runs the requests one at a time. A type with no case, including any unknown number,
 * gets null instead of an operation.
 */
package com.branorix.pogoda.server;

import com.foxykeep.datadroid.service.RequestService;
import com.branorix.pogoda.server.operations.OpChangeNotificationsSubscriptionStatus;
import com.branorix.pogoda.server.operations.OpGetAllCities;
import com.branorix.pogoda.server.operations.OpGetLocation;
import com.branorix.pogoda.server.operations.OpGetMapData;
import com.branorix.pogoda.server.operations.OpGetPopularCities;
import com.branorix.pogoda.server.operations.OpGetWeatherData;

public class OnetRequestService extends RequestService {

    @Override
    protected int getMaximumNumberOfThreads() {
        // With one thread, requests run strictly one after another, so a slow weather fetch delays
        // any location or subscription request queued behind it.
        return 1;
    }

    @Override
    public Operation getOperationForType(int requestType) {
        Operation operation = null;
        switch (requestType) {
            case RequestFactory.GET_ALL_CITIES:
                operation = new OpGetAllCities();
                break;
            case RequestFactory.REQUEST_GET_LOCATION:
                operation = new OpGetLocation();
                break;
            case RequestFactory.REQUEST_GET_MAP_DATA:
                operation = new OpGetMapData();
                break;
            case RequestFactory.REQUEST_GET_POPULAR_CITIES:
                operation = new OpGetPopularCities();
                break;
            case RequestFactory.GET_WEATHER_DATA:
                operation = new OpGetWeatherData();
                break;
            // Subscribe and unsubscribe requests both carry this type and so both run this
            // operation; only the subscribe request puts a subscription_location.
            case RequestFactory.SUBSCRIBE_FOR_NOTIFICATIONS:
                operation = new OpChangeNotificationsSubscriptionStatus();
                break;
            default:
                break;
        }

        return operation;
    }

}
