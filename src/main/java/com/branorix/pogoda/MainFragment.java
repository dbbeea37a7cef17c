/*
 * Shows a weather screen that stacks a cities panel over a map inside a scroll view, where
 * scrolling to the top shows the cities panel and scrolling to the bottom expands the map. The
 * child map, cities and location label fragments are looked up by tag or created in
 * onActivityCreated. The sizes of the panels are set once in onGlobalLayout, after the root view
 * has a height. Click and scroll listeners switch between the two states and report each
 * transition to MessageBus, while map data and place changes from the bus are passed on to the map
 * fragment. Background changes go through BackgroundSwitcher, and the last color is kept for
 * getCurrentBackgroundColor.
 */
package com.branorix.pogoda;

import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.branorix.pogoda.menu.locationlabel.LocationLabelFragment;
import com.branorix.pogoda.menu.map.DisplayMode;
import com.branorix.pogoda.menu.map.MapFragment;
import com.branorix.pogoda.menu.map.MapFragmentFactory;
import com.branorix.pogoda.messagebus.MessageBus;
import com.branorix.pogoda.messagebus.MessageBusFragment;
import com.branorix.pogoda.model.MapDataWeather;
import com.branorix.pogoda.model.Place;
import com.branorix.pogoda.server.operations.OperationResult;
import com.branorix.pogoda.utils.GemiusHelper;
import com.branorix.pogoda.utils.Utils;
import com.branorix.pogoda.views.BackgroundSwitcher;
import com.branorix.pogoda.views.DaySelector;
import com.branorix.pogoda.views.LockableScrollView;
import com.branorix.pogoda.views.Selector;
import com.branorix.pogoda.weather.CitiesFragment;
import com.branorix.pogoda.weather.WeatherPeriodType;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import pl.privozo.pogoda.R;

