/*
 * Ties each screen to a bound BackendService for as long as it is started: onStart binds and
 * onStop unregisters and unbinds. Requests and other service calls made before the connection
 * arrives wait in two lists, which onServiceConnected flushes once it has registered the result
 * listener. Each result callback first reports its OperationResult to the network status notifier
 * and then posts the data on MessageBus. Pending requests survive activity recreation through the
 * saved instance state, but pending service calls do not.
 */
package com.branorix.pogoda;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.location.Location;
import android.os.Bundle;
import android.os.IBinder;

import com.foxykeep.datadroid.requestmanager.Request;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.branorix.pogoda.messagebus.MessageBus;
import com.branorix.pogoda.messagebus.MessageBusActivity;
import com.branorix.pogoda.model.MapDataWeather;
import com.branorix.pogoda.model.Period;
import com.branorix.pogoda.model.Place;
import com.branorix.pogoda.server.API;
import com.branorix.pogoda.server.APIRequestListener;
import com.branorix.pogoda.server.BackendService;
import com.branorix.pogoda.server.RequestFactory;
import com.branorix.pogoda.server.operations.OperationResult;
import com.branorix.pogoda.tutorial.TutorialController;
import com.branorix.pogoda.utils.NetworkConnectionStatusNotifier;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * This class is responsible for establishing connection between Activity
 * (subclasses) and background service. When new Activity is started it is
 * bounding to BackendService which is processing all requests. All callbacks
 * are also delivered via this class. This class also keeps queue of calls which
 * should be executed when service is bounded.
 * 
 */
