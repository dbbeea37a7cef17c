/*
 * Feeds a list of places to a list view, keeping the device's live location in the first slot and
 * the user's favorites after it. Row views are built fresh for each position. Row radio buttons
 * report back through an internal listener, which records the selection and refreshes the list.
 * Every refresh goes through the overridden notifyDataSetChanged, which turns drag mode off when
 * the list cannot be reordered and clears a selection that no longer points at a shown place. Each
 * selection change, including clearing it, is passed on to the listener given at construction.
 */
package com.branorix.pogoda.favorites;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.google.common.base.Objects;
import com.branorix.pogoda.model.Place;
import com.branorix.pogoda.weather.OnPlaceCheckedListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FavoriteAdapter extends BaseAdapter {
	private static final String TAG = FavoriteAdapter.class.getSimpleName();

	/**
	 * The live location always occupies this slot, and its value may be null before a location is
	 * known.
	 */
	public static final int CURRENT_LOCATION_POSITION = 0;

	private static final int TYPE_CURRENT_LOCATION_VIEW = 0;
	private static final int TYPE_REGULAR_VIEW = 1;
	private static final int VIEW_TYPE_COUNT = 2;
	/**
	 * Element 0 is the live location and the rest are favorites; methods that rebuild the list
	 * re-insert it at index 0.
	 */
	private List<Place> mPlaces;

	private boolean mDragIconsEnabled;
	private Context mContext;
	private final OnPlaceCheckedListener mOnPlaceCheckedListener;
	private Place mLiveLocation;
	private boolean mLocationServices;
	private Place mSelectedPlace;
	/**
	 * Marks whether mSelectedPlace came from the live location row rather than a favorite row.
	 */
	private boolean mLiveLocationSelected = true;
	/**
	 * Row views call this instead of the outer listener, so the adapter stores the choice,
	 * forwards it to the outer listener and redraws so only the new row shows as checked.
	 */
	private OnPlaceCheckedListener mOnPlaceCheckedInternalListener = new OnPlaceCheckedListener() {
		@Override
		public void onPlaceChecked(Place city,
				boolean currentUserLocationSelected) {
			setSelectedPlace(city, currentUserLocationSelected);
			notifyDataSetChanged();
		}

	};
	private Typeface mTypeface;
	private boolean mCitiesSelectable;

	public FavoriteAdapter(Context context, Place liveLocation,
			boolean locationServices, boolean citiesSelectable,
			OnPlaceCheckedListener onCitySelectedListener) {
		super();
		mContext = context;
		mOnPlaceCheckedListener = onCitySelectedListener;
		this.mPlaces = new ArrayList<Place>();
		mLiveLocation = liveLocation;
		mPlaces.add(mLiveLocation);
		mDragIconsEnabled = false;
		mLocationServices = locationServices;
		mTypeface = null;
		mCitiesSelectable = citiesSelectable;
	}

	public void setTypeface(Typeface tf) {
		mTypeface = tf;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;

		// A row is checked when its place equals the selection, so a null selection also matches
		// an empty live location slot.
		boolean checked = Objects
				.equal(getItem(position), mSelectedPlace);
		// convertView is not reused; a new row view is built on each call.
		if (position == CURRENT_LOCATION_POSITION) {
			view = new LocationServiceItem(mContext, mLocationServices,
					mCitiesSelectable, checked, mOnPlaceCheckedInternalListener,
					getItem(position), mTypeface);
		} else {
			view = new PlaceListItem(mContext, getItem(position),
					mDragIconsEnabled, mCitiesSelectable, checked,
					mOnPlaceCheckedInternalListener, mTypeface);
		}

		return view;
	}

	/**
	 * The passed list becomes the backing list itself and receives the live location at index 0,
	 * so the caller's list sees that insert. The first favorite is selected only when nothing is
	 * selected yet, before the insert shifts it to index 1.
	 */
	public void addAll(List<Place> collection) {
		mPlaces = collection;
		if (mSelectedPlace == null && !collection.isEmpty()) {
			setSelectedPlace(collection.get(0), false);
		}
        mPlaces.add(CURRENT_LOCATION_POSITION, mLiveLocation);
		notifyDataSetChanged();
	}

	/**
	 * Clearing still keeps the live location slot so position 0 stays valid.
	 */
	public void clear() {
		mPlaces.clear();
		mPlaces.add(mLiveLocation);
		notifyDataSetChanged();
	}

	/**
	 * Slot 0 counts as displayed only when it holds a place and location services are on.
	 */
	public boolean isLocationItemDisplayed() {
		return mPlaces.get(CURRENT_LOCATION_POSITION) != null
				&& mLocationServices;
	}

	public void remove(int position) {
		mPlaces.remove(position);
		notifyDataSetChanged();
	}

	public void swapItems(int from, int to) {
		// The live location slot never moves; the list is still refreshed so a drag over it
		// redraws rows in their unchanged places.
		if (from == CURRENT_LOCATION_POSITION || to == CURRENT_LOCATION_POSITION) {
			notifyDataSetChanged();
			return;
		}
		Collections.swap(mPlaces, from, to);
		notifyDataSetChanged();
	}

	/**
	 * Removes and then re-inserts, so with [live, A, B, C] moving 1 to 3 gives [live, B, C, A].
	 */
	public void moveItem(int from, int to) {
		if (from == to) {
			return;
		} else {
			Place place = mPlaces.get(from);
			mPlaces.remove(from);
			mPlaces.add(to, place);
			notifyDataSetChanged();
		}
	}

	public void onLocationServicesSettingsChanged(boolean enabled) {
		mLocationServices = enabled;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mPlaces.size();
	}

	@Override
	public Place getItem(int position) {
		return mPlaces.get(position);
	}

	@Override
	public long getItemId(int position) {
		// An empty live location slot has id 0.
		return mPlaces.get(position) != null ? mPlaces.get(position).getId() : 0;
	}

	@Override
	public int getViewTypeCount() {
		return VIEW_TYPE_COUNT;
	}

	@Override
	public int getItemViewType(int position) {
		if (position == CURRENT_LOCATION_POSITION) {
			return TYPE_CURRENT_LOCATION_VIEW;
		} else {
			return TYPE_REGULAR_VIEW;
		}
	}

	public boolean isIconDraggingEnabled() {
		return mDragIconsEnabled;
	}

	public void setLocationServices(boolean locationServices) {
		this.mLocationServices = locationServices;
		notifyDataSetChanged();
	}

	/**
	 * Ignored while location services are off, so the live slot keeps its previous value.
	 */
	public void setLastPlace(Place place) {
		if (mLocationServices) {
            mLiveLocation = place;
			mPlaces.remove(CURRENT_LOCATION_POSITION);
			mPlaces.add(CURRENT_LOCATION_POSITION, mLiveLocation);
			notifyDataSetChanged();
		}
	}

	@Override
	public void notifyDataSetChanged() {
		// Drag mode is switched off once the list falls below three entries, for example after a
		// removal.
		if (!isOrderable()) {
			mDragIconsEnabled = false;
		}
		// The selection stays only if it is among the favorites, or if it is the live location
		// while services are on. With [live, A, B] and selection C, it is cleared to null and the
		// outer listener is told.
		List<Place> userSelectedPlaces = mPlaces.size() > 1 ? mPlaces.subList(1,
				mPlaces.size()) : new ArrayList<Place>();
		if (!userSelectedPlaces.contains(mSelectedPlace)&&(!mLocationServices||!Objects.equal(mLiveLocation, mSelectedPlace))) {
			setSelectedPlace(null, false);
		}
		super.notifyDataSetChanged();
	}

	/**
	 * Checks is called favorites list orderable.
	 * 
	 * @return true if there are at least two favorite cities.
	 */
	public boolean isOrderable() {
		// The live location slot is counted too, so three entries means two favorites.
		return (getCount() > 2);
	}

	/**
	 * This method turn favorite cities ordering mode, which can be turned on
	 * and off by calling method.
	 */
	public void changeOrderingMode() {
		// Turning the mode on only succeeds when the list is orderable; otherwise it stays off.
		if (isIconDraggingEnabled()) {
			mDragIconsEnabled = false;
		} else {
			mDragIconsEnabled = isOrderable();
		}
		notifyDataSetChanged();
	}

	public Place getSelectedPlace() {
		return mSelectedPlace;
	}

	public boolean isLiveLocationSelected() {
		// The flag keeps its last value after the selection is cleared, so both are checked.
		return mSelectedPlace != null && mLiveLocationSelected;
	}

	/**
	 * Selects the first place with the given id, with the live flag set by equals against the live
	 * location. An id not in the list changes nothing and triggers no refresh.
	 */
	public void setSelectedPlace(long locationId) {
		for (Place place : mPlaces) {
			if (place != null&&locationId == place.getId()) {
				setSelectedPlace(place, place.equals(mLiveLocation));
				notifyDataSetChanged();
				break;
			}
		}
	}

	/**
	 * Does not refresh the list; callers decide when to redraw.
	 */
	private void setSelectedPlace(Place place,
			boolean currentUserLocationSelected) {
		mSelectedPlace = place;
		this.mLiveLocationSelected = currentUserLocationSelected;
		mOnPlaceCheckedListener.onPlaceChecked(place,
				currentUserLocationSelected);
	}
}
