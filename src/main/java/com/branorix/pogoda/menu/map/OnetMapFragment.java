/*
 * Live map fragment that shows weather markers for cities while expanded and a centred,
 * marker-free view while collapsed. Camera changes feed MapDataWeatherRequestSender, which sends
 * requests through the host activity's API; responses are passed in through
 * onMapDataWeatherReceived. That method builds markers and submits a MarkersPreparer to
 * mAsyncTaskExecutor; day changes submit a MarkerDayUpdater the same way. Both tasks pick
 * non-overlapping markers in the background, then updateMarkers applies the result under
 * mMarkersLock. Four dark ground overlays cover the globe and are visible only while the map is
 * expanded.
 */
package com.branorix.pogoda.menu.map;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.branorix.pogoda.asynctask.SimpleAsyncTask;
import com.branorix.pogoda.asynctask.SingleAsynctaskExecutor;
import com.branorix.pogoda.menu.map.markers.OnetMarker;
import com.branorix.pogoda.messagebus.MessageBus;
import com.branorix.pogoda.model.MapDataWeather;
import com.branorix.pogoda.model.Place;
import com.branorix.pogoda.server.API;
import com.branorix.pogoda.server.operations.OperationResult;
import com.branorix.pogoda.utils.GemiusHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.locks.ReentrantLock;

public class OnetMapFragment extends MapFragment implements GoogleMap.OnCameraChangeListener {

	private static final String TAG = OnetMapFragment.class.getSimpleName();
	private static final float DEFAULT_ZOOM = 8.0f;

	private GoogleMap mMap;
	private Place mSelectedPlace;
	private Date mSelectedDate;
	private GroundOverlay[] mGroundOverlays;
	/**
	 * Zoom and target from the previous camera callback, used to ignore callbacks where nothing
	 * changed.
	 */
	private float mPreviousZoom = DEFAULT_ZOOM;

	private LatLng mPreviousMapPosition;
	/**
	 * Delays the user-moved-map notification; each qualifying camera change restarts the delay.
	 */
	private final Handler mMapPositionChangedHandler = new Handler();

	private API mApi;

	private MapState mCurrentMapState;
	private ArrayList<OnetMarker> mMarkers;
	private SingleAsynctaskExecutor mAsyncTaskExecutor;
	private SimpleAsyncTask<Void, ArrayList<OnetMarker>> mPrepareMarkersTask;
	private SimpleAsyncTask<Void, ArrayList<OnetMarker>> mUpdateDateTask;
	/**
	 * Fair lock guarding structural changes and copies of mMarkers between background tasks and
	 * the code that applies their results.
	 */
	private final ReentrantLock mMarkersLock = new ReentrantLock(true);

	/**
	 * Stays -1 until setMapDimensions is called; setSelectedPlace recentres only after that.
	 */
	private int mCollapsedMapHeight = -1;

	private MapDataWeatherRequestSender mDownloader;

	// ------------------------------------------------------------
	// Lifecycle

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		mMap = getMap();
		mAsyncTaskExecutor = new SingleAsynctaskExecutor();

		mCurrentMapState = MapState.PARTIALLY_HIDDEN;
		mMarkers = new ArrayList<OnetMarker>();
		// onAttach runs before onActivityCreated, so mApi is already set when the sender is built.
		mDownloader = new MapDataWeatherRequestSender(mApi, mMap);

		// Four quadrants split at the equator and prime meridian, with latitudes ending at ±89.99
		// rather than exactly at the poles.
		mGroundOverlays = new GroundOverlay[4];
		mGroundOverlays[0] = mMap.addGroundOverlay(createOverlayOptions(new LatLngBounds(new LatLng(0.0, -180.0),
				new LatLng(89.99, 0.0))));
		mGroundOverlays[1] = mMap.addGroundOverlay(createOverlayOptions(new LatLngBounds(new LatLng(-89.99, -180.0),
				new LatLng(0.0, 0.0))));
		mGroundOverlays[2] = mMap.addGroundOverlay(createOverlayOptions(new LatLngBounds(new LatLng(0.0, 0.0),
				new LatLng(89.99, 180.0))));
		mGroundOverlays[3] = mMap.addGroundOverlay(createOverlayOptions(new LatLngBounds(new LatLng(-89.99, 0.0),
				new LatLng(0.0, 180.0))));
		// Overlays start hidden because the map starts PARTIALLY_HIDDEN.
		hideMapOverlay();

		Calendar cal = Calendar.getInstance(Locale.getDefault());
		// Markers show the current day until onDaySelected changes it.
		mSelectedDate = cal.getTime();

		mMap.setOnCameraChangeListener(this);

		setupMap();
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

		final View view;

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			view = super.onCreateView(inflater, container, savedInstanceState);

