/*
 * Saves the device's push-notification configuration, subscribing it to the region of the caller's
 * location or to nothing. When the request carries a location, execute first resolves a Place
 * through OpGetLocation. performRequest then posts the GCM token, device id and subscription
 * string to the mobile-apps endpoint. With no location or no resolved place, the server receives
 * an empty subscription and the result bundle holds a null Subscription.
 */
package com.branorix.pogoda.server.operations;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;

import com.foxykeep.datadroid.exception.ConnectionException;
import com.foxykeep.datadroid.exception.CustomRequestException;
import com.foxykeep.datadroid.exception.DataException;
import com.foxykeep.datadroid.requestmanager.Request;
import com.google.android.gcm.GCMRegistrar;
import com.google.gson.JsonObject;
import com.branorix.pogoda.logger.Logger;
import com.branorix.pogoda.model.Place;
import com.branorix.pogoda.pushnotifications.Subscription;
import com.branorix.pogoda.server.exceptions.SubscriptionFailed;
import com.branorix.pogoda.utils.DeviceUuidFactory;

/**
 * Activating or deactivating notifications subscription made in two steps: 1. Getting place
 * based on your location. 2. Registrating with place.region (no location means no subscription).
 */
public class OpChangeNotificationsSubscriptionStatus extends PostOperation {

	private static final String METHOD_NAME = "savePushConfiguration";
	public static final String RESULT = OpChangeNotificationsSubscriptionStatus.class.getName();
	private static final String TAG = OpChangeNotificationsSubscriptionStatus.class.getSimpleName();
	
	public OpChangeNotificationsSubscriptionStatus() {
		super(METHOD_NAME);
	}
	
	@Override
	public Bundle execute(Context context, Request request) throws ConnectionException, DataException,
         CustomRequestException {
		Place place = null;
		// Optional; a null location skips the place lookup, and an empty subscription is saved.
		Location location = (Location) request.getParcelable("subscription_location");
		if (location != null) {
			OpGetLocation getLocation = new OpGetLocation();
			place = getLocation.performRequest(context, location);
		}
		Subscription sub = performRequest(context, location, place);
		
		Bundle bundle = new Bundle();
        bundle.putSerializable(RESULT, sub);
		return bundle;
	}
	
	private JsonObject createParams(Context context, String token, String region) {
		JsonObject params = new JsonObject();
		
		// A region of north gives Pogoda/north; a null region gives an empty string, which clears
		// the subscription.
		String subscriptions = region != null ? String.format("Pogoda/%s",region) : "";
			
		DeviceUuidFactory uuidFactory = new DeviceUuidFactory(context);
		params.addProperty("platform", 3);
		params.addProperty("token", token);
		params.addProperty("udid", uuidFactory.getDeviceUuid().toString());
		params.addProperty("subscriptions", subscriptions);
		params.addProperty("applicationId", "YOUR_APPLICATION_ID");
		return params;
	}

	public Subscription performRequest(Context context, Location location, Place place) throws ConnectionException, CustomRequestException {
	   Subscription subscription = null;
	   
	   // Uses the same server property as the other operations, but posts to its root rather than
	   // the JSON path.
	   prepareConnection(context, System.getProperty("pogoda.server", "http://mobileapps.example") + "/");
	   
	   String region = null;
	   if (place != null) {
		   region = place.getRegion();
	   }
	   
	   String token = GCMRegistrar.getRegistrationId(context);
	   // Without a GCM registration id no request is sent, and the caller gets SubscriptionFailed
	   // instead.
	   if (token == null || token.equals("")) {
	      Logger.d(TAG, "Not registered with GCM yet.");
	      throw new SubscriptionFailed("Not registered with GCM yet.");
	   }
	   
	   JsonObject params = createParams(context, token, region);
	   String body = buildRequestBody(params);
	   connection.setPostText(body);
	   connection.execute();
	   
	   // A Subscription is returned only when a place was resolved and the server call returned
	   // without throwing.
	   if (place != null) {
		   Logger.d(TAG, "Subscribe success %s", place.getRegion());
		   subscription = new Subscription(location.getLatitude(), location.getLongitude(), place.getRegion());
	   }
	   return subscription;
   }
}
