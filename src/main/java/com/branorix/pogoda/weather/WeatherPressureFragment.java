/*
 * Shows air pressure for one location: a pressure value, a trend arrow, a barometer and a
 * scrollable strip of detail rows. The location id and the live-location flag travel in the
 * fragment arguments. onCreateLayout binds the views and the pressure adapter, then runs
 * updateWeather, which pulls the place and periods from the parent CitiesFragment and either fills
 * the views or falls back to a progress bar. The data-change callbacks rerun the same update. A
 * click on the root hides the layout and hands control to the temperature display through
 * MessageBus.
 */
package com.branorix.pogoda.weather;

import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ProgressBar;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.branorix.pogoda.menu.map.DisplayMode;
import com.branorix.pogoda.messagebus.MessageBus;
import com.branorix.pogoda.model.Period;
import com.branorix.pogoda.model.PeriodName;
import com.branorix.pogoda.model.Place;
import com.branorix.pogoda.tutorial.TutorialViewsBoundsProvider;
import com.branorix.pogoda.utils.FontLoader;
import com.branorix.pogoda.utils.Format;
import com.branorix.pogoda.utils.GemiusHelper;
import com.branorix.pogoda.utils.Utils;
import com.branorix.pogoda.views.SnappingScrollview;
import com.branorix.pogoda.views.WeatherPressureDetail;

import java.util.HashMap;

import pl.privozo.pogoda.R;

public class WeatherPressureFragment extends CityFragment implements View.OnClickListener, TutorialViewsBoundsProvider, SnappingScrollview.OnPageChangeListener {

    public final static String ARG_LIVE_LOCATION = "live_location";
    private static final String ARG_LOCATION_ID = "location_id";

    private static final String TAG = WeatherPressureFragment.class.getName();

    private Long mLocationId;
    private TextView mTitle;

    private TextSwitcher mTextPressureSwitcher;
    private ProgressBar mProgress;

    private ViewGroup mRootView;
    private Format mFormat;

    private PressureArrowView mPressureArrowView;
    private BarometerView mBarometerView;

    private WeatherPressureDetail mWeatherDetail;
    private WeatherDetailAdapter mWeatherDetailAdapter;

