/*
 * Shows a pager of per-city weather pages above a row of seven day buttons, and keeps in-memory
 * maps of places and weather periods filled by two cursor loaders. Each loader result rebuilds its
 * map, posts changes on the message bus and recolors the parent's background and the selected
 * button from the current page's temperature. Page swipes, day clicks and bus callbacks lead into
 * selectDay, changeBackground and the notify methods, which read the pager's current item and the
 * selected button's tag as shared state. Public accessors hand out the loaded data by location id
 * and selected day. Setup runs in order: onCreateView builds the maps, onActivityCreated builds
 * preferences, adapter and buttons, and only then does onResume start the loaders.
 */
package com.branorix.pogoda.weather;

import android.database.Cursor;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.LinearLayout;

import com.branorix.pogoda.MainFragment;
import com.branorix.pogoda.PogodaPreferences;
import com.branorix.pogoda.db.DataSetter;
import com.branorix.pogoda.db.PeriodsContract;
import com.branorix.pogoda.db.WeatherContentProvider;
import com.branorix.pogoda.menu.map.DisplayMode;
import com.branorix.pogoda.messagebus.MessageBus;
import com.branorix.pogoda.messagebus.MessageBusFragment;
import com.branorix.pogoda.model.Period;
import com.branorix.pogoda.model.PeriodName;
import com.branorix.pogoda.model.Place;
import com.branorix.pogoda.model.WeatherData;
import com.branorix.pogoda.tutorial.TutorialViewsBoundsProvider;
import com.branorix.pogoda.utils.DateProvider;
import com.branorix.pogoda.utils.GemiusHelper;
import com.branorix.pogoda.utils.ResProvider;
import com.branorix.pogoda.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pl.privozo.pogoda.R;

/**
 * Listens to clicks on the day buttons and receives the results of both cursor loaders.
 */
