/*
 * Downloads forecast periods for a set of city ids, replaces the locally stored periods with them,
 * and returns them under RESULT. execute reads the ids from the request, and createParams turns
 * them into a JSON array of strings. parsePeriods then reads the response body with DataParser.
 */
package com.branorix.pogoda.server.operations;

import android.content.Context;
import android.os.Bundle;

import com.foxykeep.datadroid.exception.ConnectionException;
import com.foxykeep.datadroid.exception.CustomRequestException;
import com.foxykeep.datadroid.exception.DataException;
import com.foxykeep.datadroid.network.NetworkConnection;
import com.foxykeep.datadroid.requestmanager.Request;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.branorix.pogoda.db.DataSaver;
import com.branorix.pogoda.model.Period;
import com.branorix.pogoda.parser.DataParser;
import com.branorix.pogoda.server.exceptions.PogodaApiParseException;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;

public class OpGetWeatherData extends PostOperation {

	private static final String METHOD_NAME = "getWeatherData";
	public static final String RESULT = "com.branorix.pogoda.server.GetWeatherData.result";
	private static final String TAG = OpGetWeatherData.class.getSimpleName();

	public OpGetWeatherData() {
		super(METHOD_NAME);
	}

	@Override
	public Bundle execute(Context context, Request request)
	      throws ConnectionException, DataException, CustomRequestException {
		
		// Must be non-null, since createParams iterates it; an empty array sends an empty cities
		// list.
		long[] ids = request.getLongArray("cities");

		Bundle bundle = new Bundle();
		prepareConnection(context);
		JsonObject params = createParams(ids);
		connection.setPostText(buildRequestBody(params));
		NetworkConnection.ConnectionResult result = connection.execute();

		try {
			ArrayList<Period> periods = parsePeriods(result.body);

			DataSaver dataSaver = new DataSaver(context);
			// Storage is replaced only after the response has parsed, so a parse failure keeps the
			// previous periods.
			dataSaver.replacePeriods(periods);
			
			bundle.putSerializable(RESULT, periods);
			return bundle;
		} catch (IOException e) {
			throw new PogodaApiParseException(e);
		}
	}

	private JsonObject createParams(long[] ids) {
		JsonObject params = new JsonObject();
		JsonArray array = new JsonArray();
		for (long id : ids) {
			// Ids go out as strings: {12, 34} becomes {"cities":["12","34"]}.
			array.add(new JsonPrimitive(String.valueOf(id)));
		}
		params.add("cities", array);
		return params;
	}

	/**
	 * Wraps the body in a Reader for the parser; the caller converts any IOException.
	 */
	private ArrayList<Period> parsePeriods(String data) throws IOException {
		DataParser parser = new DataParser();
		Reader reader = new StringReader(data);
		return parser.getWeatherData(reader);
	}
}
