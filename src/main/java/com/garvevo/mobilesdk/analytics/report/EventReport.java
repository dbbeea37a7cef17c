package com.garvevo.mobilesdk.analytics.report;

import com.garvevo.mobilesdk.analytics.configuration.GarvevoMobileAnalyticsConfiguration;
import com.garvevo.mobilesdk.analytics.events.AnalyticsEvent;
import com.garvevo.mobilesdk.commons.log.SDKLogger;
import com.garvevo.mobilesdk.commons.utils.UserAgentProvider;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Sends one event to the analytics server: POST /v1/events with the event's JSON form as the
 * body, at the configuration's scheme, domain and port. Runs on the calling thread.
 */
public class EventReport {

	private static final String EVENTS_PATH = "/v1/events";
	private static final String RETRY_AFTER_HEADER = "Retry-After";
	/** Retry-After given as an HTTP date instead of seconds */
	private static final String HTTP_DATE_FORMAT = "EEE, dd MMM yyyy HH:mm:ss zzz";

	private static final SDKLogger LOGGER = SDKLogger.getInstance(EventReport.class);

	/**
	 * Result of a report.
	 */
	public interface EventReportCallback {
		/**
		 * The server accepted the event (a 2xx answer).
		 */
		void onSuccess(AnalyticsEvent event, GarvevoMobileAnalyticsConfiguration configuration);

		/**
		 * The event was not delivered.
		 * 
		 * @param t
		 *            Cause of the failure.
		 * @param retryAfter
		 *            When the server asks to retry (its Retry-After), or null.
		 */
		void onFailed(AnalyticsEvent event, GarvevoMobileAnalyticsConfiguration configuration,
				Throwable t, Date retryAfter);
	}

	/**
	 * Sends the event and reports the result to the callback.
	 */
	public void sendRequest(AnalyticsEvent event,
			GarvevoMobileAnalyticsConfiguration configuration, EventReportCallback callback) {
		HttpURLConnection connection = null;
		try {
			// Port 0 (not set) means the scheme's default port.
			URL url = new URL(configuration.getScheme(), configuration.getDomain(),
					configuration.getPort() > 0 ? configuration.getPort() : -1, EVENTS_PATH);
			byte[] body = event.toString().getBytes("UTF-8");
			connection = (HttpURLConnection) url.openConnection();
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setFixedLengthStreamingMode(body.length);
			connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
			if (UserAgentProvider.getUserAgent() != null) {
				connection.setRequestProperty("User-Agent", UserAgentProvider.getUserAgent());
			}
			OutputStream out = connection.getOutputStream();
			try {
				out.write(body);
			} finally {
				out.close();
			}
			int code = connection.getResponseCode();
			if (code / 100 == 2) {
				drain(connection.getInputStream());
				callback.onSuccess(event, configuration);
			} else {
				drain(connection.getErrorStream());
				callback.onFailed(event, configuration, new IOException("Server answered HTTP "
						+ code + " to " + url), parseRetryAfter(connection.getHeaderField(RETRY_AFTER_HEADER)));
			}
		} catch (IOException e) {
			callback.onFailed(event, configuration, e, null);
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	/**
	 * Reads an answer's body to its end so the connection can be reused.
	 */
	private static void drain(InputStream in) throws IOException {
		if (in != null) {
			try {
				byte[] buffer = new byte[512];
				while (in.read(buffer) != -1) {
					// discard
				}
			} finally {
				in.close();
			}
		}
	}

	/**
	 * @param value
	 *            Retry-After header: seconds to wait or an HTTP date.
	 * @return The date to retry at, or null when the header is absent or unreadable.
	 */
	private static Date parseRetryAfter(String value) {
		if (value == null) {
			return null;
		}
		try {
			return new Date(System.currentTimeMillis() + Long.parseLong(value.trim()) * 1000);
		} catch (NumberFormatException e) {
			try {
				return new SimpleDateFormat(HTTP_DATE_FORMAT, Locale.US).parse(value.trim());
			} catch (ParseException pe) {
				LOGGER.w("Unreadable Retry-After: " + value);
				return null;
			}
		}
	}
}
