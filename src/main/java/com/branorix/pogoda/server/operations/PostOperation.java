/*
 * Adds a POST connection to the JSON-RPC base. Subclasses must call prepareConnection before using
 * connection, and each call replaces it with a new one carrying the shared headers, content type
 * and encoding.
 */
package com.branorix.pogoda.server.operations;

import android.content.Context;

import com.foxykeep.datadroid.network.NetworkConnection;

public abstract class PostOperation extends BaseOperation {
	
	protected NetworkConnection connection;
	
	public PostOperation(String methodName) {
		super(methodName);
	}

	protected void prepareConnection(Context context) {
		prepareConnection(context, SERVER_URL);
	}
	
	protected void prepareConnection(Context context, String serverUrl) {
		connection = new NetworkConnection(context, serverUrl);
		connection.setHeaderList(postHeaders);
		connection.setContentEncoding(CONTENT_ENCODING);
		connection.setContentType(CONTENT_TYPE);
		connection.setMethod(NetworkConnection.Method.POST);
	}
}