    /**
     * cityId must be non-null, because putLong unboxes it.
     */
    public static WeatherPressureFragment create(Long cityId, boolean liveLocation) {
        Bundle args = new Bundle();
        args.putLong(ARG_LOCATION_ID, cityId);
        args.putBoolean(ARG_LIVE_LOCATION, liveLocation);
        WeatherPressureFragment f = new WeatherPressureFragment();
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateLayout(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = (ViewGroup) inflater.inflate(R.layout.weather_pressure_fragment, container, false);
        // The whole root works as the switch back to the temperature view; see onClick.
        mRootView.setOnClickListener(this);

        mProgress = (ProgressBar) mRootView.findViewById(R.id.weather_pressure_status_progress);
        mTextPressureSwitcher = (TextSwitcher) mRootView.findViewById(R.id.weather_pressure_value);
        // The factory has to be set before any setText on the switcher, because it supplies the
        // text views.
        mTextPressureSwitcher.setFactory(mTextPressureFactory);

        mTitle = (TextView) mRootView.findViewById(R.id.weather_pressure_title);

        mWeatherDetail = (WeatherPressureDetail) mRootView.findViewById(R.id.weather_pressure_status_scroll);
        mWeatherDetail.setOnPageChangeListener(this);

        // The pressure preset has no PRESSURE row; the pressure value is shown in
        // mTextPressureSwitcher instead.
        mWeatherDetailAdapter = WeatherDetailAdapterFactory.createWeatherPressureDetailAdapter(getActivity());
        mWeatherDetail.setAdapter(mWeatherDetailAdapter);

        mPressureArrowView = (PressureArrowView) mRootView.findViewById(R.id.pressure_arrow);
        mBarometerView = (BarometerView) mRootView.findViewById(R.id.weather_pressure_barometer);



        mLocationId = getArguments().getLong(ARG_LOCATION_ID);
        mFormat = new Format(getActivity());

        final Typeface titleTypeface = FontLoader.getTypeface(getActivity(), 3);
        mTitle.setTypeface(titleTypeface);
        mTitle.setShadowLayer(1, 1, 1, getActivity().getResources().getColor(R.color.shadow_layer));

        // Runs last so that every view field and mFormat are set before updateWeather uses them.
        updateWeather();

        return mRootView;
    }

    @Override
    public void onClick(View v) {
        // Sends a partial request through the helper before the views are switched.
        GemiusHelper.sendPartialRequest(getContext());
        if (getActivity() != null) {
            // When an activity is attached, the fade-out announces the temperature fragment for
            // this location as it starts and switches the display mode to TEMP when it ends.
            // Without an activity, the mode switches at once.
            hideLayoutWithAnimation(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    MessageBus.INSTANCE.weatherTemperatureFragmentSelected(mLocationId);
                }
                @Override
                public void onAnimationRepeat(Animation animation) {}
                @Override
                public void onAnimationEnd(Animation animation) {
                    MessageBus.INSTANCE.displayModeChanged(DisplayMode.TEMP);
                }
            });
        } else {
            MessageBus.INSTANCE.displayModeChanged(DisplayMode.TEMP);
        }
    }

    @Override
    protected void onFadeInAnimationEnd() {
        MessageBus.INSTANCE.weatherPressureFragmentFadeInAnimationEnded();
    }

    @Override
    public void onCitiesWeatherDataChanged() {
        updateWeather();
    }

    @Override
    public void onLocationDataChange() {
        updateWeather();
    }

    private void updateWeather() {
        // Both periods start as the daily forecast; only when TODAY is selected is the detailed
        // one replaced by an hourly period, so every row on other days shows daily readings.
        Period periodWithDailyWeather = getDailyWeather();
        Period periodWithDetailedWeather = periodWithDailyWeather;
        Place place = getLocationData();

        // A missing place or daily period shows the progress bar in place of the weather views; a
        // later data callback runs this method again.
        if (place == null || periodWithDailyWeather == null) {
            onWeatherDataUnavailable();
            return;
        }

        if (getSelectedWeatherPeriodType() == WeatherPeriodType.TODAY) {
            // The current part of the day is worked out from the place's country and the day's
            // sunrise and sunset times. The hourly period for that part then supplies pressure,
            // wind and the other detailed values.
            PeriodName period = PeriodName.fromCurrentTime(
                    place.getCountry(),
                    periodWithDailyWeather.getSunriseTime(),
                    periodWithDailyWeather.getSunsetTime());
            periodWithDetailedWeather = getHourlyWeather(period);
        }

        // The hourly lookup can come back empty even when daily data exists, so it needs its own
        // check.
        if (periodWithDetailedWeather == null) {
            onWeatherDataUnavailable();
            return;
        }

        MessageBus.INSTANCE.weatherPressureFragmentDataLoaded(mLocationId);
        // The views are made visible before the arrow starts, so a NO_CHANGE tendency can still
        // hide the arrow afterwards; in the reverse order the arrow would show again.
        changeWeatherViewsVisibility(true);
        mProgress.setVisibility(View.GONE);

        String pressure = mFormat.pressure(periodWithDetailedWeather.getPressure()).toString();
        mTextPressureSwitcher.setText(pressure);

        mWeatherDetailAdapter.setWeather(periodWithDailyWeather, periodWithDetailedWeather);

        // The trend comes from the daily period even when the detailed values are hourly.
        mPressureArrowView.startAnimation(PressureArrowView.Tendency.getForPeriod(periodWithDailyWeather));
    }

    private void onWeatherDataUnavailable() {
        changeWeatherViewsVisibility(false);
        mProgress.setVisibility(View.VISIBLE);
    }

    private void changeWeatherViewsVisibility(boolean showWeatherViews) {
        int weatherViewVisibility = showWeatherViews ? View.VISIBLE : View.GONE;

        // The arrow becomes INVISIBLE rather than GONE, so it keeps its slot while the other views
        // collapse.
        mPressureArrowView.setVisibility(showWeatherViews ? View.VISIBLE : View.INVISIBLE);
        mBarometerView.setVisibility(weatherViewVisibility);
        mTextPressureSwitcher.setVisibility(weatherViewVisibility);
        mTitle.setVisibility(weatherViewVisibility);
        mWeatherDetail.setVisibility(weatherViewVisibility);
    }

    private Period getDailyWeather() {
        // Each lookup casts the parent fragment, so this fragment must sit inside a
        // CitiesFragment, which holds the weather data keyed by location id.
        CitiesFragment parent = (CitiesFragment) getParentFragment();
        return parent.getDailyWeather(mLocationId);
    }

    private WeatherPeriodType getSelectedWeatherPeriodType() {
        CitiesFragment parent = (CitiesFragment) getParentFragment();
        return parent.getSelectedWeatherPeriodType();
    }

    private Period getHourlyWeather(PeriodName period) {
        CitiesFragment parent = (CitiesFragment) getParentFragment();
        return parent.getHourlyWeather(mLocationId, period);
    }

    private Place getLocationData() {
        CitiesFragment parent = (CitiesFragment) getParentFragment();
        return parent.getLocationData(mLocationId);
    }

    @Override
    public HashMap<Integer, Rect> getTutorialViewsBounds() {
        // Maps view ids to their on-screen bounds for the tutorial. The fragment's view must
        // already exist, because getView() is dereferenced.
        HashMap<Integer, Rect> tutorialViewsPositions = new HashMap<>();
        tutorialViewsPositions.put(R.id.weather_pressure_status_scroll, Utils.getViewBounds(mWeatherDetail));
        tutorialViewsPositions.put(R.id.weather_pressure_status_layout, Utils.getViewBounds(getView().findViewById(R.id.weather_pressure_status_layout)));
        return tutorialViewsPositions;
    }

    //==============================================================================================
    // UI building
    //==============================================================================================

    private ViewSwitcher.ViewFactory mTextPressureFactory = new ViewSwitcher.ViewFactory() {
        @Override
        public View makeView() {
            // TextSwitcher calls this once per child view when its factory is set, so the activity
            // must already be attached, as it is during onCreateLayout.
            TextView textView = new TextView(getActivity());
            textView.setTextColor(getActivity().getResources().getColor(R.color.main_font_color));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getResources().getDimensionPixelSize(R.dimen.weather_pressure_value_text_size));
            Typeface typeface = FontLoader.getTypeface(getActivity(), 2);
            textView.setTypeface(typeface);
            textView.setShadowLayer(1, 1, 1, getActivity().getResources().getColor(R.color.shadow_layer));

            return textView;
        }
    };


    @Override
    public void onPageChanged(SnappingScrollview snappingScrollView, int pageNr) {
        // Every page change posts the same event; the page number is not passed on.
        MessageBus.INSTANCE.weatherPressureFragmentDetailViewPageChanged();
    }

    @Override
    public Long getLocationId() {
        return mLocationId;
    }

    @Override
    public DisplayMode getDisplayMode() {
        // This fragment reports itself under DisplayMode.MORE, while onClick switches to TEMP.
        return DisplayMode.MORE;
    }

    @Override
    public boolean isLiveLocation() {
        // Read from the arguments on each call rather than cached.
        return getArguments().getBoolean(ARG_LIVE_LOCATION);
    }
}