public class MainFragment extends MessageBusFragment implements ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * Applied to the switcher in onCreateView and held in mCurrentBackgroundColor until
     * changeBackground replaces it.
     */
    private static final int DEFAULT_BACKGROUND_COLOR = Color.rgb(81, 178, 133);

    @SuppressWarnings("unused")
    private static final String TAG = MainFragment.class.getSimpleName();

    /**
     * Tags that register the child fragments with the child fragment manager; setupFragments looks
     * them up first, so instances that already exist are reused instead of being added a second
     * time.
     */
    private static final String MAP_TAG = "map";
    private static final String WEATHER_TAG = "weather";
    private static final String LOCATION_LABEL_TAG = "location_label";

    private MapFragment mMapFragment;
    private BackgroundSwitcher mBackgroundSwitcher;
    private CitiesFragment mCitiesFragment;
    private LocationLabelFragment mLocationLabelFragment;
    private View mShowHideButton;
    private DaySelector mDayPicker;
    private View mMapContainer;
    private LockableScrollView mMapScrollView;
    private View mCitiesHolder;
    private View mScrollViewSeparator;
    private View mLocationLabelFrame;
    /**
     * Last color passed to changeBackground, returned by getCurrentBackgroundColor.
     */
    private int mCurrentBackgroundColor = DEFAULT_BACKGROUND_COLOR;
    /**
     * Optional listener that onCreateAnimation attaches to each animation it returns.
     */
    private Animation.AnimationListener mAnimationListener;
    private View mRootView;

    /**
     * Expands the map but does nothing while the map is a dummy. The bottom padding becomes the
     * day picker's height, and the scroll view is scrolled to its bottom to hide the cities panel.
     * The show/hide button stays unclickable until onMapCollapsing makes it clickable again.
     */
    private View.OnClickListener mapClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mMapFragment.isDummy() == false) {
                GemiusHelper.sendPartialRequest(getContext());
                mMapFragment.setPadding(0, 0, 0, mDayPicker.getHeight());
                mMapFragment.onMapExpand();
                hideCitiesPanel(true);
                mLocationLabelFragment.showExpandButton();
                mShowHideButton.setClickable(false);
            }
        }
    };

    /**
     * Collapses the map through hideMap, which acts only when the scroll view is not at the top.
     */
    private View.OnClickListener expandButtonClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            MessageBus.INSTANCE.mapCollapseBtnClicked();
            hideMap();
        }
    };

    /**
     * The bottom edge is the expanded state, and only there does the day picker become visible;
     * the top edge is the collapsed state.
     */
    private LockableScrollView.ScrollListener mapScrollViewListener = new LockableScrollView.ScrollListener() {

        @Override
        public void onScrolledToTop() {
            MessageBus.INSTANCE.mapCollapsed();
        }

        @Override
        public void onScrolledToBottom() {
            mDayPicker.setVisibility(View.VISIBLE);
            MessageBus.INSTANCE.mapExpanded();
        }
    };

    /**
     * dayNr is an offset in days from now: 0 gives today and 2 gives the date two days ahead at
     * the current time of day. Calendar.add carries the change across month and year ends.
     */
    private Selector.OnOptionChangeListener daySelectorOptionChangeListener = new Selector.OnOptionChangeListener() {

        @Override
        public void onOptionSelected(int dayNr) {
            GemiusHelper.sendPartialRequest(getContext());
            Calendar calendar = Calendar.getInstance(Locale.getDefault());
            calendar.add(Calendar.DAY_OF_MONTH, dayNr);
            mMapFragment.onDaySelected(calendar.getTime());
            MessageBus.INSTANCE.mapSelectedDayChanged();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.main_fragment, container, false);
        // The listener is removed in onGlobalLayout once the root has a nonzero height, so the
        // sizing runs only once for each inflated view.
        mRootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
        mBackgroundSwitcher = (BackgroundSwitcher) mRootView.findViewById(R.id.background_switcher);
        mBackgroundSwitcher.setBackgroundColor(DEFAULT_BACKGROUND_COLOR);
        mShowHideButton = mRootView.findViewById(R.id.show_hide_button);

        // The show/hide button and the map container both report an expand click and then share
        // mapClickListener, which ignores a dummy map.
        mShowHideButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                MessageBus.INSTANCE.mapExpandBtnClicked();
                mapClickListener.onClick(view);
            }
        });

        mCitiesHolder = mRootView.findViewById(R.id.weather_frame);
        mScrollViewSeparator = mRootView.findViewById(R.id.scrollview_separator);

        mMapScrollView = (LockableScrollView) mRootView.findViewById(R.id.map_scrollview);
        mMapScrollView.setScrollListener(mapScrollViewListener);

        mLocationLabelFrame = mRootView.findViewById(R.id.location_label_frame);
        mMapContainer = mRootView.findViewById(R.id.map_container);

        mMapContainer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                MessageBus.INSTANCE.mapExpandBtnClicked();
                mapClickListener.onClick(view);
            }
        });

        mDayPicker = (DaySelector) mRootView.findViewById(R.id.day_picker);
        // Stays hidden until the scroll view reaches its bottom, and is hidden again in
        // onMapCollapsing.
        mDayPicker.setVisibility(View.INVISIBLE);
        mDayPicker.setOnOptionChangeListener(daySelectorOptionChangeListener);
        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The child fragments must be set up here, because onStart and the click and bus handlers
        // use the fields that setupFragments assigns.
        setupFragments();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The expand button lives inside the location label fragment's layout, so that fragment's
        // view must exist by onStart.
        mLocationLabelFragment.getView().findViewById(R.id.expand_button)
                .setOnClickListener(expandButtonClickListener);
    }

    @Override
    public void onResume() {
        super.onResume();

        boolean googlePlayServicesAvailable = googlePlayServicesAvailable();

        // Swap between the real and the dummy map when Play Services availability changed
        if ((googlePlayServicesAvailable && mMapFragment.isDummy())
                || (!googlePlayServicesAvailable && !mMapFragment.isDummy())) {
            // The replacement is registered under the same MAP_TAG, so setupFragments finds it
            // after recreation.
            mMapFragment = MapFragmentFactory.createMapFragment(googlePlayServicesAvailable);
            FragmentManager fm = getChildFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.replace(R.id.map_holder, mMapFragment, MAP_TAG);
            transaction.commit();
        }

        mDayPicker.refreshLabelNames();

    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        // When super gives no animation, this falls back to loading the nextAnim resource; a
        // nextAnim of 0 leaves anim null, and null is returned.
        Animation anim = super.onCreateAnimation(transit, enter, nextAnim);
        if ((anim == null) && (nextAnim != 0)) {
            anim = AnimationUtils.loadAnimation(getActivity(), nextAnim);
        }
        if (anim != null && mAnimationListener != null) {
            anim.setAnimationListener(mAnimationListener);
        }
        return anim;
    }

    @Override
    public void onRequestGetMapDataFinished(List<MapDataWeather> mapData, OperationResult operationResult) {
        // Map data from the bus goes only to the map fragment.
        mMapFragment.onMapDataWeatherReceived(mapData, operationResult);
    }

    @Override
    public void onPlaceChanged(Place place) {
        mMapFragment.setSelectedPlace(place);
    }

    public int getCurrentBackgroundColor() {
        return mCurrentBackgroundColor;
    }

    @Override
    public void onGlobalLayout() {
        // A height of 0 means layout has not happened yet, so the listener stays attached for the
        // next pass. The removal method was renamed at Jelly Bean, so older platform levels use
        // the old name.
        if (mRootView.getHeight() != 0) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                mRootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            } else {
                mRootView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }

            // The cities panel covers three quarters of the area below the location label
            int fragmentHeight = mRootView.getHeight();
            // Example: root 1000 px and label 200 px give mapHeight 800 and cities height 600. The
            // background then spans 200 + 600 = 800, the separator and the cities holder are 600
            // each, and the map container is 800. Integer division truncates, so a mapHeight of
            // 801 still gives 600.
            int mapHeight = fragmentHeight - mLocationLabelFrame.getHeight();
            int citiesFragmentHeight = mapHeight * 3 / 4;

            FrameLayout.LayoutParams backgroundSwitcherParams = (FrameLayout.LayoutParams) mBackgroundSwitcher
                    .getLayoutParams();
            backgroundSwitcherParams.height = mLocationLabelFrame.getHeight() + citiesFragmentHeight;
            mBackgroundSwitcher.setLayoutParams(backgroundSwitcherParams);

            LinearLayout.LayoutParams scrollViewSeparatorParams = (LinearLayout.LayoutParams) mScrollViewSeparator
                    .getLayoutParams();
            scrollViewSeparatorParams.height = citiesFragmentHeight;
            mScrollViewSeparator.setLayoutParams(scrollViewSeparatorParams);

            FrameLayout.LayoutParams citiesParams = (FrameLayout.LayoutParams) mCitiesHolder.getLayoutParams();
            citiesParams.height = citiesFragmentHeight;
            citiesParams.topMargin = mLocationLabelFrame.getHeight();
            mCitiesHolder.setLayoutParams(citiesParams);

            LinearLayout.LayoutParams mapContainerParams = (LinearLayout.LayoutParams) mMapContainer.getLayoutParams();
            mapContainerParams.height = mapHeight;
            mMapContainer.setLayoutParams(mapContainerParams);

            FrameLayout.LayoutParams scrollViewParams = (FrameLayout.LayoutParams) mMapScrollView.getLayoutParams();
            scrollViewParams.topMargin = mLocationLabelFrame.getHeight();
            mMapScrollView.setLayoutParams(scrollViewParams);

            // Passes the part of the map not covered by the cities panel (200 in the example) and
            // the full map height. It uses the same bottom padding that showCitiesPanel later
            // restores.
            mMapFragment.setMapDimensions(mapHeight - citiesFragmentHeight, mapHeight);
            mMapFragment.setPadding(0, 0, 0, citiesFragmentHeight);
        }
    }

    @Override
    public void onTutorialSelected() {
        // Collapses without animation so the tutorial starts on the cities panel.
        if (isMapDisplayed()) {
            showCitiesPanel(false);
            onMapCollapsing();
        }
    }

    public void setCurrentLocation(Long locationId) {
        mCitiesFragment.setCurrentLocation(locationId);
    }

    private boolean isMapDisplayed() {
        // Any nonzero scroll counts as displayed, not only a full scroll to the bottom; the result
        // is false before onCreateView assigns the scroll view.
        return mMapScrollView != null && mMapScrollView.getScrollY() != 0;
    }

    public boolean isWeatherTemperatureFragmentDisplayed() {
        // This and the next two checks are false while the map is displayed, whatever the cities
        // fragment currently shows.
        return !isMapDisplayed() && mCitiesFragment.isWeatherTemperatureFragmentDisplayed();
    }

    public boolean isWeatherPressureFragmentDisplayed() {
        return !isMapDisplayed() && mCitiesFragment.isWeatherPressureFragmentDisplayed();
    }

    public boolean isEmptyFragmentDisplayed() {
        return !isMapDisplayed() && mCitiesFragment.isEmptyFragmentDisplayed();
    }

    public int getCitiesAdapterCount() {
        return mCitiesFragment.getCitiesAdapterCount();
    }

    public HashMap<Integer, Rect> getTutorialViewsBounds() {
        // Keyed by view id. The cities fragment's entries are added last, so they replace any
        // entry with the same id.
        HashMap<Integer, Rect> viewsBounds = new HashMap<Integer, Rect>();
        viewsBounds.put(Integer.valueOf(R.id.map_container), Utils.getViewBounds(mMapContainer));
        viewsBounds.put(Integer.valueOf(R.id.day_picker), Utils.getViewBounds(mDayPicker));
        // Looks up the same view as mCitiesHolder again, through getView.
        viewsBounds.put(Integer.valueOf(R.id.weather_frame), Utils.getViewBounds(getView().findViewById(
                R.id.weather_frame)));
        viewsBounds.put(Integer.valueOf(R.id.location_label_frame), Utils.getViewBounds(mLocationLabelFrame));
        viewsBounds.putAll(mCitiesFragment.getTutorialViewsBounds());

        return viewsBounds;
    }

    public void updateCities() {
        mCitiesFragment.updateCities();
    }

    public void setAnimationListener(Animation.AnimationListener animationListener) {
        this.mAnimationListener = animationListener;
    }

    private void setupFragments() {
        // A fragment found by its tag is kept. Only the missing ones are created, and a single
        // transaction commits all of the additions.
        mMapFragment = (MapFragment) getChildFragmentManager().findFragmentByTag(MAP_TAG);
        mCitiesFragment = (CitiesFragment) getChildFragmentManager().findFragmentByTag(WEATHER_TAG);
        mLocationLabelFragment = (LocationLabelFragment) getChildFragmentManager().findFragmentByTag(LOCATION_LABEL_TAG);
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();

        if (mMapFragment == null) {
            // Picks a real or dummy map from Play Services availability; onResume swaps it if
            // availability changes later.
            mMapFragment = MapFragmentFactory.createMapFragment(googlePlayServicesAvailable());
            transaction.add(R.id.map_holder, mMapFragment, MAP_TAG);
        }

        if (mCitiesFragment == null) {
            mCitiesFragment = new CitiesFragment();
            transaction.add(R.id.weather_frame, mCitiesFragment, WEATHER_TAG);
        }

        if (mLocationLabelFragment == null) {
            mLocationLabelFragment = new LocationLabelFragment();
            transaction.add(R.id.location_label_frame, mLocationLabelFragment, LOCATION_LABEL_TAG);
        }

        transaction.commit();
    }

    public void hideMap() {
        if (isMapDisplayed()) {
            showCitiesPanel(true);
            onMapCollapsing();
        }
    }

    private void showCitiesPanel(final boolean animate) {

        // Restores the bottom padding to the cities holder's height, replacing the day picker
        // padding set on expand, before scrolling back to the top.
        mMapFragment.setPadding(0, 0, 0, mCitiesHolder.getHeight());
        // Posted to the view's message queue, so the scroll runs after the work already queued
        // there.
        mMapScrollView.post(new Runnable() {

            @Override
            public void run() {
                if (animate) {
                    mMapScrollView.smoothScrollTo(0, 0);
                } else {
                    mMapScrollView.scrollTo(0, 0);
                }
            }
        });
    }

    private void hideCitiesPanel(final boolean animate) {
        mMapScrollView.post(new Runnable() {

            @Override
            public void run() {
                if (animate) {
                    // Uses the scroll view's bottom edge in its parent as the scroll target for
                    // the expanded state.
                    mMapScrollView.smoothScrollTo(0, mMapScrollView.getBottom());
                } else {
                    mMapScrollView.scrollTo(0, mMapScrollView.getBottom());
                }
            }
        });
    }

    private boolean googlePlayServicesAvailable() {
        // Only SUCCESS counts as available; every other result code gives false.
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity());
        return (resultCode == ConnectionResult.SUCCESS);
    }

    /**
     * Undoes the expand state from mapClickListener; the scroll itself is left to the callers.
     */
    private void onMapCollapsing() {
        mMapFragment.onMapCollapse();
        mDayPicker.setVisibility(View.INVISIBLE);
        mLocationLabelFragment.hideExpandButton();
        mShowHideButton.setClickable(true);
    }

    public void changeBackgroundNoWeatherDataAvailable(boolean animate) {
        // Switches to the neutral background only while the switcher holds a valid resource; if it
        // holds INVALID_BACKGROUND_RESOURCE, nothing changes.
        if (mBackgroundSwitcher.getCurrentBackgroundResource() != BackgroundSwitcher.INVALID_BACKGROUND_RESOURCE) {
            changeBackground(R.drawable.bg_temp_0, getResources().getColor(R.color.temp_color_0), animate);
        }
    }

    public void changeBackground(int backgroundResId, int backgroundColor, boolean animate) {
        // Stored before the switcher is updated, so getCurrentBackgroundColor matches the color
        // just applied.
        mCurrentBackgroundColor = backgroundColor;
        mBackgroundSwitcher.setBackgroundColor(mCurrentBackgroundColor);
        mBackgroundSwitcher.showNext(backgroundResId, animate);
    }

    public void setSelectedDayType(WeatherPeriodType dayType) {
        mCitiesFragment.selectDay(dayType, false);
    }

    public WeatherPeriodType getSelectedDayType() {
        return mCitiesFragment.getSelectedWeatherPeriodType();
    }

    public void setCitiesPagerDisplayMode(DisplayMode mode) {
        mCitiesFragment.setCitiesAdapterDisplayMode(mode, false);
    }
}
