/*
 * Shows one location's temperature, status text and icon, plus a four-part strip for night,
 * morning, midday and evening. create stores the location id and live flag in the arguments, and
 * onCreateLayout reads the id, wires the view switchers and calls updateWeather. Both data-change
 * callbacks also call updateWeather. Every weather lookup goes through the parent fragment, so
 * this fragment must sit under a CitiesFragment. Until a day period is available the progress bar
 * replaces the status layout, and the hourly strip's visibility depends on that progress state. A
 * tap on the root fades the layout, then asks the message bus for the MORE display mode.
 */
package com.branorix.pogoda.weather;

import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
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
import com.branorix.pogoda.utils.ResProvider;
import com.branorix.pogoda.utils.Utils;
import com.branorix.pogoda.views.HourlyWeatherStatusView;
import com.branorix.pogoda.views.PogodaImageSwitcher;
import com.branorix.views.AutoAdjustTextViewSwitcher;
import com.branorix.views.AutoAdjustingTextView;

import java.util.HashMap;

import pl.privozo.pogoda.R;

public class WeatherTemperatureFragment extends CityFragment implements View.OnClickListener, TutorialViewsBoundsProvider {

    /**
     * Key for the flag that isLiveLocation reads back from the arguments.
     */
    public static final String ARG_LIVE_LOCATION = "live_location";
    private static final String ARG_LOCATION_ID = "location_id";
    private static final String TAG =
            WeatherTemperatureFragment.class.getName();

    private Format mFormat;
    private TextSwitcher mTextStatusSwitcher;
    private ViewGroup mRootView;
    private HourlyWeatherStatusView mHourlyStatus;
    private ProgressBar mProgress;
    private ViewGroup mStatusLayout;
    private AutoAdjustTextViewSwitcher mTempValueSwitcher;
    private PogodaImageSwitcher mIconStatus;
    /**
     * Set in onCreateLayout from the arguments and stays null before that; it is passed to every
     * parent lookup and message-bus event.
     */
    private Long mLocationId;

