/*
 * Android service, both started and bound, that sends weather, place-lookup and
 * notification-subscription requests through one shared request manager and acts on their results.
 * Starting it with the fetch action requests weather for the user's saved cities; onUserTick does
 * the same and also asks GPS and network for a single location fix. That fix leads to a
 * subscription check and a place lookup. Finished requests update preferences, widgets and the
 * message bus, and then, for five of the request types, every listener registered through the
 * binder is told the outcome. A failed weather request still redraws the widgets, using an empty
 * list.
 */
package com.branorix.pogoda.server;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.widget.Toast;

import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.requestmanager.RequestManager;
import com.branorix.pogoda.PogodaPreferences;
import com.branorix.pogoda.logger.Logger;
import com.branorix.pogoda.messagebus.MessageBus;
import com.branorix.pogoda.model.MapDataWeather;
import com.branorix.pogoda.model.Period;
import com.branorix.pogoda.model.Place;
import com.branorix.pogoda.pushnotifications.Subscription;
import com.branorix.pogoda.server.operations.OpChangeNotificationsSubscriptionStatus;
import com.branorix.pogoda.server.operations.OperationResult;
import com.branorix.pogoda.utils.Utils;
import com.branorix.pogoda.widget.WeatherWidgetLargeProvider;
import com.branorix.pogoda.widget.WeatherWidgetSmallProvider;
import com.branorix.pogoda.widget.WeatherWidgetType;
import com.branorix.pogoda.widget.views.WidgetHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class BackendService extends Service {

    private static final String TAG = BackendService.class.getSimpleName();

    /**
     * Intent action handled by onStartCommand; a start with any other action, or with no intent,
     * sends no request.
     */
    public static final String ACTION_FETCH_WEATHER_DATA_AND_UPDATE_WIDGETS =
            "com.branorix.pogoda.fetch_weather_data_update_widgets";

    public static final String EXTRAS_IDS = "extras_ids";
    public static final String EXTRAS_UPDATE_INTERVAL = "extras_update_interval";

    public static final String RESULT = "com.branorix.pogoda.data_update.result";
    public static final String REQUEST_CODE = "com.branorix.pogoda.data_update.request_code";

    /**
     * Handed to clients in onBind; their getService call returns this instance, so they can call
     * registerApiRequestListener and sendRequest on it directly.
     */
    private IBinder mBinder;

    private LocationManager mLocationManager;

    public class BackendServiceBinder extends Binder {

        public BackendService getService() {
            return BackendService.this;
        }
    }

    /**
     * Process-wide singleton from OnetRequestManager.from, so requests from here and from bound
     * clients share one queue.
     */
    private OnetRequestManager mRequestManager;
    private PogodaPreferences mPrefs;
    /**
     * Plain list read by notifyListeners: a listener registered twice is called twice, and each
     * unregister removes one occurrence.
     */
    private List<APIRequestListener> mApiRequestListeners;

    @Override
    public void onCreate() {
        super.onCreate();
        mApiRequestListeners = new ArrayList<APIRequestListener>();
        mRequestManager = OnetRequestManager.from(getApplicationContext());
        mPrefs = new PogodaPreferences(getApplicationContext());
        mBinder = new BackendServiceBinder();
        mLocationManager = (LocationManager) getApplicationContext()
                .getSystemService(Context.LOCATION_SERVICE);
    }

    @Override
    public void onDestroy() {
        // A fix still awaited is given up, so the location listener does not outlive the service.
        mLocationManager.removeUpdates(mLocationListener);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Checked for null because a sticky service restarted by the system can be handed a null
        // intent.
        if (intent != null && intent.getAction() != null) {
            if (intent.getAction().equals(ACTION_FETCH_WEATHER_DATA_AND_UPDATE_WIDGETS)) {
                // update weather data - will be needed for the widget
                sendGetWeatherData(mPrefs.getUserCities());
            }
        }
        Utils.showToastDebugMessage(this, "Service.onStartCommand()", Toast.LENGTH_LONG);
        // Asks the system to recreate the service if it is killed; such a restart may not call
        // onStartCommand again, so no fetch runs until the next start or tick.
        return Service.START_STICKY_COMPATIBILITY;
    }

    /**
     * Entry point for bound clients: refreshes weather for saved cities and, when the
     * location-services preference is on, asks for one location fix.
     */
    public void onUserTick() {
        Logger.d(TAG, "onUserTick()");
        // update weather data
        sendGetWeatherData(mPrefs.getUserCities());
        requestLocationUpdates();
    }

    /**
     * Registers the same listener with both GPS and network providers, with zero minimum time and
     * distance, so the first fix from either arrives as soon as it can. Each call is caught on its
     * own, so a provider that throws IllegalArgumentException does not stop the other. When the
     * location-services preference is off, nothing is registered.
     */
    private void requestLocationUpdates() {
        if (mPrefs.getLocationServices()) {
            try {
                mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, mLocationListener);
            } catch(IllegalArgumentException ex) {
                ex.printStackTrace();
            }

            try {
                mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, mLocationListener);
            } catch(IllegalArgumentException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Disabling clears the stored subscription and sends an unsubscribe request. Enabling only
     * asks for a location fix; the subscription itself is requested later, in
     * checkNotificationSubscription, and only if the location-services preference is on.
     */
    public void enableNotifications(boolean enable) {
        if (!enable) {
            mPrefs.setSubscription(null);
            Request req = RequestFactory.unsubscribeFromNotifications();
            sendRequest(req);
        } else {
            requestLocationUpdates();
        }
    }

    private LocationListener mLocationListener = new LocationListener() {

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }

        @Override
        public void onLocationChanged(Location location) {
            // Removing the shared listener on the first fix makes each request one-shot: whichever
            // provider answers first wins, and the other provider's registration ends too.
            mLocationManager.removeUpdates(mLocationListener);
            onLocationUpdate(location);
        }
    };

    /**
     * Both preferences are read when the fix arrives, not when it was requested.
     */
    protected void onLocationUpdate(Location location) {
        if (mPrefs.getNotificationDifficultConditions()) {
            checkNotificationSubscription(location);
        }

        if (mPrefs.getLocationServices()) {
            checkLiveLocation(location);
        }
    }

    protected void checkNotificationSubscription(Location location) {
        Subscription sub = mPrefs.getSubscription();
        // Resubscribes when no subscription is stored or when the fix is more than 5000 metres
        // from the subscribed location, since Location.distanceTo returns metres; a fix 4.9 km
        // away sends nothing, and one 5.1 km away sends a new subscription.
        if (sub == null || sub.getLocation().distanceTo(location) > 5000) {
            Request req = RequestFactory.subscribeForNotifications(location);
            sendRequest(req);
        }
    }

    protected void checkLiveLocation(Location location) {
        Logger.d(TAG, "checkLiveLocation(): %s", location);
        // The resulting place is handled in mRequestListener under REQUEST_GET_LOCATION.
        sendRequest(RequestFactory.getLocation(location));
    }

    protected void onLiveLocationChanged(Place place) {
        Logger.d(TAG, "onLiveLocationChanged(): %s", place);
    }

    /**
     * Unsubscribe requests use the same SUBSCRIBE_FOR_NOTIFICATIONS type, so their result also
     * reaches this method and is stored here.
     */
    protected void onNotificationSubscription(Subscription sub) {
        mPrefs.setSubscription(sub);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * Drops any pending one-shot fix request from both providers.
     */
    public void stopLocationUpdates() {
        mLocationManager.removeUpdates(mLocationListener);
    }

    /**
     * Every request, whether it starts here or in a bound client, reports to the single
     * mRequestListener, which routes results by request type.
     */
    public void sendRequest(Request request) {
        mRequestManager.execute(request, mRequestListener);
    }

    private void sendGetWeatherData(List<Long> ids) {
        sendRequest(RequestFactory.getWeatherData(ids));
    }

    /**
     * Each callback does its type-specific work and then ends in notifyListeners with the matching
     * OperationResult.
     */
    private RequestManager.RequestListener mRequestListener = new RequestManager.RequestListener() {

        @Override
        public void onRequestFinished(Request request, Bundle resultData) {
            switch (request.getRequestType()) {
                case RequestFactory.REQUEST_GET_LOCATION: {
                    Place place = (Place) resultData.getSerializable("com.branorix.pogoda.server.GetLocation.result");
                    Long id = mPrefs.getLiveLocationId();
                    // If the looked-up place has the id already stored as the live location id,
                    // only a log line is written. Otherwise the place is saved, the message bus is
                    // told, and weather is fetched again for the user's cities.
                    if (id != null && id.equals(place.getId())) {
                        Logger.d(TAG, "onRequestFinished(): REQUEST_GET_LOCATION, same place: %s", place);
                    } else {
                        mPrefs.setLastPlace(place);
                        MessageBus.INSTANCE.liveLocationChanged();
                        sendGetWeatherData(mPrefs.getUserCities());
                        Logger.d(TAG, "onRequestFinished(): REQUEST_GET_LOCATION, changed place: %s", place);
                    }
                    break;
                }
                case RequestFactory.GET_WEATHER_DATA:
                    List<Period> data = (List<Period>) resultData.getSerializable("com.branorix.pogoda.server.GetWeatherData.result");
                    updateWidgets(data);
                    break;
                case RequestFactory.SUBSCRIBE_FOR_NOTIFICATIONS:
                    Subscription sub = (Subscription) resultData.getSerializable(OpChangeNotificationsSubscriptionStatus.RESULT);
                    onNotificationSubscription(sub);
                    break;
            }
            // Runs after the type-specific handling, so listeners see preferences and widgets that
            // are already updated.
            notifyListeners(request, resultData, OperationResult.SUCCESS);
        }

        @Override
        public void onRequestConnectionError(Request request, int statusCode) {
            switch (request.getRequestType()) {
                case RequestFactory.GET_WEATHER_DATA:
                    // The empty list still redraws the widgets, but updateFetchDate matches no
                    // period, so no widget's fetched date changes.
                    updateWidgets(new ArrayList<Period>()); // update widgets when an operation fails
                    break;
            }
            // Data is passed as null; notifyListeners reads the bundle only on SUCCESS.
            notifyListeners(request, null, OperationResult.CONNECTION_ERROR);
        }

        @Override
        public void onRequestDataError(Request request) {
            switch (request.getRequestType()) {
                case RequestFactory.GET_WEATHER_DATA:
                    updateWidgets(new ArrayList<Period>()); // update widgets when an operation fails
                    break;
            }
            notifyListeners(request, null, OperationResult.DATA_ERROR);
        }

        @Override
        public void onRequestCustomError(Request request, Bundle resultData) {
            switch (request.getRequestType()) {
                case RequestFactory.GET_WEATHER_DATA:
                    updateWidgets(new ArrayList<Period>()); // update widgets when an operation fails
                    break;
            }
            // Custom errors are reported to listeners as PARSER_ERROR.
            notifyListeners(request, null, OperationResult.PARSER_ERROR);
        }
    };

    @SuppressWarnings("unchecked")
    private void notifyListeners(Request request, Bundle resultData, OperationResult result) {
        int reqType = request.getRequestType();
        switch (reqType) {
        case RequestFactory.GET_ALL_CITIES:
            for (APIRequestListener l: mApiRequestListeners) {
                List<Place> data = null;
                if (result == OperationResult.SUCCESS) {
                    data = (List<Place>) resultData.getSerializable("com.branorix.pogoda.server.getAllCities.result");
                }
                l.onRequestGetAllCitiesFinished(data, result);
            }
            break;
        case RequestFactory.REQUEST_GET_LOCATION:
            for (APIRequestListener l: mApiRequestListeners) {
                Place data = null;
                if (result == OperationResult.SUCCESS) {
                    data = (Place) resultData.getSerializable("com.branorix.pogoda.server.GetLocation.result");
                }
                l.onRequestGetLocationFinished(data, result);
            }
            break;
        case RequestFactory.REQUEST_GET_MAP_DATA:
            for (APIRequestListener l: mApiRequestListeners) {
                List<MapDataWeather> data = null;
                if (result == OperationResult.SUCCESS) {
                    data = (List<MapDataWeather>) resultData.getSerializable("com.branorix.pogoda.server.GetMapData.result");
                }
                l.onRequestGetMapDataFinished(data, result);
            }
            break;
        case RequestFactory.REQUEST_GET_POPULAR_CITIES:
            for (APIRequestListener l: mApiRequestListeners) {
                List<Place> data = null;
                if (result == OperationResult.SUCCESS) {
                    data = (List<Place>) resultData.getSerializable("com.branorix.pogoda.server.GetPopularCities.result");
                }
                l.onRequestPopularCitiesFinished(data, result);
            }
            break;
        case RequestFactory.GET_WEATHER_DATA:
            for (APIRequestListener l: mApiRequestListeners) {
                List<Period> data = null;
                if (result == OperationResult.SUCCESS) {
                    data = (List<Period>) resultData.getSerializable("com.branorix.pogoda.server.GetWeatherData.result");
                }
                l.onRequestGetWeatherDataFinished(data, result);
            }
            break;
        default:
            break;
        }
    }

    public void registerApiRequestListener(APIRequestListener listener) {
        mApiRequestListeners.add(listener);
    }

    public void unregisterApiRequestListener(APIRequestListener listener) {
        mApiRequestListeners.remove(listener);
    }

    /**
     * After push registration, a location fix is requested only when difficult-conditions
     * notifications are on and no subscription is stored yet, so that the fix can lead to a first
     * subscription.
     */
    public void onPushwooshRegistered() {
        if (mPrefs.getNotificationDifficultConditions() && mPrefs.getSubscription() == null) {
            requestLocationUpdates();
        }
    }

    /**
     * Fetch dates for small and large widgets are set first, so WidgetHelper redraws every widget
     * with dates already recorded.
     */
    protected void updateWidgets(List<Period> periods) {
        AppWidgetManager widgetManager = AppWidgetManager.getInstance(this);
        int[] smallIds = widgetManager.getAppWidgetIds(new ComponentName(this, WeatherWidgetSmallProvider.class));
        int[] largeIds = widgetManager.getAppWidgetIds(new ComponentName(this, WeatherWidgetLargeProvider.class));

        updateFetchDate(WeatherWidgetType.SMALL, smallIds, periods);
        updateFetchDate(WeatherWidgetType.LARGE, largeIds, periods);
        WidgetHelper.updateWidgets(this);
    }

    /**
     * For each widget bound to a location, stores the current time as its fetched date if the
     * periods hold at least one entry for that location. For example, with periods for locations
     * 10 and 20, a widget bound to 20 gets a new date, while a widget bound to 30, or a widget
     * with no stored location, keeps its old date.
     */
    private void updateFetchDate(WeatherWidgetType type, int[] ids, List<Period> periods) {
        for (int widgetId : ids) {
            Long locationId = mPrefs.getWidgetLocationId(type, widgetId);
            if (locationId != null) {
                for (Period period : periods) {
                    if (period.getLocationId() == locationId.longValue()) {
                        mPrefs.setWidgetDataFetchedDate(type, widgetId, new Date());
                        // One date per widget is enough, so the search stops at the first matching
                        // period.
                        break;
                    }
                }
            }
        }
    }
}
