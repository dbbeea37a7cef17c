/*
 * Builds JSON-RPC 2.0 request bodies for subclasses and holds the constants and headers shared by
 * every server call. Each instance fixes its method name and a millisecond timestamp id when it is
 * constructed. buildRequestBody wraps caller-supplied params with these into an object with
 * jsonrpc, id, method and params keys, so every body built by one instance carries the same id.
 */
package com.branorix.pogoda.server.operations;

import com.foxykeep.datadroid.service.RequestService;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;

/**
 * Base operation which provide abstraction over common two-way communication with server
 */
public abstract class BaseOperation implements RequestService.Operation {

	protected final static String JSON_RPC = "2.0";
	protected static final String X_ONET_HEADER_NAME = "X-Onet-App";
	protected static final String X_ONET_APP = "YOUR_APP_ID";
	protected static final String CONTENT_TYPE = "application/json-rpc";
	protected static final String CONTENT_ENCODING = "application/json;charset=UTF-8";
	/**
	 * Read once at class load from the pogoda.server system property, with a fallback host; the
	 * JSON endpoint path is appended.
	 */
	protected static final String SERVER_URL = System.getProperty("pogoda.server", "http://weather-api.example") + "/json/";
	
    private static final String KEY_JSON_RPC = "jsonrpc";
    private static final String KEY_ID = "id";
    private static final String KEY_METHOD = "method";
    private static final String KEY_PARAMS = "params";
    
    private long id;
    private String methodName;
	/**
	 * Static and shared by all operations; it is filled once in the static block and handed to
	 * every connection.
	 */
	protected static HashMap<String, String> postHeaders = new HashMap<String, String>();
	
	static {
		postHeaders.put(X_ONET_HEADER_NAME, X_ONET_APP);
		postHeaders.put("Accept-Language", "pl;q=1, en;q=0.9, fr;q=0.8, de;q=0.7, ja;q=0.6, nl;q=0.5:");
	}
	
	public BaseOperation(String methodName) {
		this.id = System.currentTimeMillis();
		this.methodName = methodName;
	}
	
	protected String buildRequestBody(JsonElement params) {
		JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty(KEY_JSON_RPC, JSON_RPC);
        jsonObject.addProperty(KEY_ID, String.valueOf(id));
        jsonObject.addProperty(KEY_METHOD, methodName);
        jsonObject.add(KEY_PARAMS, params);
        return jsonObject.toString();
	}
}