    /**
     * Puts both values in the arguments bundle, which the framework keeps when it re-creates the
     * fragment.
     */
    public static WeatherTemperatureFragment create(long locationId, boolean liveLocation) {
        WeatherTemperatureFragment fragment = new WeatherTemperatureFragment();
        Bundle arguments = new Bundle();
        arguments.putLong(ARG_LOCATION_ID, locationId);
        arguments.putBoolean(ARG_LIVE_LOCATION, liveLocation);
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Builds each of the two text views that the temperature switcher alternates between when it
     * fades from the old value to the new one.
     */
    private ViewSwitcher.ViewFactory mTempValueFactory = new ViewSwitcher.ViewFactory() {
        @Override
        public View makeView() {
            AutoAdjustingTextView tv = new AutoAdjustingTextView(getActivity());
            tv.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            tv.setTextColor(Color.WHITE);
            tv.setTypeface(FontLoader.getTypeface(getActivity(), 3));
            tv.setShadowLayer(1, 1, 1, getActivity().getResources().getColor(R.color.shadow_layer));
            tv.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            // Sizes are given in dp and converted to pixels for the device, so the 8dp padding
            // below becomes 16px at a density of 2.
            tv.setMaxHeight((int) Utils.convertDpToPixel(90f, getActivity()));

            int padding = (int) Utils.convertDpToPixel(8f, getActivity());
            tv.setPadding(padding, padding, padding, padding);
            // Replaces the typeface index 3 set above, so the view ends up with index 2.
            tv.setTypeface(FontLoader.getTypeface(getActivity(), 2));
            tv.setShadowLayer(1, 1, 1, getActivity().getResources().getColor(R.color.shadow_layer));
            tv.setMaxTextSize((int) Utils.convertDpToPixel(100f, getActivity()));
            return tv;
        }
    };

    @Override
    public View onCreateLayout(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Bundle.getLong returns 0 if the key is absent, so arguments should come from create.
        mLocationId = getArguments().getLong(ARG_LOCATION_ID);
        mRootView = (ViewGroup) inflater.inflate(
                R.layout.weather_temperature_fragment, container, false);
        // The whole card is clickable, and onClick compares the clicked view with this root to
        // decide whether to animate.
        mRootView.setOnClickListener(this);
        mStatusLayout = (ViewGroup) mRootView.findViewById(R.id.weather_temperature_status_layout);
        mProgress = (ProgressBar) mRootView.findViewById(R.id.weather_temperature_progress);
        mIconStatus = (PogodaImageSwitcher) mRootView.findViewById(R.id.weather_temperature_status_icon);
        mTempValueSwitcher = (AutoAdjustTextViewSwitcher) mRootView.findViewById(R.id.weather_temperature_value);
        // The switcher builds its two child views from this factory, so the factory must be set
        // before any setText call.
        mTempValueSwitcher.setFactory(mTempValueFactory);
        mTempValueSwitcher.setInAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in));
        mTempValueSwitcher.setOutAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out));

        mTextStatusSwitcher = (TextSwitcher) mRootView.findViewById(R.id.weather_temperature_status);
        // Status text uses two centred lines; getDimension already returns pixels, which is why
        // the size is applied in COMPLEX_UNIT_PX.
        mTextStatusSwitcher.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                TextView tView = new TextView(getActivity());
                tView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                tView.setTypeface(FontLoader.getTypeface(getActivity(), 3));
                tView.setShadowLayer(1, 1, 1, getActivity().getResources().getColor(R.color.shadow_layer));
                tView.setTextColor(getResources().getColor(R.color.main_font_color));
                tView.setLines(2);
                tView.setGravity(Gravity.CENTER_HORIZONTAL);
                tView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        getResources().getDimension(R.dimen.weather_temperature_status_text_size));
                return tView;
            }
        });

        mHourlyStatus = (HourlyWeatherStatusView) mRootView.findViewById(R.id.weather_temperature_hourly_status);

        // Must exist before updateWeather, which uses it to format the temperature.
        mFormat = new Format(getActivity());
        // Fills the views from data the parent already holds; later changes arrive through the two
        // data callbacks.
        updateWeather();
        return mRootView;
    }

    @Override
    public void onClick(View v) {
        // Sent on every click, before the branch.
        GemiusHelper.sendPartialRequest(getContext());
        // Animates only for a root click while attached; a null activity skips the animation and
        // sends the mode change directly.
        if (v == mRootView && getActivity() != null) {
            hideLayoutWithAnimation(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                    // The pressure-selected event fires at the start of the fade, while the MORE
                    // mode change waits for the end of the animation.
                    MessageBus.INSTANCE.weatherPressureFragmentSelected(mLocationId);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    MessageBus.INSTANCE.displayModeChanged(DisplayMode.MORE);
                }
            });
        } else {
            MessageBus.INSTANCE.displayModeChanged(DisplayMode.MORE);
        }
    }

    @Override
    public void onCitiesWeatherDataChanged() {
        updateWeather();
    }

    @Override
    public void onLocationDataChange() {
        updateWeather();
    }

    @Override
    public HashMap<Integer, Rect> getTutorialViewsBounds() {
        // Maps view ids to their bounds so the tutorial can locate the icon and the whole card.
        HashMap<Integer, Rect> viewBounds = new HashMap<Integer, Rect>();
        viewBounds.put(R.id.weather_temperature_status_icon, Utils.getViewBounds(mIconStatus));
        viewBounds.put(R.id.weather_temperature_root, Utils.getViewBounds(mRootView));
        return viewBounds;
    }

    @Override
    protected void onFadeInAnimationEnd() {
        MessageBus.INSTANCE.weatherTemperatureFragmentFadeInAnimationEnded();
    }

    private void updateWeather() {
        // Order matters, because updateDayWeather sets the progress visibility that
        // updateHourlyWeather reads to choose between GONE and INVISIBLE.
        updateDayWeather();
        updateHourlyWeather();
    }

    private void updateDayWeather() {
        Place locationData = getLocationData();
        if (locationData == null) {
            onDataUnavailable();
        } else {
            Period weather = getDailyWeather();
            // In TODAY mode the daily period is replaced by the hourly period for the current part
            // of the day, chosen from the country and that day's sunrise and sunset; a null result
            // leads to the progress state.
            if (getSelectedWeatherPeriodType() == WeatherPeriodType.TODAY && weather != null) {
                weather = getHourlyWeather(PeriodName.fromCurrentTime(locationData.getCountry(),
                        weather.getSunriseTime(), weather.getSunsetTime()));
            }
            updateDayWeather(weather);
        }
    }

    private void updateDayWeather(Period period) {
        if (period != null) {
            // Announced again on every refresh that has a non-null period.
            MessageBus.INSTANCE.weatherTemperatureFragmentDataLoaded(mLocationId);
            mProgress.setVisibility(View.GONE);
            mStatusLayout.setVisibility(View.VISIBLE);

            // intValue drops the fraction of a floating maximum, so 21.8 is shown as 21.
            CharSequence temp = mFormat.temperature(period.getTempMax().intValue());
            String temperature = temp.toString();
            // Switches only when the text differs, so refreshing the same value does not replay
            // the fade.
            if (!temperature.equals(mTempValueSwitcher.getCurrentText())) {
                mTempValueSwitcher.setText(temp.toString());
            }

            mTextStatusSwitcher.setText(period.getStatus());
            // Night icons are used only in TODAY mode for a night-time period; all other cases get
            // the day icon.
            mIconStatus.setImageResource(ResProvider.big(period.getStatus(), period.isNightTime() && getSelectedWeatherPeriodType() == WeatherPeriodType.TODAY));
        } else {
            onDataUnavailable();
        }
    }

    private void onDataUnavailable() {
        // Only the progress bar and status layout change here, and the hourly strip is left to
        // updateHourlyWeather.
        mProgress.setVisibility(View.VISIBLE);
        mStatusLayout.setVisibility(View.GONE);

    }

    private void updateHourlyWeather() {
        Period night = getHourlyWeather(PeriodName.NIGHT);
        Period morning = getHourlyWeather(PeriodName.MORNING);
        Period midday = getHourlyWeather(PeriodName.MIDDAY);
        Period evening = getHourlyWeather(PeriodName.EVENING);

        // The strip is shown only when all four periods exist; if any one is missing, it is hidden
        // completely.
        if (night != null && morning != null && midday != null && evening != null) {
            mHourlyStatus.setVisibility(View.VISIBLE);
            mHourlyStatus.setNightStatus(night);
            mHourlyStatus.setMorningStatus(morning);
            mHourlyStatus.setMiddayStatus(midday);
            mHourlyStatus.setEveningStatus(evening);
        } else {
            // While loading, the strip is GONE and takes no space. Once day data is shown it is
            // INVISIBLE and keeps its space.
            if (mProgress.getVisibility() == View.VISIBLE) {
                mHourlyStatus.setVisibility(View.GONE);
            } else {
                mHourlyStatus.setVisibility(View.INVISIBLE);
            }
        }
    }

    private Period getHourlyWeather(PeriodName period) {
        // Requires a CitiesFragment parent; the three lookups below rely on the same cast.
        CitiesFragment f = (CitiesFragment) getParentFragment();
        return f.getHourlyWeather(mLocationId, period);
    }

    private Period getDailyWeather() {
        CitiesFragment f = (CitiesFragment) getParentFragment();
        return f.getDailyWeather(mLocationId);
    }

    private Place getLocationData() {
        CitiesFragment f = (CitiesFragment) getParentFragment();
        return f.getLocationData(mLocationId);
    }

    private WeatherPeriodType getSelectedWeatherPeriodType() {
        CitiesFragment f = (CitiesFragment) getParentFragment();
        return f.getSelectedWeatherPeriodType();
    }

    @Override
    public Long getLocationId() {
        return mLocationId;
    }

    @Override
    public DisplayMode getDisplayMode() {
        // Tells the host that this page is the TEMP display mode.
        return DisplayMode.TEMP;
    }

    @Override
    public boolean isLiveLocation() {
        // Read from the arguments on each call instead of being cached in a field.
        return getArguments().getBoolean(ARG_LIVE_LOCATION);
    }
}
