/*
 * Fetches the full city list from the server, stores it locally in place of the previous cities,
 * and returns it in the result bundle under RESULT. The request carries empty params, and
 * DataParser parses the response body before anything is written.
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
import com.branorix.pogoda.db.DataSaver;
import com.branorix.pogoda.model.Place;
import com.branorix.pogoda.parser.DataParser;
import com.branorix.pogoda.server.exceptions.PogodaApiParseException;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;

public class OpGetAllCities extends PostOperation {

	private static final String METHOD_NAME = "getAllCities";
	public static final String RESULT = "com.branorix.pogoda.server.getAllCities.result";
	private static final String TAG = OpGetAllCities.class.getSimpleName();

	public OpGetAllCities() {
		super(METHOD_NAME);
	}

	@Override
	public Bundle execute(Context context, Request request)
	      throws ConnectionException, DataException, CustomRequestException {
		prepareConnection(context);
		connection.setPostText(buildRequestBody(new JsonObject()));
		try {
			NetworkConnection.ConnectionResult result = connection.execute();
			DataParser parser = new DataParser();
			DataSaver dataSaver = new DataSaver(context);
			Reader reader = new StringReader(result.body);
			ArrayList<Place> places = parser.getAllCities(reader);
			// Runs only after parsing succeeds, so a malformed response leaves the stored cities
			// untouched.
			dataSaver.replaceCities(places);

			Bundle bundle = new Bundle();
			bundle.putSerializable(RESULT, places);
			return bundle;
		} catch (IOException e) {
			// Parse failures surface as PogodaApiParseException, a CustomRequestException, rather
			// than as a raw IOException.
			throw new PogodaApiParseException(e);
		}
	}
}
