package com.branorix.pogoda.utils;

import android.content.Context;

import com.branorix.pogoda.logger.Logger;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import pl.privozo.pogoda.BuildConfig;

/**
 * Audience hits to the Gemius server: a full one with the page script identifier, a partial one
 * with the event script identifier. Each hit runs on its own thread, and failures are ignored.
 */
public class GemiusHelper {

    private static final String TAG = GemiusHelper.class.getSimpleName();

    public static void sendFullRequest(Context context) {
        sendRequest(BuildConfig.scriptIdentifier);
    }

    public static void sendPartialRequest(Context context) {
        sendRequest(BuildConfig.eventScriptIdentifier);
    }

    /**
     * The path starts with the time in milliseconds, so no cache answers the hit instead of the
     * server.
     */
    private static void sendRequest(final String identifier) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    URL url = new URL(System.getProperty("pogoda.server", "http://" + BuildConfig.gemiusServerHost)
                            + "/_" + System.currentTimeMillis() + "/redot.gif?id=" + URLEncoder.encode(identifier, "UTF-8"));
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    try {
                        Logger.d(TAG, "hit %s: %d", url, connection.getResponseCode());
                    } finally {
                        connection.disconnect();
                    }
                } catch (Exception e) {
                    Logger.e(TAG, "hit failed", e);
                }
            }
        }).start();
    }
}
