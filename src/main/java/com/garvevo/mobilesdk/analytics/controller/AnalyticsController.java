package com.garvevo.mobilesdk.analytics.controller;

import android.content.Context;

import com.garvevo.mobilesdk.analytics.configuration.GarvevoMobileAnalyticsConfiguration;
import com.garvevo.mobilesdk.analytics.delivery.EventDelivery;
import com.garvevo.mobilesdk.analytics.events.AnalyticsEvent;
import com.garvevo.mobilesdk.analytics.events.AnalyticsEventType;
import com.garvevo.mobilesdk.analytics.persistence.AnalyticsPersistenceClient;
import com.garvevo.mobilesdk.commons.log.SDKLogger;
import com.garvevo.mobilesdk.commons.monitors.NetworkMonitor;

import java.util.Map;

/**
 * Turns logged events into {@link AnalyticsEvent}s and hands them to the delivery.
 */
public class AnalyticsController {

	private static final SDKLogger LOGGER = SDKLogger.getInstance(AnalyticsController.class);

	/** Configuration the next events are delivered with */
	private GarvevoMobileAnalyticsConfiguration configuration;

	private final EventDelivery eventDelivery;

	/**
	 * Opens the event persistence and starts the delivery with its network monitor.
	 * 
	 * @param configuration
	 *            Analytics SDK Configuration object.
	 * @param context
	 *            Context of the application.
	 */
	public AnalyticsController(GarvevoMobileAnalyticsConfiguration configuration, Context context) {
		this.configuration = configuration;
		AnalyticsPersistenceClient.init(context);
		eventDelivery = new EventDelivery(new NetworkMonitor(context));
	}

	public void setConfiguration(GarvevoMobileAnalyticsConfiguration configuration) {
		this.configuration = configuration;
	}

	/**
	 * Delivers an event with the current configuration.
	 * 
	 * @param type
	 *            Event type.
	 * @param parameters
	 *            Event parameters.
	 */
	public void logEvent(AnalyticsEventType type, Map<String, String> parameters) {
		LOGGER.d("Logging event " + type);
		eventDelivery.deliver(new AnalyticsEvent(type, parameters, configuration), configuration);
	}
}
