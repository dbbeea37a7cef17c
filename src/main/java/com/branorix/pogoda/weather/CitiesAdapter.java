/*
 * Pager adapter that holds an ordered list of location ids and builds one fragment per id for the
 * current DisplayMode: temperature, long-term or pressure, with an EmptyFragment for a null id.
 * Slot 0 can be a live location, which mDisplayingLiveLocation records. A fragment's identity is a
 * CityFragmentId made of location, mode and live flag. getItemPosition compares each fragment's id
 * with the ids the slots produce now, so after a mode or list change plus notifyDataSetChanged,
 * stale pages report POSITION_NONE. On a mode change, only the current page can fade in, tracked
 * through mDisplayModeTransitionState.
 */
package com.branorix.pogoda.weather;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.NotRecreatingFragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;

import com.branorix.pogoda.longtermweather.LongTermWeatherFragment;
import com.branorix.pogoda.menu.map.DisplayMode;

import java.util.ArrayList;
import java.util.List;

public class CitiesAdapter extends NotRecreatingFragmentStatePagerAdapter {
    private static final String TAG = CitiesAdapter.class.getSimpleName();

    final private static int LIVE_LOCATION_POSITION = 0;

    private DisplayMode mCurrentState;

    /**
     * True only when the list came through the overload that takes a live id, meaning slot 0 is
     * the live location.
     */
    private boolean mDisplayingLiveLocation = false;

    private List<Long> mLocations;

    private ViewPager mCitiesPager;

    private boolean mAnimateStateChange = false;

    /**
     * Stays PENDING until the first animated page of a mode change is built. It then becomes DONE,
     * so pages built afterwards appear without a fade.
     */
    private DisplayModeTransitionState mDisplayModeTransitionState;

    enum DisplayModeTransitionState {
        PENDING,
        DONE
    }

    public CitiesAdapter(ViewPager viewPager, FragmentManager fm, DisplayMode state) {
        super(fm);

        mCurrentState = state;
        mCitiesPager = viewPager;
        mDisplayModeTransitionState = DisplayModeTransitionState.PENDING;
        mLocations = new ArrayList<Long>();
    }

    @Override
    public Fragment getItem(int position) {
    	boolean animate = shouldBeAnimated(position);
    	boolean liveLocation = (position == LIVE_LOCATION_POSITION && mDisplayingLiveLocation);

    	CityFragment fragment = null;
    	// A null entry gets a placeholder page. getItemId gives such entries the EMPTY mode
    	// regardless of the current mode.
    	if(mLocations.get(position) == null){
    		fragment = new EmptyFragment();
    	} else {
    		switch (mCurrentState) {
    		case TEMP:
    			fragment = WeatherTemperatureFragment.create(mLocations.get(position).longValue(), liveLocation);
    			break;

    		case LONG_TERM:
    			fragment = LongTermWeatherFragment.create(mLocations.get(position), liveLocation);
    			break;

    		case MORE:
    			fragment = WeatherPressureFragment.create(mLocations.get(position), liveLocation);
    			break;

    		default:
    			throw new IllegalStateException("Unsupported displaymode: " + mCurrentState.toString());
    		}    		
    	}
    	

    	// Example: with the pager on page 2, setCurrentState(LONG_TERM, true) makes getItem(2)
    	// fade in and mark DONE. getItem(1) and getItem(3) never animate, whichever order the
    	// pager builds them in.
    	if (animate) {
    		fragment.animateLayoutAfterCreating();
    		mDisplayModeTransitionState = DisplayModeTransitionState.DONE;
    	}		

    	return fragment;
    }

    public int getCount() {
    	return mLocations.size();
    }

    public boolean isEmpty() {
    	return getCount() == 0;
    }

    /**
     * Resetting to PENDING lets the next fragment built for the current page fade in, provided
     * animateStateChange is true.
     */
    public void setCurrentState(DisplayMode state, boolean animateStateChange) {
        mDisplayModeTransitionState = DisplayModeTransitionState.PENDING;
        mCurrentState = state;
        mAnimateStateChange = animateStateChange;
        notifyDataSetChanged();
    }

