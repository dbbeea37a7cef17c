/*
 * Resolves a geographic location to a Place by calling the server's getLocation method with the
 * latitude and longitude. execute reads the location from the request key location and delegates
 * to performRequest. OpChangeNotificationsSubscriptionStatus also calls performRequest directly to
 * get a region before subscribing.
 */
package com.branorix.pogoda.server.operations;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;

import com.foxykeep.datadroid.exception.ConnectionException;
import com.foxykeep.datadroid.exception.CustomRequestException;
import com.foxykeep.datadroid.exception.DataException;
import com.foxykeep.datadroid.network.NetworkConnection;
import com.foxykeep.datadroid.requestmanager.Request;
import com.google.gson.JsonObject;
import com.branorix.pogoda.model.Place;
import com.branorix.pogoda.parser.DataParser;
import com.branorix.pogoda.server.exceptions.PogodaApiParseException;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;

public class OpGetLocation extends PostOperation {

	private static final String LNG = "lng";
	private static final String LAT = "lat";
	private static final String METHOD_NAME = "getLocation";
	public static final String RESULT = "com.branorix.pogoda.server.GetLocation.result";

	public OpGetLocation() {
		super(METHOD_NAME);
	}

	@Override
	public Bundle execute(Context context, Request request)
	      throws ConnectionException, DataException, CustomRequestException {

		// Must be present, because performRequest reads its coordinates without a null check.
		Location location = (Location) request.getParcelable("location");
		Place place = performRequest(context, location);

		Bundle bundle = new Bundle();
		bundle.putSerializable(RESULT, place);
		return bundle;
	}

	/**
	 * Latitude 52.23 and longitude 21.01 give {"lat":52.23,"lng":21.01}, which is sent as the
	 * params of the JSON-RPC body.
	 */
	private static JsonObject createParams(double lat, double lng) {
		JsonObject params = new JsonObject();
		params.addProperty(LAT, lat);
		params.addProperty(LNG, lng);
		return params;
	}

	public Place performRequest(Context context, Location location)
	      throws ConnectionException, CustomRequestException {
		double lat = location.getLatitude();
		double lng = location.getLongitude();

		// Replaces this instance's connection with a new one, so the object can be used for
		// several calls in sequence.
		prepareConnection(context);
		JsonObject params = createParams(lat, lng);
		connection.setPostText(buildRequestBody(params));
		NetworkConnection.ConnectionResult result = connection.execute();
		DataParser parser = new DataParser();
		Reader reader = new StringReader(result.body);

		try {
			return parser.getLocation(reader);
		} catch (IOException e) {
			// Only parsing is guarded here; connection failures propagate unchanged from execute.
			throw new PogodaApiParseException(e);
		}
	}

}
