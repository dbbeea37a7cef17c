/*
 * Turns map camera moves into weather-data requests with at most one request outstanding. Each
 * camera change cancels queued work and posts a request for the visible bounds after DELAY ms. If
 * a request is still in flight, those bounds are parked in mNextRequestData. When
 * onMapDataWeatherReceived reports the response, the parked bounds are sent; after a failure with
 * nothing parked, the last bounds are retried after DELAY. startSendingRequests and
 * stopSendingRequests gate all sending through mDownloadData.
 */
package com.branorix.pogoda.menu.map;

import android.os.Handler;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLngBounds;
import com.branorix.pogoda.server.API;
import com.branorix.pogoda.server.operations.OperationResult;

/**
 * Class used for sending requests for weather data depending on current google
 * map state
 */
public class MapDataWeatherRequestSender implements GoogleMap.OnCameraChangeListener {

	private static final int DELAY = 500; // milliseconds
	private static final int LIMIT = 20;

	private static final String TAG = MapDataWeatherRequestSender.class.getSimpleName();

	private final API mApi;
	private final GoogleMap mMap;
	private final Handler mHandler;

	private boolean mDownloadData = false;
	/**
	 * True from sendRequest until onMapDataWeatherReceived; sendRequest throws rather than let two
	 * requests overlap.
	 */
	private boolean mDownloading = false;

	private LatLngBounds mNextRequestData;
	private LatLngBounds mLastRequestData;

	public MapDataWeatherRequestSender(final API api, final GoogleMap map) {
		mApi = api;
		mMap = map;
		mHandler = new Handler();
	}

	/**
	 * Parked bounds take priority over a retry. The delayed retry checks the state again when it
	 * runs, because a newer request may have started or sending may have stopped in the meantime.
	 */
	public void onMapDataWeatherReceived(final OperationResult operationResult) {
		mDownloading = false;
		if (mNextRequestData != null) {
			if (mDownloadData) {
				sendRequest(mNextRequestData);
			}
			mNextRequestData = null;
		} else if (operationResult != OperationResult.SUCCESS) {
			// Sending last request with constant delay
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (!mDownloading && (mLastRequestData != null) && mDownloadData) {
						sendRequest(mLastRequestData);
					}
				}
			}, DELAY);
		}
	}

	public void startSendingRequests() {
		// Clears the in-flight flag, so a response that never arrived while stopped does not leave
		// later bounds parked indefinitely.
		mDownloading = false;
		mDownloadData = true;
		downloadData();
	}

	public void stopSendingRequests() {
		mDownloadData = false;
		cancelCallbacks();
	}

	private void downloadData() {
		cancelCallbacks();

		// Bounds are read now, when the camera changes, not when the delayed task runs.
		final LatLngBounds mapBounds = mMap.getProjection().getVisibleRegion().latLngBounds;
		final Runnable nextRequest = new Runnable() {
			@Override
			public void run() {
				if (mDownloadData) {
					if (!mDownloading) {
						sendRequest(mapBounds);
					} else {
						mNextRequestData = mapBounds;
					}
				}
			}
		};
		mHandler.postDelayed(nextRequest, DELAY);
	}

	private void sendRequest(final LatLngBounds bounds) {
		if (!mDownloadData) {
			throw new IllegalStateException("Callers should ensure that mDownloadData is true");
		}
		if (mDownloading) {
			throw new IllegalStateException("Callers should ensure that there is no pending request");
		}
		mDownloading = true;
		mLastRequestData = bounds;
		mApi.sendGetMapData(bounds, LIMIT);
	}

	@Override
	public void onCameraChange(CameraPosition pos) {
		downloadData();
	}

	private void cancelCallbacks() {
		// Passing null removes every callback and message on this Handler, including pending
		// retries.
		mHandler.removeCallbacksAndMessages(null);
	}

}