    public void setCurrentLocation(Long locationId) {
        int locationIndex = mLocations.indexOf(locationId);
        // NO_ID is -1, the same value indexOf returns for an absent id.
        if(locationIndex == ViewPager.NO_ID){
        	throw new IllegalArgumentException(
        			"Given locationId should be present in the list passed to setFavorites(List<Long>favs)");
        }
        mCitiesPager.setCurrentItem(locationIndex, false);
    }

    public DisplayMode getCurrentState() {
        return mCurrentState;
    }

    @Override
    public Object getItemId(int position) {
    	if(mLocations.get(position) != null){
    		return new CityFragmentId(mLocations.get(position), mCurrentState,
            		position == LIVE_LOCATION_POSITION && mDisplayingLiveLocation);
    	} else {
    		return new CityFragmentId(mLocations.get(position), DisplayMode.EMPTY,
            		true);
    	}

    }

    @Override
    public int getItemPosition(Object object) {
        // Every object passed here is assumed to be a CityFragment, as all fragments built by
        // getItem are.
        CityFragment cityFragment = (CityFragment) object;
        CityFragmentId id = new CityFragmentId(cityFragment.getLocationId(), cityFragment.getDisplayMode(),
                cityFragment.isLiveLocation());

        for (int i = 0; i < mLocations.size(); i++) {
            if (getItemId(i).equals(id)) {
                return i;
            }
        }
        return POSITION_NONE;
    }

    public CityFragment getCurrentFragment() {
        return getCount() == 0 ? null : (CityFragment) getFragment(mCitiesPager.getCurrentItem());
    }

    public void updateLocations(List<Long> locations){
    	updateLocations(locations, false);
    }
    
    /**
     * The live id is inserted at index 0 of the caller's own list before copying, so the caller's
     * list is changed too.
     */
    public void updateLocations(List<Long> locations, Long liveLocationId){
    	locations.add(0, liveLocationId);
    	updateLocations(locations, true);
    }
    
    private void updateLocations(List<Long> locations, boolean includesLiveLocation) {
    	// The entries are copied into the internal list, so later changes to the caller's list do
    	// not reach the adapter until the next update.
    	mLocations.clear();
    	
    	mLocations.addAll(locations);
    	
    	mDisplayingLiveLocation = includesLiveLocation;
    	notifyDataSetChanged();
    }
    
    /**
     * True only when a mode change is pending, was requested with animation, and the position is
     * the pager's current item. The constructor leaves mAnimateStateChange false, so no page
     * animates before setCurrentState is called with true.
     */
    private boolean shouldBeAnimated(int position) {
        boolean result = false;
        boolean transitionPending = mDisplayModeTransitionState == DisplayModeTransitionState.PENDING;
        boolean currentPage = position == mCitiesPager.getCurrentItem();
        if (transitionPending && currentPage && mAnimateStateChange) {
            result = true;
        }
        return result;
    }


    public Long getLocationId(int position) {
        return mLocations.get(position);
    }
    
    public boolean isWeatherTemperatureFragmentDisplayed(){
    	// Besides the mode and fragment type, the fragment must be visible. When the adapter is
    	// empty, getCurrentFragment returns null and the instanceof check fails.
    	return mCurrentState == DisplayMode.TEMP && getCurrentFragment() instanceof WeatherTemperatureFragment && getCurrentFragment().isVisible();
    }
    
    public boolean isWeatherPressureFragmentDisplayed() {
    	return mCurrentState == DisplayMode.MORE && getCurrentFragment() instanceof WeatherPressureFragment && getCurrentFragment().isVisible();
    }
    
    public boolean containsLocation(Long locationId) {
        return mLocations.contains(locationId);
    }

	public boolean isEmptyFragmentDisplayed() {
		return getCurrentFragment() instanceof EmptyFragment && getCurrentFragment().isVisible();
	}

	public boolean isLiveLocationItem(int page) {
		return mDisplayingLiveLocation && page == LIVE_LOCATION_POSITION;
	}

	/**
	 * Null when the adapter is empty, since getCurrentFragment then returns null.
	 */
	public Long getCurrentFragmentLocationId(){
		Long result = null;
		CityFragment currentFragment = getCurrentFragment();
		if(currentFragment != null){
			result = currentFragment.getLocationId();
		}
		return result;
	}
}
