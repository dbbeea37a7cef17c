/*
 * Row view for the live location slot of the favorites list, showing one of three states. With
 * location services off it shows only a message. With services on but no place yet, it shows a
 * searching message with a spinner. With a known place it shows the city name, plus a radio button
 * when rows are selectable or a location icon otherwise. Checking the radio button reports the
 * current place as the live location selection.
 */
package com.branorix.pogoda.favorites;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import com.branorix.pogoda.model.Place;
import com.branorix.pogoda.weather.OnPlaceCheckedListener;

import pl.privozo.pogoda.R;

public class LocationServiceItem extends LinearLayout {
	private TextView mText;
	private ImageView mLocationIcon;
	private ProgressBar mProgress;
	private RadioButton mRadioButton;
	private boolean mSelectable;
	private Place mPlace;

	public LocationServiceItem(Context context, boolean locationServices,
			boolean selectable, boolean checked,
			final OnPlaceCheckedListener onPlaceSelectedListener,
			final Place place, Typeface typeface) {
		super(context);
		mSelectable = selectable;

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		setLayoutParams(params);

		inflateLayout();
		// Set before the listener is attached, so the initial state does not trigger a callback.
		mRadioButton.setChecked(checked);
		mRadioButton
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Only becoming checked is reported; unchecking reports nothing.
						if (isChecked) {
							// Reads mPlace at click time, so a later setPlace changes which place
							// is reported; with services off mPlace stays null.
							onPlaceSelectedListener.onPlaceChecked(mPlace, true);
						}
					}
				});

		if (locationServices) {
			setPlace(place);
		} else {
			mLocationIcon.setVisibility(GONE);
			mProgress.setVisibility(GONE);
			mRadioButton.setVisibility(GONE);
			mText.setText(getContext().getString(
					R.string.location_services_disabled));
		}
		if (typeface != null) {
			mText.setTypeface(typeface);
		}
	}

	private void inflateLayout() {
		LayoutInflater.from(getContext()).inflate(R.layout.location_service_item, this);
		mText = (TextView) findViewById(R.id.location_service_text);
		mLocationIcon = (ImageView) findViewById(R.id.location_service_icon);
		mProgress = (ProgressBar) findViewById(R.id.location_service_progress);
		mRadioButton= (RadioButton) findViewById(R.id.location_service_radio_button);
	}

	/**
	 * Relies on mSelectable already being set, as the constructor does before calling this.
	 */
	public void setPlace(Place place) {
		mPlace = place;
		if (place != null) {
			mText.setText(place.getCity());
			if (mSelectable) {
				mRadioButton.setVisibility(View.VISIBLE);
				mLocationIcon.setVisibility(View.GONE);
			} else {
				mLocationIcon.setVisibility(View.VISIBLE);
				mRadioButton.setVisibility(View.GONE);
			}
			mProgress.setVisibility(GONE);
		} else {
			mText.setText(getContext().getString(
					R.string.location_services_searching));
			mLocationIcon.setVisibility(View.GONE);
			mRadioButton.setVisibility(View.GONE);
			mProgress.setVisibility(View.VISIBLE);
		}
	}

}
