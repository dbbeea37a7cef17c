/*
 * Wraps one Google Maps marker for a city's weather data and keeps its icon and size in step with
 * the date being shown. The required order is: construct (measures the size), prepare() (builds
 * MarkerOptions and the icon), then addToMap(). Later, updateDate() rebuilds the icon and
 * refreshIcon() pushes it to the marker on the map. Every public mutator and getBounds run under
 * one fair lock, so these steps can come from different threads.
 */
package com.branorix.pogoda.menu.map.markers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.branorix.pogoda.model.MapDataWeather;
import com.branorix.pogoda.utils.ResProvider;

import java.util.Date;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Wrapper for {@link com.google.android.gms.maps.model.Marker} which adds
 * auxiliary methods and fields necessary for this application
 * 
 */
public class OnetMarker {
	private static final String TAG = OnetMarker.class.getSimpleName();

	private final MapDataWeather mWeatherData;
	private final GoogleMap mMap;
	/**
	 * Fair lock: waiting threads acquire it in arrival order. It guards the options, the bitmap,
	 * the descriptor, the size fields and the map marker.
	 */
	private final ReentrantLock mMarkerLock = new ReentrantLock(true);
	private final Context mContext;

	private MarkerOptions mMarkerOptions;
	private BitmapDescriptor mBitmapDescriptor;
	private Bitmap mBitmapIcon;

	/**
	 * Measured in pixels by MarkerIconFactory; stays 0 while the data holds no weather.
	 */
	private int mMarkerWidth = 0;
	private int mMarkerHeight = 0;

	private final String mCity;

	/**
	 * Set by updateDate and cleared by refreshIcon, so the marker's icon is replaced only once per
	 * date change.
	 */
	private boolean mBitmapDescriptorChanged = false;

	private Marker mGoogleMarker;

	/**
	 * data must be non-null; the city is read once here and fixes the marker's identity for equals
	 * and hashCode.
	 */
	public OnetMarker(Context context, GoogleMap map, MapDataWeather data) {
		mMap = map;
		mWeatherData = data;
		mContext = context;
		mCity = data.getCity();
		calculateDimensions();
	}

	public boolean addToMap() {
		boolean addedToMap = false;
		try {
			mMarkerLock.lock();
			if (isAdded()) {
				// Throws if already added, or if prepare() has not run.
				throw new IllegalStateException("Marker already added");
			}
			if (mMarkerOptions == null) {
				throw new IllegalStateException("prepareMarker() was never called");
			}
			// With no weather data, the call returns false and adds nothing.
			if (mWeatherData.getData() != null) {
				mGoogleMarker = mMap.addMarker(mMarkerOptions);
				addedToMap = true;
			}
		} finally {
			mMarkerLock.unlock();
		}
		return addedToMap;
	}

	public void removeFromMap() {
		try {
			mMarkerLock.lock();
			if (mGoogleMarker != null) {
				mGoogleMarker.remove();
				mGoogleMarker = null;
			}
		} finally {
			mMarkerLock.unlock();
		}
	}

	public void prepare() {
		try {
			mMarkerLock.lock();
			// Builds fresh options each call; the icon is set only when weather data exists.
			LatLng latLng = new LatLng(mWeatherData.getLat(), mWeatherData.getLng());
			mMarkerOptions = new MarkerOptions();
			mMarkerOptions.position(latLng);
			if (mWeatherData.getData() != null) {
				prepareBitmapIcon();
				mMarkerOptions.icon(BitmapDescriptorFactory.fromBitmap(mBitmapIcon));
			}
		} finally {
			mMarkerLock.unlock();
		}
	}

	/**
	 * prepare() must have run before this, because mMarkerOptions is updated without a null check.
	 */
	public void updateDate(Date newDate) {
		try {
			mMarkerLock.lock();
			mWeatherData.setPresentedDate(newDate);
			calculateDimensions();
			if (mWeatherData.getData() != null) {
				// Passes the old bitmap for reuse; it is reused only if the new date gives the
				// same measured size.
				prepareBitmapIcon(mBitmapIcon);
			} else {
				mBitmapIcon = null;
			}
			mBitmapDescriptorChanged = true;
			if (mBitmapIcon != null) {
				mBitmapDescriptor = BitmapDescriptorFactory.fromBitmap(mBitmapIcon);
				mMarkerOptions.icon(mBitmapDescriptor);
			} else {
				mBitmapDescriptor = null;
			}
		} finally {
			mMarkerLock.unlock();
		}
	}