public abstract class BaseActivity extends MessageBusActivity implements
		API {
	/**
	 * Assigned in onServiceConnected and not reset on disconnect or stop. sendRequest and
	 * executeServiceCall decide by mBound, whereas onUserTick and stopLocationUpdates only check
	 * this field for null.
	 */
	private BackendService mBackendService;
	private boolean mBound = false;
	/**
	 * Requests waiting for a connection. They are restored in onCreate and saved in
	 * onSaveInstanceState, which is why they are kept as a Parcelable ArrayList.
	 */
	private ArrayList<Request> mQueuedRequests;
	/**
	 * Runnables waiting for a connection. This list is rebuilt empty in every onCreate because it
	 * is never written to the Bundle.
	 */
	private ArrayList<Runnable> mQueuedServiceCalls;
	private static final String EXTRA_FUTURE_REQUESTS = "future_requests";

	private NetworkConnectionStatusNotifier mNetworkStatusNotifier;

	/**
	 * Registered with the service on connect and unregistered in onStop, so results arrive only
	 * while this activity is bound.
	 */
	private APIRequestListener mApiRequestListener = new APIRequestListener() {
		@Override
		public void onRequestGetAllCitiesFinished(
				List<Place> listPlaces, OperationResult operationResult) {
			handleNetworkStatusNotification(operationResult);
			MessageBus.INSTANCE.requestGetAllCitiesFinished(listPlaces, operationResult);
		}

		@Override
		public void onRequestGetLocationFinished(Place place,
				OperationResult operationResult) {
            handleNetworkStatusNotification(operationResult);
			MessageBus.INSTANCE.requestGetLocationFinished(place, operationResult);
		}

		@Override
		public void onRequestGetWeatherDataFinished(List<Period> periods,
				OperationResult operationResult) {
            handleNetworkStatusNotification(operationResult);
            // The subclass hook runs before bus subscribers receive the periods.
            BaseActivity.this.onRequestGetWeatherDataFinished();
			MessageBus.INSTANCE.requestGetWeatherDataFinished(periods, operationResult);
		}


		@Override
		public void onRequestGetMapDataFinished(List<MapDataWeather> mapData,
				OperationResult operationResult) {
			handleNetworkStatusNotification(operationResult);
			MessageBus.INSTANCE.requestGetMapDataFinished(mapData, operationResult);
		}
		
		@Override
		public void onRequestPopularCitiesFinished(List<Place> popularCities, OperationResult operationResult) {
			handleNetworkStatusNotification(operationResult);
			MessageBus.INSTANCE.requestPopularCitiesFinished(popularCities, operationResult);
		}
	};

	private ServiceConnection mConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			// We've bound to BackendService, cast the IBinder and get
			// BackendService instance
			BackendService.BackendServiceBinder binder = (BackendService.BackendServiceBinder) service;
			mBackendService = binder.getService();
			// The listener is registered before the queued requests are flushed so that their
			// results reach this activity.
			mBackendService.registerApiRequestListener(mApiRequestListener);
			// Setting the flag before flushing means any request or call made during the flush
			// goes straight to the service instead of back into the queues.
			mBound = true;
			sendQueuedRequests();
			executeQueuedServiceCalls();
			// The connection itself counts as user activity, the same signal subclasses send
			// through onUserTick.
			mBackendService.onUserTick();
		}

		@Override
		public void onServiceDisconnected(ComponentName arg0) {
			// Only the flag changes here. From now on new requests queue until the next
			// onServiceConnected.
			mBound = false;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getParcelableArrayList yields null when the key is absent, and the next check covers
		// that case. For example, a first launch has no Bundle and starts with an empty list,
		// while recreation with two unsent requests restores both, and they go out on the next
		// connection.
		if (null != savedInstanceState) {
			mQueuedRequests = savedInstanceState.getParcelableArrayList(EXTRA_FUTURE_REQUESTS);
		}
		if (mQueuedRequests == null) {
			mQueuedRequests = new ArrayList<Request>();
		}
		mQueuedServiceCalls = new ArrayList<Runnable>();
		mNetworkStatusNotifier = new NetworkConnectionStatusNotifier();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Bind to BackendService
		Intent intent = new Intent(this, BackendService.class);
		bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// The service is told only when connected; the binding from onStart is released even when
		// its connection is still pending or was lost.
		if (mBound) {
			mBackendService.unregisterApiRequestListener(mApiRequestListener);
			// Location updates stop whenever the activity stops, and the service is only told this
			// while it is connected.
			mBackendService.stopLocationUpdates();
			mBound = false;
		}
		unbindService(mConnection);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mNetworkStatusNotifier.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mNetworkStatusNotifier.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Only requests that have not yet been handed to the service are saved.
		outState.putParcelableArrayList(EXTRA_FUTURE_REQUESTS, mQueuedRequests);
		super.onSaveInstanceState(outState);
	}
	
	/**
	 * The controller is added under the tag "tutorial" only when no fragment with that tag exists.
	 * After recreation the restored fragment is kept and the newly passed controller is ignored.
	 */
	protected void setupTutorialController(TutorialController controller) {
	    TutorialController fragment =
                (TutorialController)getSupportFragmentManager().findFragmentByTag("tutorial");
        if (null == fragment) {
            getSupportFragmentManager()
                .beginTransaction()
                .add(controller, "tutorial")
                .commit();
        }
	}

	public void stopLocationUpdates() {
		if (mBackendService != null) {
			mBackendService.stopLocationUpdates();
		}
	}
	
    @Override
	public void onPushwooshRegistered() {
	    executeServiceCall(new Runnable() {
	        @Override
	        public void run() {
	            mBackendService.onPushwooshRegistered();
	        }
	    });
	}

	/**
	 * The Runnables dereference mBackendService, so they run at once only when bound. Otherwise
	 * they are queued and run, in insertion order, after the queued requests on the next connect.
	 */
	private void executeServiceCall(Runnable serviceCall) {
        if (mBound) {
            serviceCall.run();
        } else {
            mQueuedServiceCalls.add(serviceCall);
        }
    }

    public void enableNotifications(final boolean enable) {
        executeServiceCall(new Runnable() {
            @Override
            public void run() {
                mBackendService.enableNotifications(enable);
            }
        });
    }

    @Override
    public void sendGetAllCitiesRequest() {
        sendRequest(RequestFactory.getAllCitiesRequest());
    }
	
	@Override
    public void sendGetLocationRequest(Location location) {
        sendRequest(RequestFactory.getLocation(location));
    }

    @Override
    public void sendGetMapData(LatLng sw, LatLng ne, int densityFactor) {
        // The bounds are sent as four doubles: the southwest latitude and longitude, then the
        // northeast latitude and longitude.
        sendRequest(RequestFactory.getMapData(sw.latitude, sw.longitude, ne.latitude, ne.longitude, densityFactor));
    }
    
    @Override
    public void sendGetMapData(LatLngBounds bounds, int densityFactor) {
        sendGetMapData(bounds.southwest, bounds.northeast, densityFactor);
    }
    
    @Override
    public void sendGetPopularCitiesRequest() {
        sendRequest(RequestFactory.getPopularCities());
    }

    @Override
	public void sendGetWeatherData(List<Long> locationIds) {
		sendRequest(RequestFactory.getWeatherData(locationIds));
	}
	
	/**
     * Notifies backend service that user is active. 
     */
	protected void onUserTick() {
		if (mBackendService != null) {
			mBackendService.onUserTick();
		}
	}

	private void sendRequest(Request request) {
		// Requests sent while not bound wait for the next connection, which registers the listener
		// for their results.
		if (mBound) {
			mBackendService.sendRequest(request);
		} else {
			mQueuedRequests.add(request);
		}
	}

	/**
	 * Each request is removed before it is sent, so the list ends empty and a later reconnect does
	 * not resend it. mBackendService must already be set.
	 */
	protected void sendQueuedRequests() {
		Iterator<Request> iter = mQueuedRequests.iterator();
		while (iter.hasNext()) {
			Request request = iter.next();
			iter.remove();
			mBackendService.sendRequest(request);
		}
	}

	/**
	 * This hook is empty by default. It runs when weather data arrives, before the data is posted
	 * on MessageBus.
	 */
	protected void onRequestGetWeatherDataFinished() {
	}

	/**
	 * mBound is already true here, so a call made from inside one of these Runnables runs
	 * immediately instead of being added to the list being iterated.
	 */
	private void executeQueuedServiceCalls() {
		for (Runnable serviceCall : mQueuedServiceCalls) {
			serviceCall.run();
		}
		mQueuedServiceCalls.clear();
	}
	
	/**
	 * Any result other than SUCCESS is reported as a connection error, with this activity passed
	 * as the context.
	 */
	private void handleNetworkStatusNotification(OperationResult operationResult) {
		if (operationResult == OperationResult.SUCCESS) {
			mNetworkStatusNotifier.onRequestSuccessful();
		} else {
			mNetworkStatusNotifier.onRequestConnectionError(this);
		}
	}
}