			// Below API 11 a transparent FrameLayout is added over the map view
			FrameLayout frameLayout = new FrameLayout(getActivity());
			frameLayout.setBackgroundColor(getResources().getColor(android.R.color.transparent));
			((ViewGroup) view).addView(frameLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
		} else {
			view = super.onCreateView(inflater, container, savedInstanceState);
		}
		return view;
	}

	@Override
	public void setPadding(int left, int top, int right, int bottom) {
		mMap.setPadding(left, top, right, bottom);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		mApi = (API) activity;
	}

	@Override
	public void onDetach() {
		mAsyncTaskExecutor.shutdownNow();
		super.onDetach();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Requests resume on start only if the map was expanded; onStop stops them in every state,
		// and onMapExpand starts them again later.
		if (mCurrentMapState == MapState.FULLY_VISIBLE) {
			mDownloader.startSendingRequests();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		mDownloader.stopSendingRequests();
	}

	// ------------------------------------------------------------
	// Handling Weather Data for Places

	@Override
	public void onMapCollapse() {
		// Collapsing recentres the map, hides the overlays, cancels queued marker tasks, removes
		// every marker and stops requests.
		mCurrentMapState = MapState.PARTIALLY_HIDDEN;
		centerPartiallyHidden();
		hideMapOverlay();
		mAsyncTaskExecutor.cancelSubmitted();
		removeMarkers();
		mDownloader.stopSendingRequests();
	}

	@Override
	public void onMapExpand() {
		mCurrentMapState = MapState.FULLY_VISIBLE;
		showMapOverlay();
		if (mSelectedPlace != null) {
			// This move targets the place at DEFAULT_ZOOM, so onCameraChange sees matching target
			// and zoom and does not report it as a user move.
			moveToLocation(mSelectedPlace.getLat(), mSelectedPlace.getLng(), false);
		}
		mDownloader.startSendingRequests();
	}

	@Override
	public void onMapDataWeatherReceived(List<MapDataWeather> mapDataList, OperationResult operationResult) {
		// The sender is told of every response, whatever the outcome, so it can send parked bounds
		// or schedule a retry. Markers are built only on success while expanded.
		mDownloader.onMapDataWeatherReceived(operationResult);
		if (operationResult == OperationResult.SUCCESS && mCurrentMapState == MapState.FULLY_VISIBLE) {
			// Starts from the markers already shown and appends one new marker per city not yet on
			// the map, so existing markers keep their state.
			final ArrayList<OnetMarker> markers = new ArrayList<OnetMarker>(mMarkers);
			for (MapDataWeather mapData : mapDataList) {
				if (!isMarkerForCityAlreadyOnMap(mapData.getCity())) {
					// New data is stamped with the currently selected day before its marker is
					// built.
					mapData.setPresentedDate(mSelectedDate);
					markers.add(new OnetMarker(getActivity(), mMap, mapData));
				}
			}

			// A task still PENDING is cancelled, so only the newest marker list is processed; a
			// task already running is left to finish.
			if (mPrepareMarkersTask != null && mPrepareMarkersTask.getStatus() == AsyncTask.Status.PENDING) {
				mAsyncTaskExecutor.cancelAsyncTask(mPrepareMarkersTask);
			}
			mPrepareMarkersTask = new MarkersPreparer(markers);
			try {
				mAsyncTaskExecutor.submit(mPrepareMarkersTask);
			} catch (RejectedExecutionException e) {
				// Rejected tasks are ignored
			}
		}
	}

	@Override
	public void onDaySelected(Date selectedDate) {
		mSelectedDate = selectedDate;

		// Same replace-if-pending rule as above, so only the newest day is applied.
		if (mUpdateDateTask != null && mUpdateDateTask.getStatus() == AsyncTask.Status.PENDING) {
			mAsyncTaskExecutor.cancelAsyncTask(mUpdateDateTask);
		}
		mUpdateDateTask = new MarkerDayUpdater(selectedDate);
		try {
			mAsyncTaskExecutor.submit(mUpdateDateTask);
		} catch (RejectedExecutionException e) {
			// Rejected tasks are ignored
		}
	}

	@Override
	public void setSelectedPlace(Place place) {
		mSelectedPlace = place;
		// Recentring waits until the dimensions are known and applies only while collapsed; the
		// expanded map recentres in onMapExpand instead.
		if (mCollapsedMapHeight != -1 && mCurrentMapState == MapState.PARTIALLY_HIDDEN) {
			centerPartiallyHidden();
		}
	}

	@Override
	public void setMapDimensions(final int collapsedMapHeight, final int mapHeight) {
		mCollapsedMapHeight = collapsedMapHeight;
		// A place set before the dimensions arrived is centred now.
		if (mCurrentMapState == MapState.PARTIALLY_HIDDEN && mSelectedPlace != null) {
			centerPartiallyHidden();
		}
	}

	// ------------------------------------------------------------
	// Setting map listeners

	@Override
	public void onCameraChange(final CameraPosition position) {

		// Counts as a user move only when a place is selected, the camera is off the place or away
		// from DEFAULT_ZOOM, something changed since the last callback, and the map is expanded.
		// For example, centring on the place at zoom 8 fails the second test, while a pan on the
		// expanded map passes every test.
		if (mSelectedPlace != null
				&& (position.zoom != DEFAULT_ZOOM || !isPositionEqual(position.target,
						new LatLng(mSelectedPlace.getLat(), mSelectedPlace.getLng())))
				&& (mPreviousMapPosition == null || !isPositionEqual(mPreviousMapPosition, position.target) || mPreviousZoom != position.zoom)
				&& mCurrentMapState == MapState.FULLY_VISIBLE) {
			mMapPositionChangedHandler.removeCallbacksAndMessages(null);
			// Fires one second after the last qualifying change, so a drag or fling produces one
			// notification.
			mMapPositionChangedHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					MessageBus.INSTANCE.mapPositionChangedByUser();
					GemiusHelper.sendPartialRequest(getContext());
				}
			}, 1000);
		}
		// Updated on every callback, qualifying or not, so the next comparison is made against the
		// latest camera.
		mPreviousZoom = position.zoom;
		mPreviousMapPosition = new LatLng(position.target.latitude, position.target.longitude);
		// Every camera change, including programmatic moves, reaches the request sender.
		mDownloader.onCameraChange(position);
	}

	private boolean isPositionEqual(final LatLng first, final LatLng second) {
		// Uses a tolerance of 1e-4 degrees on each axis, about 11 m of latitude; for example,
		// 52.00000 and 52.00009 compare equal.
		return Math.abs(first.latitude - second.latitude) < 1.0E-4f
				&& Math.abs(second.longitude - first.longitude) < 1.0E-4f;
	}

	// ------------------------------------------------------------
	// Helper methods

	@Override
	public boolean isDummy() {
		return false;
	}

	private void centerPartiallyHidden() {
		if (mSelectedPlace != null) {
			mMap.moveCamera(CameraUpdateFactory.zoomTo(DEFAULT_ZOOM));
			moveToLocation(mSelectedPlace.getLat(), mSelectedPlace.getLng(), false);
		}
	}

	private void setupMap() {
		// Turns off rotation gestures and the on-screen zoom buttons; pinch zoom is unaffected.
		mMap.getUiSettings().setRotateGesturesEnabled(false);
		mMap.getUiSettings().setZoomControlsEnabled(false);
	}

	private void showMapOverlay() {
		for (GroundOverlay overlay : mGroundOverlays) {
			overlay.setVisible(true);
		}
	}

	private void hideMapOverlay() {
		for (GroundOverlay overlay : mGroundOverlays) {
			overlay.setVisible(false);
		}
	}

	private void removeMarkers() {
		// Each marker is first taken off the map, then the list is emptied under mMarkersLock.
		for (OnetMarker marker : mMarkers) {
			marker.removeFromMap();
		}
		try {
			mMarkersLock.lock();
			mMarkers.clear();
		} finally {
			mMarkersLock.unlock();
		}
	}

	private void moveToLocation(double lat, double lng, boolean animate) {
		LatLng latLng = new LatLng(lat, lng);

		if (animate == false) {
			mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, DEFAULT_ZOOM));
		} else {
			mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, DEFAULT_ZOOM));
		}
	}

	private GroundOverlayOptions createOverlayOptions(LatLngBounds bounds) {
		// Each quadrant gets its own 100x100 bitmap filled entirely with alpha-160 black, which
		// transparency 0.3 then lightens further.
		Bitmap bitmap = makeShadow(Color.argb(160, 0, 0, 0));
		GroundOverlayOptions options = new GroundOverlayOptions();
		options.positionFromBounds(bounds);
		options.image(BitmapDescriptorFactory.fromBitmap(bitmap));
		options.transparency(0.3f);
		return options;
	}

	private Bitmap makeShadow(int color) {
		Rect rt = new Rect(0, 0, 256, 256);

		Paint myPaint = new Paint();
		myPaint.setColor(color);
		myPaint.setStyle(Paint.Style.FILL);
		Bitmap.Config conf = Bitmap.Config.ARGB_8888;
		Bitmap bmp = Bitmap.createBitmap(100, 100, conf);
		Canvas canvas = new Canvas(bmp);
		canvas.drawRect(rt, myPaint);
		return bmp;
	}

	private Rect getScreenRect() {
		final View v = getView();
		// Before the view exists an empty Rect is returned, and an empty Rect contains no marker.
		if (v != null) {
			return new Rect(0, 0, v.getWidth(), v.getHeight());
		} else {
			return new Rect();
		}
	}

	/**
	 * Matches cities by exact name, so a city repeated in a later response does not get a second
	 * marker.
	 */
	private boolean isMarkerForCityAlreadyOnMap(final String city) {

		for (OnetMarker marker : mMarkers) {
			if (marker.getData().getCity().equals(city)) {
				return true;
			}
		}
		return false;
	}

	// ------------------------------------------------------------
	// Choosing markers

	private void updateMarkers(final ArrayList<OnetMarker> selectedMarkers) {
		// Markers missing from the selection leave both the map and the list, newly selected
		// markers are appended, and every kept marker is then refreshed or added. For example,
		// with {A,B} shown and {B,C} selected, A is removed, C is appended, B's icon is refreshed
		// and C is added to the map.
		mMarkersLock.lock();
		try {
			final Iterator<OnetMarker> it = mMarkers.iterator();
			while (it.hasNext()) {
				final OnetMarker marker = it.next();
				if (!selectedMarkers.contains(marker)) {
					marker.removeFromMap();
					it.remove();
				}
			}
			// Drops markers already in mMarkers so that addAll does not duplicate them; this
			// changes the task's result list in place.
			selectedMarkers.removeAll(mMarkers);
			mMarkers.addAll(selectedMarkers);
			for (OnetMarker marker : mMarkers) {
				if (marker.isAdded()) {
					marker.refreshIcon();
				} else {
					marker.addToMap();
				}
			}
		} finally {
			mMarkersLock.unlock();
		}
	}

	enum MapState {
		FULLY_VISIBLE, PARTIALLY_HIDDEN
	}

	private class MarkerDayUpdater extends SimpleAsyncTask<Void, ArrayList<OnetMarker>> {

		/**
		 * Shadows the fragment's mSelectedDate, so the task keeps the date it was created with.
		 */
		private final Date mSelectedDate;
		private Projection mCurrentProjection;
		private final Context mContext;

		public MarkerDayUpdater(final Date selectedDate) {
			mSelectedDate = selectedDate;
			// Built on the fragment's thread while it is attached; getActivity must not be null
			// here.
			mContext = getActivity().getApplicationContext();
		}

		@Override
		protected void onPreExecute() {
			// The projection is captured before the background step, which then works from this
			// snapshot.
			mCurrentProjection = mMap.getProjection();
		}

		@Override
		protected ArrayList<OnetMarker> doInBackground(Void... params) {
			final ArrayList<OnetMarker> markers;
			try {
				// The list is copied under the lock, and dates are updated on the copy outside the
				// lock.
				mMarkersLock.lock();
				markers = new ArrayList<OnetMarker>(mMarkers);
			} finally {
				mMarkersLock.unlock();
			}

			for (OnetMarker marker : markers) {
				marker.updateDate(mSelectedDate);
			}
			// Selection is run again after the date update, using the projection captured in
			// onPreExecute.
			return MarkerSelector.select(markers, mCurrentProjection, mContext, getScreenRect());
		}

		@Override
		protected void onPostExecution(ArrayList<OnetMarker> selectedMarkers) {
			// The selection is applied to the map and to mMarkers once the task completes.
			updateMarkers(selectedMarkers);
		}

	}

	private class MarkersPreparer extends SimpleAsyncTask<Void, ArrayList<OnetMarker>> {

		private Projection mCurrentProjection;
		private ArrayList<OnetMarker> mMarkersToPrepare;
		private Context mContext;

		public MarkersPreparer(final ArrayList<OnetMarker> markers) {
			mMarkersToPrepare = markers;
			mContext = getActivity().getApplicationContext();
		}

		@Override
		protected void onPreExecute() {
			mCurrentProjection = mMap.getProjection();
		}

		@Override
		protected ArrayList<OnetMarker> doInBackground(final Void... params) {
			// Only selected markers not yet on the map are prepared, so work is limited to markers
			// that will actually be shown.
			final ArrayList<OnetMarker> selectedMarkers = MarkerSelector.select(mMarkersToPrepare, mCurrentProjection,
					mContext, getScreenRect());
			for (OnetMarker marker : selectedMarkers) {
				if (!marker.isAdded()) {
					marker.prepare();
				}
			}
			return selectedMarkers;
		}

		@Override
		protected void onPostExecution(final ArrayList<OnetMarker> selectedMarkers) {
			// The prepared selection goes through the same updateMarkers path as day changes.
			updateMarkers(selectedMarkers);
		}
	}
}
