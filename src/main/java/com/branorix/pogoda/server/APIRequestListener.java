/*
 * Completion callbacks for server requests, one for each kind of request in API. Each callback
 * receives the parsed data together with an OperationResult.
 */
package com.branorix.pogoda.server;

import com.branorix.pogoda.model.MapDataWeather;
import com.branorix.pogoda.model.Period;
import com.branorix.pogoda.model.Place;
import com.branorix.pogoda.server.operations.OperationResult;

import java.util.List;

public interface APIRequestListener {
        public void onRequestGetWeatherDataFinished(List<Period> weatherData,
                        OperationResult operationResult);

        public void onRequestGetMapDataFinished(List<MapDataWeather> mapData,
                        OperationResult operationResult);

        public void onRequestGetLocationFinished(Place location, OperationResult operationResult);

        public void onRequestGetAllCitiesFinished(List<Place> places,
                        OperationResult operationResult);

        public void onRequestPopularCitiesFinished(List<Place> popularPlaces,
                        OperationResult operationResult);
}
