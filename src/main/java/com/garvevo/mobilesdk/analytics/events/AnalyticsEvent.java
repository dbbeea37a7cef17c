package com.garvevo.mobilesdk.analytics.events;

import com.garvevo.mobilesdk.analytics.configuration.GarvevoMobileAnalyticsConfiguration;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * An analytics event: its type and parameters, the configuration it is delivered with and the
 * time it happened. {@link #toString()} is its JSON form, which is sent and stored.
 */
public class AnalyticsEvent {

	public static final String TYPE_KEY = "type";
	public static final String PARAMS_KEY = "params";

	/** Row id when read from persistence, -1 otherwise */
	private final long id;
	private final long timestamp;
	private final AnalyticsEventType type;
	private final Map<String, String> parameters;
	private final GarvevoMobileAnalyticsConfiguration configuration;

	/**
	 * A new event, happening now.
	 */
	public AnalyticsEvent(AnalyticsEventType type, Map<String, String> parameters,
			GarvevoMobileAnalyticsConfiguration configuration) {
		this(-1, System.currentTimeMillis(), type, parameters, configuration);
	}

	/**
	 * An event read from persistence.
	 */
	public AnalyticsEvent(long id, long timestamp, AnalyticsEventType type,
			Map<String, String> parameters, GarvevoMobileAnalyticsConfiguration configuration) {
		this.id = id;
		this.timestamp = timestamp;
		this.type = type;
		this.parameters = parameters;
		this.configuration = configuration;
	}

	public long getId() {
		return id;
	}

	/**
	 * @return Time the event happened, in milliseconds since the epoch.
	 */
	public long getTimestamp() {
		return timestamp;
	}

	public AnalyticsEventType getType() {
		return type;
	}

	public GarvevoMobileAnalyticsConfiguration getConfiguration() {
		return configuration;
	}

	/**
	 * @return JSON object of the type and parameters, e.g.
	 *         {"type":"REGISTER","params":{"ctId":"abc"}}.
	 */
	@Override
	public String toString() {
		try {
			return new JSONObject().put(TYPE_KEY, type.name())
					.put(PARAMS_KEY, new JSONObject(parameters)).toString();
		} catch (JSONException e) {
			// put() only throws for a null name
			throw new IllegalStateException(e);
		}
	}
}
