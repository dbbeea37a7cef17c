/*
 * Stand-in for DataDroid's NetworkConnection (com.foxykeep.datadroid), which no registry serves: one
 * HTTP call through HttpURLConnection with the given headers, content type and encoding, method
 * and post text. Any answer other than 200, or no answer, throws ConnectionException.
 */
package com.foxykeep.datadroid.network;

import android.content.Context;

import com.foxykeep.datadroid.exception.ConnectionException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public final class NetworkConnection {

    /**
     * Only GET and POST here; DataDroid's own Method also has PUT and DELETE.
     */
    public enum Method {
        GET, POST
    }

    /**
     * Carries only the body here; DataDroid's result also carries the response headers as a map.
     */
    public static final class ConnectionResult {
        public final String body;

        ConnectionResult(String body) {
            this.body = body;
        }
    }

    private final String mUrl;
    private HashMap<String, String> mHeaders = new HashMap<String, String>();
    private String mContentType;
    private String mContentEncoding;
    private Method mMethod = Method.GET;
    private String mPostText;

    public NetworkConnection(Context context, String url) {
        mUrl = url;
    }

    public void setHeaderList(HashMap<String, String> headers) {
        mHeaders = headers;
    }

    public void setContentType(String contentType) {
        mContentType = contentType;
    }

    public void setContentEncoding(String contentEncoding) {
        mContentEncoding = contentEncoding;
    }

    public void setMethod(Method method) {
        mMethod = method;
    }

    public void setPostText(String postText) {
        mPostText = postText;
    }

    public ConnectionResult execute() throws ConnectionException {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(mUrl).openConnection();
            connection.setRequestMethod(mMethod.name());
            for (Map.Entry<String, String> header : mHeaders.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            if (mContentType != null) {
                connection.setRequestProperty("Content-Type", mContentType);
            }
            if (mContentEncoding != null) {
                connection.setRequestProperty("Content-Encoding", mContentEncoding);
            }
            if (mMethod == Method.POST && mPostText != null) {
                byte[] post = mPostText.getBytes(StandardCharsets.UTF_8);
                connection.setDoOutput(true);
                connection.setFixedLengthStreamingMode(post.length);
                OutputStream out = connection.getOutputStream();
                out.write(post);
                out.close();
            }
            int status = connection.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                throw new ConnectionException("HTTP " + status + " from " + mUrl, status);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                body.write(buffer, 0, n);
            }
            in.close();
            return new ConnectionResult(new String(body.toByteArray(), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new ConnectionException(e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