public class CitiesFragment extends MessageBusFragment implements
        View.OnClickListener, LoaderManager.LoaderCallbacks<Cursor> {
    private static final String TAG = CitiesFragment.class.getSimpleName();

    /**
     * onCreateLoader and onLoadFinished switch on these ids to tell the
     * favorites-and-current-location cursor from the periods cursor.
     */
    private static final int LOADER_LOCATIONS = 1;
    private static final int LOADER_WEATHER = 2;

    /**
     * Bundle keys for the adapter's display mode and the selected button's period type. They are
     * written in onSaveInstanceState and read in onActivityCreated and initDaySelectorButtons.
     */
    private static final String EXTRA_DISPLAY_MODE = "extra_display_mode";
    private static final String EXTRA_SELECTED_BUTTON = "extra_selected_button";

    /**
     * Values that pick the background and the button color. changeBackground reads the private
     * fields directly, which Java allows for a nested class.
     */
    public static class TemperatureData {

        private final int mTemp;
        private final boolean mRain;
        private final boolean mSnow;
        private final boolean mNight;

        public TemperatureData(final int temp, final boolean rain,
                final boolean snow, final boolean night) {
            mTemp = temp;
            mRain = rain;
            mSnow = snow;
            mNight = night;
        }

    }

    private ViewPager mCitiesPager;
    private CitiesAdapter mCitiesAdapter;
    /**
     * Seven day buttons in screen order. A button's index equals the day offset of the period type
     * in its tag.
     */
    private List<PeriodButton> mButtons;
    /**
     * Last place posted with placeChanged, so the same place is not posted twice in a row.
     */
    private Place mCurrentPlace;

    private DateProvider mDateProvider;

    /**
     * Places are keyed by place id and weather by location id. Both maps are cleared and refilled
     * on every loader result, so a location missing from the latest cursor loses its data.
     */
    private Map<Long, Place> mLocationData;
    private Map<Long, WeatherData> mWeatherData;

    /**
     * Its tag is the selected period that every data lookup and background choice uses.
     */
    private PeriodButton mSelectedButton;
    private View mRootView;
    private PogodaPreferences mPrefs;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        // The maps are created here, before onActivityCreated, so the accessors find empty maps
        // and return null instead of meeting null fields.
        mRootView = inflater.inflate(R.layout.cities_fragment, null);
        mDateProvider  = new DateProvider();
        mLocationData  = new HashMap<Long, Place>();
        mWeatherData   = new HashMap<Long, WeatherData>();
        return mRootView;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Preferences have to exist before updateCitiesAdapter below reads the favorites and the
        // location settings.
        mPrefs = new PogodaPreferences(getActivity());
        mCitiesPager = (ViewPager) mRootView.findViewById(R.id.pager);
        mCitiesPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // Keeps the latest scroll state so onPageSelected can tell an instant jump from a drag
            // or settle.
            private int mCurrentState = ViewPager.SCROLL_STATE_IDLE;

            @Override
            public void onPageSelected(final int position) {
                GemiusHelper.sendPartialRequest(getContext());
                onWeatherPageSelected(position);
                // Animates the background only when the pager was idle at selection time; during a
                // drag or settle the color changes at once.
                changeBackground(mCurrentState == ViewPager.SCROLL_STATE_IDLE);
            }

            @Override
            public void onPageScrolled(final int position, final float positionOffset,
                                       final int positionOffsetPixels) {
                // do nothing
            }

            @Override
            public void onPageScrollStateChanged(final int state) {
                mCurrentState = state;
            }
        });

        // Starts in temperature mode; a restored state replaces it with the mode saved in
        // onSaveInstanceState.
        DisplayMode displayMode = DisplayMode.TEMP;
        if (savedInstanceState != null) {
            displayMode = (DisplayMode) savedInstanceState
                    .getSerializable(EXTRA_DISPLAY_MODE);
        }
        mCitiesAdapter = new CitiesAdapter(mCitiesPager, getChildFragmentManager(), displayMode);
        mCitiesPager.setAdapter(mCitiesAdapter);
        // The buttons are built here, before onResume iterates mButtons and changeBackground
        // recolors them.
        updateCitiesAdapter();
        initDaySelectorButtons(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Day names depend on today's date, which can change while the fragment is paused.
        refreshDaySelectorLabels();
        updateCitiesAdapter();
        // restartLoader discards any earlier loader with the same id, so every resume rereads both
        // cursors through onCreateLoader.
        getLoaderManager().restartLoader(LOADER_LOCATIONS, null, this);
        getLoaderManager().restartLoader(LOADER_WEATHER, null, this);
    }

    private void refreshDaySelectorLabels() {
        for (PeriodButton button : mButtons) {
            button.refreshLabel();
        }
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        // The saved mode and period let onActivityCreated rebuild the adapter in the same mode and
        // reselect the same day.
        outState.putSerializable(EXTRA_DISPLAY_MODE,
                mCitiesAdapter.getCurrentState());
        outState.putSerializable(EXTRA_SELECTED_BUTTON,
                (WeatherPeriodType) mSelectedButton.getTag());
        super.onSaveInstanceState(outState);
    }

    /**
     * Reloads the page list from preferences and rereads both cursors.
     */
    public void updateCities() {
        updateCitiesAdapter();
        getLoaderManager().restartLoader(LOADER_LOCATIONS, null, this);
        getLoaderManager().restartLoader(LOADER_WEATHER, null, this);
    }

    public void setCurrentLocation(final Long locationId) {
        mCitiesAdapter.setCurrentLocation(locationId);
    }

    /**
     * With location services on, the live location id is passed along with the favorites;
     * otherwise only the favorites go to the adapter.
     */
    private void updateCitiesAdapter() {
        List<Long> locations = mPrefs.getFavoriteCities();
        boolean locationServices = mPrefs.getLocationServices();
        if (locationServices) {
            mCitiesAdapter.updateLocations(locations, mPrefs.getLiveLocationId());
        } else {
            mCitiesAdapter.updateLocations(locations);
        }
    }

    @Override
    public void onLocationServicesSettingsChanged(final boolean enabled) {
        updateCities();
        // Returns to the first page after the page list has been rebuilt.
        mCitiesPager.setCurrentItem(0);
    }

    @Override
    public void onLiveLocationChanged() {
        updateCities();
    }

    private void initDaySelectorButtons(final Bundle savedInstanceState) {
        mButtons = new ArrayList<PeriodButton>();
        LinearLayout buttonsLayout = (LinearLayout) mRootView.findViewById(R.id.buttons);
        mButtons.add((PeriodButton) buttonsLayout.findViewById(R.id.btn_today));
        mButtons.add((PeriodButton) buttonsLayout.findViewById(R.id.btn_tomorrow));
        mButtons.add((PeriodButton) buttonsLayout.findViewById(R.id.btn_third_day));
        mButtons.add((PeriodButton) buttonsLayout.findViewById(R.id.btn_fourth_day));
        mButtons.add((PeriodButton) buttonsLayout.findViewById(R.id.btn_fifth_day));
        mButtons.add((PeriodButton) buttonsLayout.findViewById(R.id.btn_sixth_day));
        mButtons.add((PeriodButton) buttonsLayout.findViewById(R.id.btn_long_term));
        // Tags button i with the period type for offset i, so selectDay can find a type's button
        // by getDayOffset. For example, the long-term button at index 6 gets fromDayOffset(6).
        for (int i = 0; i < mButtons.size(); i++) {
            PeriodButton button = mButtons.get(i);
            button.setOnClickListener(this);
            button.setTag(WeatherPeriodType.fromDayOffset(i));
        }
        // Selects today unless a saved period exists; its offset is the index of the button to
        // highlight.
        int selectedButton = 0;
        if (savedInstanceState != null) {
            selectedButton = ((WeatherPeriodType) savedInstanceState
                    .getSerializable(EXTRA_SELECTED_BUTTON)).getDayOffset();
        }
        mSelectedButton = mButtons.get(selectedButton);
        mSelectedButton.setSelected(true);
    }

    /**
     * Resets the old button's circle and text color. Does nothing before any button is selected.
     */
    private void unselectPreviousButton() {
        if (mSelectedButton != null) {
            mSelectedButton
                    .setBackgroundResource(R.drawable.unselected_circle);
            int color = getResources().getColor(R.color.main_view_button);
            mSelectedButton.setTextColor(color);
        }
    }

    /**
     * Moves the highlight to the button of the given period and tells listeners. The long-term
     * button posts the current page's location, switches the adapter to LONG_TERM and sets the
     * background without animation. Any other day posts its offset and a data change, leaves
     * long-term mode for TEMP if needed, then animates the background. Example: from long-term,
     * picking offset 1 posts dayOffsetSelected(1) and then switches to TEMP.
     */
    public void selectDay(final WeatherPeriodType weatherPeriodType,
                          final boolean animateDayChange) {
        int dayOffset = weatherPeriodType.getDayOffset();
        unselectPreviousButton();
        mSelectedButton = mButtons.get(dayOffset);
        // Calling setSelected on every button leaves exactly one highlighted, and that button
        // takes the current selected color.
        for (PeriodButton button : mButtons) {
            button.setSelected(button == mSelectedButton);
        }
        if (mSelectedButton.getId() == R.id.btn_long_term) {
            Long currentLocationId = mCitiesAdapter.getCurrentFragmentLocationId();
            MessageBus.INSTANCE.longTermWeatherSelected(currentLocationId);
            setCitiesAdapterDisplayMode(DisplayMode.LONG_TERM, animateDayChange);
            changeBackground(false);
        } else {
            MessageBus.INSTANCE.dayOffsetSelected(dayOffset);
            MessageBus.INSTANCE.citiesWeatherDataChange();
            // Only long-term mode is left here; any other mode stays as it is when switching days.
            if (mCitiesAdapter.getCurrentState().equals(DisplayMode.LONG_TERM)) {
                MessageBus.INSTANCE.weatherTemperatureFragmentSelected(mCitiesAdapter
                        .getCurrentFragmentLocationId());
                setCitiesAdapterDisplayMode(DisplayMode.TEMP, animateDayChange);
            }
            changeBackground(true);
        }
    }

    /**
     * Changes the adapter's mode, and does nothing while the adapter has no pages. When animating
     * and a current page exists, the switch waits until that page's hide animation ends, so the
     * old layout is hidden before the new mode appears.
     */
    public void setCitiesAdapterDisplayMode(final DisplayMode newState,
            final boolean animateChange) {
        if (!mCitiesAdapter.isEmpty()) {
            if (animateChange && mCitiesAdapter.getCurrentFragment() != null) {
                mCitiesAdapter.getCurrentFragment().hideLayoutWithAnimation(
                        new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(final Animation animation) {
                                // do nothing
                            }

                            @Override
                            public void onAnimationRepeat(final Animation animation) {
                                // do nothing
                            }

                            @Override
                            public void onAnimationEnd(final Animation animation) {
                                mCitiesAdapter.setCurrentState(newState, animateChange);
                            }
                        });
            } else {
                mCitiesAdapter.setCurrentState(newState, animateChange);
            }
        }
    }

    @Override
    public void onClick(final View v) {
        // Clicks on the button that is already selected, or on any other kind of view, are
        // ignored.
        if ((v != mSelectedButton) && (v instanceof PeriodButton)) {
            GemiusHelper.sendPartialRequest(getContext());
            selectDay((WeatherPeriodType) v.getTag(), true);
        }
    }

    /**
     * Resets the screen for the tutorial to today and temperature mode, both without animation.
     * Each step is skipped when it is already in place.
     */
    @Override
    public void onTutorialSelected() {
        if (getSelectedWeatherPeriodType() != WeatherPeriodType.TODAY) {
            selectDay(WeatherPeriodType.TODAY, false);
        }

        if (getCurrentAdapterState() != DisplayMode.TEMP && !mCitiesAdapter.isEmpty()) {
            mCitiesAdapter.setCurrentState(DisplayMode.TEMP, false);
        }
    }

    @Override
    public void onDisplayModeChanged(final DisplayMode displayMode) {
        mCitiesAdapter.setCurrentState(displayMode, true);
    }

    /**
     * Posts the name and place of the page now showing.
     */
    private void onWeatherPageSelected(final int position) {
        notifyLocationNameChange();
        notifyPlaceChanged();
    }

    /**
     * Maps view ids to screen bounds for the tutorial: the today button, the pager and whatever
     * the current page adds when it implements TutorialViewsBoundsProvider. The page's entries are
     * added last, so they win on a shared id.
     */
    public HashMap<Integer, Rect> getTutorialViewsBounds() {
        HashMap<Integer, Rect> viewBounds = new HashMap<Integer, Rect>();
        viewBounds.put(R.id.btn_today, Utils.getViewBounds(mButtons.get(0)));
        viewBounds.put(R.id.pager, Utils.getViewBounds(mCitiesPager));

        CityFragment fragment = mCitiesAdapter.getCurrentFragment();
        if (fragment != null && fragment instanceof TutorialViewsBoundsProvider) {
            TutorialViewsBoundsProvider viewBoundsProvider = (TutorialViewsBoundsProvider) fragment;
            viewBounds.putAll(viewBoundsProvider.getTutorialViewsBounds());
        }

        return viewBounds;
    }

    public boolean isWeatherTemperatureFragmentDisplayed() {
        return mCitiesAdapter.isWeatherTemperatureFragmentDisplayed();
    }

    public boolean isWeatherPressureFragmentDisplayed() {
        return mCitiesAdapter.isWeatherPressureFragmentDisplayed();
    }

    public boolean isEmptyFragmentDisplayed() {
        return mCitiesAdapter.isEmptyFragmentDisplayed();
    }

    public int getCitiesAdapterCount() {
        return mCitiesAdapter.getCount();
    }

    public DisplayMode getCurrentAdapterState() {
        return mCitiesAdapter.getCurrentState();
    }

    public WeatherPeriodType getSelectedWeatherPeriodType() {
        return ((WeatherPeriodType) mSelectedButton.getTag());
    }

    /**
     * Turns the selected day's offset into a date string through DateProvider and asks the
     * location's WeatherData for that day's period. Returns null when no weather is loaded for the
     * location.
     */
    public Period getDailyWeather(final Long locationId) {
        WeatherData wd = mWeatherData.get(locationId);
        Period daily = null;
        if (wd != null) {
            int offset = getSelectedWeatherPeriodType().getDayOffset();
            String date = mDateProvider.getFormattedPeriodDate(offset);
            daily = wd.getDaily(date);
        }
        return daily;
    }

    /**
     * Same lookup as getDailyWeather, but for one named part of the selected day.
     */
    public Period getHourlyWeather(final Long locationId, final PeriodName name) {
        WeatherData wd = mWeatherData.get(locationId);
        Period hourly = null;
        if (wd != null) {
            int offset = getSelectedWeatherPeriodType().getDayOffset();
            String date = mDateProvider.getFormattedPeriodDate(offset);
            hourly = wd.getHourly(date, name);
        }
        return hourly;
    }

    public Place getLocationData(final long locationId) {
        return mLocationData.get(locationId);
    }

    /**
     * Null when no weather is loaded for the location.
     */
    public List<Period> getLongTerm(final Long locationId) {
        WeatherData wd = mWeatherData.get(locationId);
        return (wd != null) ? wd.getLongTerm() : null;
    }

    /**
     * Both loaders pass no projection, selection, arguments or sort order to their URI. Any other
     * id throws.
     */
    @Override
    public Loader<Cursor> onCreateLoader(final int id, final Bundle bundle) {
        Loader<Cursor> loader;
        switch (id) {
            case LOADER_LOCATIONS:
                loader = new CursorLoader(getActivity(),
                        WeatherContentProvider.URI_FAVORITES_AND_CURRENT_LOCATION, null, null, null,
                        null);
                break;
            case LOADER_WEATHER:
                loader = new CursorLoader(getActivity(), PeriodsContract.URI, null, null, null,
                        null);
                break;
            default:
                throw(new IllegalArgumentException("Unknown loader id"));
        }
        return loader;
    }

    @Override
    public void onLoadFinished(final Loader<Cursor> loader, final Cursor data) {
        // The two checks are independent, so one callback handles whichever loader finished. A
        // null cursor is ignored and keeps the old map.
        if ((data != null) && (loader.getId() == LOADER_WEATHER)) {
            List<Period> periods = DataSetter.cursor2Periods(data);
            onWeatherDataReceived(periods);
        }
        if ((data != null) && (loader.getId() == LOADER_LOCATIONS)) {
            List<Place> locations = DataSetter.cursor2Places(data);
            onLocationDataReceived(locations);
            // The place can only be resolved after mLocationData has been refilled, so the
            // notification comes last.
            notifyPlaceChanged();
        }
    }

    @Override
    public void onLoaderReset(final Loader<Cursor> loader) {
        // do nothing
    }

    /**
     * Builds one WeatherData per Period from that period's child periods. When two periods share a
     * location id, the later one replaces the earlier. Listeners are then told, and the background
     * is recolored with animation.
     */
    private void onWeatherDataReceived(final List<Period> periods) {
        mWeatherData.clear();
        for (Period p : periods) {
            WeatherData wd = new WeatherData();
            wd.setPeriods(p.getPeriods());
            mWeatherData.put(p.getLocationId(), wd);
        }
        notifyWeatherDataChange();
        changeBackground(true);
    }

    /**
     * The name update and the background read the new map right away; the bus hears of the change
     * last.
     */
    private void onLocationDataReceived(final List<Place> locations) {
        mLocationData.clear();
        for (Place p : locations) {
            mLocationData.put(p.getId(), p);
        }
        notifyLocationNameChange();
        changeBackground(true);
        MessageBus.INSTANCE.locationDataChanged();
    }

    /**
     * Posts placeChanged only for a known place that differs from the last one posted.
     * mCurrentPlace is set even to null, so after a page without place data the next known place
     * is posted again, even if it equals the earlier one.
     */
    private void notifyPlaceChanged() {
        if (!mCitiesAdapter.isEmpty()) {
            int page = mCitiesPager.getCurrentItem();
            Long id = mCitiesAdapter.getLocationId(page);
            Place p = mLocationData.get(id);
            if (p != null && !p.equals(mCurrentPlace)) {
                MessageBus.INSTANCE.placeChanged(p);
            }
            mCurrentPlace = p;
        }
    }

    /**
     * Posts the current page's city name. The name is empty when there are no pages or no place is
     * known. The live-location page gets the searching text while its id is still null.
     */
    private void notifyLocationNameChange() {
        String cityName = "";
        if (!mCitiesAdapter.isEmpty()) {
            int page = mCitiesPager.getCurrentItem();
            Long id = mCitiesAdapter.getLocationId(page);
            Place p = mLocationData.get(id);
            if (p != null) {
                cityName = p.getCity();
            } else if (mCitiesAdapter.isLiveLocationItem(page) && id == null) {
                cityName = getString(R.string.location_services_searching);
            }
        }

        MessageBus.INSTANCE.locationChanged(cityName);
    }

    private void notifyWeatherDataChange() {
        MessageBus.INSTANCE.citiesWeatherDataChange();
        MessageBus.INSTANCE.longTermWeatherDataChanged();
    }
    
    /**
     * Sets the parent's background and every button's selected color from the current page's
     * temperature data. Without data, the parent gets its no-weather background and the buttons
     * get the color for 0 degrees, dry and daytime. Rain or snow count as one flag for the color,
     * while the background id takes them separately. The parent fragment must be a MainFragment
     * for the casts to hold.
     */
    private void changeBackground(final boolean animate) {
        int color;
        TemperatureData data = getTemperatureData();

        if (data == null) {
            ((MainFragment) getParentFragment()).changeBackgroundNoWeatherDataAvailable(animate);
            color = ResProvider.getColor(getActivity(), 0, false, false);
        } else {
            color = ResProvider.getColor(getActivity(), data.mTemp, data.mRain || data.mSnow, data.mNight);
            ((MainFragment) getParentFragment())
                .changeBackground(ResProvider.getBgId(data.mTemp, data.mRain, data.mSnow, data.mNight),
                                  color,
                                  animate);
        }
        
        for (PeriodButton b : mButtons) {
            b.setSelectedColor(color);
        }
    }

    /**
     * Picks the period that describes the current page and day. A long-term choice falls back to
     * today. Today uses the part of the day given by the current time and the place's sunrise and
     * sunset, or the daily period when that part is missing; other days use the daily period.
     * Night counts only for today. Returns null when there are no pages, the page has no id, or
     * its place, weather or daily period is missing. Example: tomorrow, daily max 12, raining
     * gives 12, rain true, night false.
     */
    private TemperatureData getTemperatureData() {
        TemperatureData data = null;

        if (!mCitiesAdapter.isEmpty()) {
            int page = mCitiesPager.getCurrentItem();
            Long id = mCitiesAdapter.getLocationId(page);

            Place currentLocationData = null;

            if (id != null) {
                currentLocationData = getLocationData(id);
            }

            if (currentLocationData != null) {
                WeatherPeriodType periodType = getSelectedWeatherPeriodType();

                if (periodType == WeatherPeriodType.LONG_TERM) {
                    periodType = WeatherPeriodType.TODAY;
                }

                String date = mDateProvider.getFormattedPeriodDate(periodType.getDayOffset());

                WeatherData wd = mWeatherData.get(id);
                if (wd != null) {
                    Period daily = wd.getDaily(date);
                    if (daily != null) {
                        Period p = daily;

                        if (periodType == WeatherPeriodType.TODAY) {
                            PeriodName periodName = PeriodName.fromCurrentTime(currentLocationData.getCountry(),
                                daily.getSunriseTime(), daily.getSunsetTime());
                            Period hourly = wd.getHourly(date, periodName);
                            p = (hourly != null) ? hourly : daily;
                        }

                        data = new TemperatureData(p.getTempMax().intValue(),
                                                   p.isRaining(),
                                                   p.isSnowing(),
                                                   p.isNightTime() && periodType == WeatherPeriodType.TODAY);
                    }
                }
            }
        }

        return data;
    }
}
