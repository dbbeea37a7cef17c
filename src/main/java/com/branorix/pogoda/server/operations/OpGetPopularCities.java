/*
 * Fetches the server's popular-cities list with empty params and returns the parsed Place list
 * under RESULT. Unlike OpGetAllCities, it writes nothing to local storage, so each call reflects
 * only the latest response.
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
import com.branorix.pogoda.model.Place;
import com.branorix.pogoda.parser.DataParser;
import com.branorix.pogoda.server.exceptions.PogodaApiParseException;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;

public class OpGetPopularCities extends PostOperation {

	private static final String METHOD_NAME = "getPopularCities";
	public static final String RESULT = "com.branorix.pogoda.server.GetPopularCities.result";

	public OpGetPopularCities() {
		super(METHOD_NAME);
	}

	@Override
	public Bundle execute(Context context, Request request)
	      throws ConnectionException, DataException, CustomRequestException {
		prepareConnection(context);
		// getPopularCities takes no arguments, so the params object is sent empty.
		connection.setPostText(buildRequestBody(new JsonObject()));
		NetworkConnection.ConnectionResult result = connection.execute();
		DataParser parser = new DataParser();
		Reader reader = new StringReader(result.body);
		try {
			ArrayList<Place> places = parser.getPopularCities(reader);
			Bundle bundle = new Bundle();
			bundle.putSerializable(RESULT, places);
			return bundle;
		} catch (IOException e) {
			// An IOException from parsing is rethrown as PogodaApiParseException; connection
			// failures from execute are not caught here.
			throw new PogodaApiParseException(e);
		}
	}

}