	/**
	 * After date is updated, refreshIcon() method should be called to change
	 * the marker appearance.
	 */
	public void refreshIcon() {
		try {
			mMarkerLock.lock();
			// change marker icon
			if (mBitmapDescriptorChanged && mBitmapDescriptor != null) {
				// mGoogleMarker is dereferenced without a check, so addToMap must have returned
				// true before this is called.
				mGoogleMarker.setIcon(mBitmapDescriptor);
			}
			mBitmapDescriptorChanged = false;
			// reshow marker, unless there is no weather for the presented date
			mGoogleMarker.setVisible(false);
			mGoogleMarker.setVisible(mBitmapIcon != null);

		} finally {
			mMarkerLock.unlock();
		}
	}

	public boolean isAdded() {
		try {
			mMarkerLock.lock();
			if (mGoogleMarker != null) {
				return true;
			} else {
				return false;
			}
		} finally {
			mMarkerLock.unlock();
		}
	}

	/**
	 * A rectangle centred on the marker's projected screen point; halves use integer division, so
	 * a 121 px width becomes 60 on each side, 120 px in all.
	 */
	public Rect getBounds(Projection projection) {
		try {
			mMarkerLock.lock();
			Point p = getScreenPosition(projection);
			return new Rect(p.x - (mMarkerWidth / 2), p.y - (mMarkerHeight / 2), p.x + (mMarkerWidth / 2), p.y
					+ (mMarkerHeight / 2));
		} finally {
			mMarkerLock.unlock();
		}
	}

	/**
	 * Uses the same temperature text and icon id as prepareBitmapIcon, so the stored size matches
	 * the bitmap that will be drawn.
	 */
	private void calculateDimensions() {
		if (mWeatherData.getData() != null) {
			String temp = mWeatherData.getMapFormattedTemperature(mContext);
			int iconId = ResProvider.small(mWeatherData.getStatus());
			mMarkerHeight = MarkerIconFactory.getIconHeight(mContext, mCity, temp, iconId);
			mMarkerWidth = MarkerIconFactory.getIconWidth(mContext, mCity, temp, iconId);
		} else {
			mMarkerWidth = 0;
			mMarkerHeight = 0;
		}
	}

	private void prepareBitmapIcon(Bitmap reusableBitmap) {
		int iconId = ResProvider.small(mWeatherData.getStatus());
		mBitmapIcon = MarkerIconFactory.createIcon(mContext, reusableBitmap, mCity,
				mWeatherData.getMapFormattedTemperature(mContext), iconId);
	}

	private void prepareBitmapIcon() {
		prepareBitmapIcon(null);
	}

	public MapDataWeather getData() {
		return mWeatherData;
	}

	private Point getScreenPosition(Projection projection) {
		double latitude = getData().getLat();
		double longitude = getData().getLng();
		LatLng latLng = new LatLng(latitude, longitude);
		// Converts the marker's coordinates to pixels for the map's current camera position.
		Point screenPosition = projection.toScreenLocation(latLng);
		return screenPosition;
	}

	@Override
	public boolean equals(Object o) {
		boolean equals = false;
		if (o == this) {
			equals = true;
		} else {
			if (!(o instanceof OnetMarker)) {
				equals = false;
			} else {
				OnetMarker m = (OnetMarker) o;
				// Equality compares only the city, so two markers for the same city are equal even
				// with different coordinates or data.
				equals = mCity.equals(m.mCity);
			}
		}
		return equals;
	}

	@Override
	public int hashCode() {
		// Derived only from the city, consistent with equals.
		int result = 17 + mCity.hashCode();
		return result;
	}

	@Override
	public String toString() {
		return "OnetMarker [city=" + mCity + "]";
	}

	public int getWidth() {
		return mMarkerWidth;
	}

	public int getHeight() {
		return mMarkerHeight;
	}
}
