/*
 * Downloads weather entries for the cities inside a map rectangle, up to a requested count.
 * execute reads the south-west and north-east corners and the limit from the request, then nests
 * them into JSON-RPC params. It posts these params and returns the parsed MapDataWeather list
 * under RESULT without storing it.
 */
package com.branorix.pogoda.server.operations;

import android.content.Context;
import android.os.Bundle;

import com.foxykeep.datadroid.exception.ConnectionException;
import com.foxykeep.datadroid.exception.CustomRequestException;
import com.foxykeep.datadroid.exception.DataException;
import com.foxykeep.datadroid.network.NetworkConnection;
import com.foxykeep.datadroid.requestmanager.Request;
import com.google.gson.JsonObject;
import com.branorix.pogoda.model.MapDataWeather;
import com.branorix.pogoda.parser.DataParser;
import com.branorix.pogoda.server.exceptions.PogodaApiParseException;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;

public class OpGetMapData extends PostOperation {

	private static final String METHOD_NAME = "getMapData";
	public static final String RESULT = "com.branorix.pogoda.server.GetMapData.result";

	public OpGetMapData() {
		super(METHOD_NAME);
	}

	@Override
	public Bundle execute(Context context, Request request) throws ConnectionException, DataException,
	      CustomRequestException {

		double southWestLng = request.getDouble("sw_lng");
		double southWestLat = request.getDouble("sw_lat");
		double northEastLng = request.getDouble("ne_lng");
		double northEastLat = request.getDouble("ne_lat");
		// Sent to the server as given; no bound is applied here.
		int limit = request.getInt("limit");

		// prepareParams takes each corner as latitude then longitude, which is the reverse of the
		// order the values were read in above.
		JsonObject root = prepareParams(southWestLat, southWestLng, northEastLat, northEastLng, limit);

		prepareConnection(context);
		connection.setPostText(buildRequestBody(root));

		NetworkConnection.ConnectionResult result = connection.execute();
		Reader reader = new StringReader(result.body);
		DataParser parser = new DataParser();
		
		try {
			ArrayList<MapDataWeather> mapDataWeatherList = parser.getMapData(reader);

			Bundle bundle = new Bundle();
			bundle.putSerializable(RESULT, mapDataWeatherList);
			return bundle;
		} catch (IOException e) {
			// Only a parse failure is wrapped; connection errors from execute propagate as thrown.
			throw new PogodaApiParseException(e);
		}
	}

	/**
	 * Creates params for map request. Params consist of points: north east,
	 * south west and limit of cities to download.
	 */
	private JsonObject prepareParams(double swLat, double swLng, double neLat,
	      double neLng, int limit) {
		// Corners 50.0,19.0 and 51.0,20.0 with limit 30 give
		// {"southwest":{"lat":50.0,"lng":19.0},"northeast":{"lat":51.0,"lng":20.0},"limit":30}.
		JsonObject root = new JsonObject();

		JsonObject southWest = new JsonObject();
		southWest.addProperty("lat", swLat);
		southWest.addProperty("lng", swLng);
		root.add("southwest", southWest);

		JsonObject northEast = new JsonObject();
		northEast.addProperty("lat", neLat);
		northEast.addProperty("lng", neLng);
		root.add("northeast", northEast);

		root.addProperty("limit", limit);

		return root;
	}
}
