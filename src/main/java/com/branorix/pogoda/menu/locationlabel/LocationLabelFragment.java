/*
 * Header fragment that shows the city name and either the selected day's date or the long-term
 * description. Each sits in a text switcher that animates changes. The fragment also holds the
 * expand button, whose fades go through ExpandButtonStateContext. Updates arrive through the
 * overridden callbacks onSelectedDayOffset, onLongTermWeatherSelected and onLocationChange.
 * onResume reads the selected day type from the parent MainFragment and redraws the date, so this
 * fragment must be nested inside a MainFragment.
 */
package com.branorix.pogoda.menu.locationlabel;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ViewSwitcher;

import com.branorix.pogoda.MainFragment;
import com.branorix.pogoda.messagebus.MessageBusFragment;
import com.branorix.pogoda.utils.DateProvider;
import com.branorix.pogoda.utils.FontLoader;
import com.branorix.pogoda.utils.Utils;
import com.branorix.pogoda.weather.WeatherPeriodType;
import com.branorix.views.AutoAdjustTextViewSwitcher;
import com.branorix.views.AutoAdjustingTextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import pl.privozo.pogoda.R;

public class LocationLabelFragment extends MessageBusFragment {

	private View rootView;
	private ImageButton expandButton;
	private AutoAdjustTextViewSwitcher mCity;
	private AutoAdjustTextViewSwitcher mDate;

	private SimpleDateFormat mDateFormat;
	private DateProvider mDateProvider;
	private static final String TAG = LocationLabelFragment.class
			.getSimpleName();
	/**
	 * The last date text passed to setDateText, kept even when the switcher was not changed.
	 */
	String mDateText;

	private ExpandButtonStateContext mExpandButtonStateContext;
	/**
	 * Called by the city switcher to build each of its text views. They fill the frame, are white
	 * with a shadow, are limited to a maximum text size from resources, and have 2 dp of bottom
	 * padding.
	 */
	private ViewSwitcher.ViewFactory mCitySwitcherViewFactory = new ViewSwitcher.ViewFactory() {

		@Override
		public View makeView() {
			AutoAdjustingTextView textView = new AutoAdjustingTextView(
					getActivity());
			textView.setLayoutParams(new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.MATCH_PARENT));
			textView.setTextColor(Color.WHITE);
			textView.setTypeface(FontLoader.getTypeface(getActivity(), 1));
			textView.setGravity(Gravity.TOP);
			textView.setMaxTextSize(getResources().getDimensionPixelSize(
					R.dimen.city_text_max_size));
			textView.setShadowLayer(1F, 1F, 1F, getActivity().getResources()
					.getColor(R.color.shadow_layer));
			textView.setPadding(0, 0, 0, (int) Utils.convertDpToPixel(2F,
					getActivity()));
			return textView;
		}

	};

	/**
	 * Builds the date switcher's text views in the same way as the city factory, but with a
	 * different font and no size limit or padding.
	 */
	private ViewSwitcher.ViewFactory mDateSwitcherViewFactory = new ViewSwitcher.ViewFactory() {

		@Override
		public View makeView() {
			AutoAdjustingTextView textView = new AutoAdjustingTextView(
					getActivity());
			textView.setLayoutParams(new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.MATCH_PARENT));
			textView.setTextColor(Color.WHITE);
			textView.setTypeface(FontLoader.getTypeface(getActivity(), 3));
			textView.setShadowLayer(1F, 1F, 1F, getActivity().getResources()
					.getColor(R.color.shadow_layer));
			textView.setGravity(Gravity.TOP);
			return textView;
		}
	};

	@Override
	public View onCreateView(final LayoutInflater inflater,
							 final ViewGroup container, final Bundle savedInstanceState) {
		this.rootView = inflater.inflate(R.layout.fragment_location_label,
				null);

		expandButton = (ImageButton) rootView.findViewById(R.id.expand_button);
		mCity = (AutoAdjustTextViewSwitcher) rootView
				.findViewById(R.id.location_label_city);
		// The factory must be set before any setText call, because the switcher uses it to create
		// the views it swaps.
		mCity.setFactory(mCitySwitcherViewFactory);
		mDate = (AutoAdjustTextViewSwitcher) rootView
				.findViewById(R.id.location_label_date);
		mDate.setFactory(mDateSwitcherViewFactory);

		Locale locale = new Locale("pl", "PL");
		// The Polish locale gives Polish weekday names; the pattern is the full weekday name, a
		// comma, then day-month-year joined by dashes.
		mDateFormat = new SimpleDateFormat("EEEE, dd-MM-yyyy", locale);
		mDateProvider = new DateProvider();

		// Created here because it needs the inflated button; it starts in the hidden state.
		mExpandButtonStateContext = new ExpandButtonStateContext(expandButton);
		return rootView;

	}

	@Override
	public void onResume() {
		super.onResume();

		// Long-term weather has no day offset, so it shows the long-term description instead of a
		// date.
		if (getSelectedWeatherPeriodType() != WeatherPeriodType.LONG_TERM) {
			onSelectedDayOffset(getSelectedWeatherPeriodType().getDayOffset());
		} else {
			onLongTermWeatherSelected(null);
		}
	}

	public void showExpandButton() {
		mExpandButtonStateContext.showButton();
	}

	public void hideExpandButton() {
		mExpandButtonStateContext.hideButton();
	}

	@Override
	public void onSelectedDayOffset(int dayOffset) {
		String formattedDate = getFormattedDate(dayOffset);
		setDateText(formattedDate, true);
	}

	private void setDateText(String text, boolean animate) {
		// Skips unchanged text, so returning to the same day does not replay the switch animation.
		if (!text.equals(mDate.getCurrentText())) {
			mDate.setText(text, animate);
		}
		mDateText = text;
	}

	@Override
	public void onLongTermWeatherSelected(Long locationId) {
		setDateText(getString(R.string.long_term_desc), true);
	}

	@Override
	public void onLocationChange(String location) {
		// A null location is always passed on, because calling equals on it would throw; other
		// values are set only when they differ from the shown text.
		if (null == location || !location.equals(mCity.getCurrentText())) {
			mCity.setText(location);
		}
	}

	private String getFormattedDate(int offset) {
		// The offset is handed to DateProvider, and the Date it returns is formatted with the
		// Polish pattern above.
		Date date = mDateProvider.getDate(offset);
		return mDateFormat.format(date);
	}

	private WeatherPeriodType getSelectedWeatherPeriodType() {
		// Throws if this fragment is not nested in a MainFragment: a ClassCastException for
		// another parent, or a NullPointerException when there is no parent.
		MainFragment mainFragment = (MainFragment) getParentFragment();
		return mainFragment.getSelectedDayType();
	}

}
