/*
 * Row view for one favorite place: its city name, a drag handle shown only in reordering mode, and
 * a radio button shown only when rows are selectable. Checking the button reports this row's place
 * as a selection that is not the live location.
 */
package com.branorix.pogoda.favorites;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.branorix.pogoda.model.Place;
import com.branorix.pogoda.weather.OnPlaceCheckedListener;

import pl.privozo.pogoda.R;

public class PlaceListItem extends LinearLayout {
	private TextView mCity;
	private ImageView mDragIcon;
	private RadioButton mSelectedButton;
	private boolean mSelectable;

	public PlaceListItem(Context context, Place place,
			boolean dragIconsEnabled, boolean selectable, boolean checked,
			final OnPlaceCheckedListener onPlaceSelectedListener,
			Typeface typeface) {
		super(context);
		// Must be set before inflateLayout, which uses it to show or hide the radio button.
		mSelectable = selectable;
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		setLayoutParams(params);

		inflateLayout();
		// Set before the listener is attached, so the initial state does not fire a callback.
		mSelectedButton.setChecked(checked);
		mSelectedButton
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Only becoming checked is reported; unchecking is silent.
						if (isChecked) {
							onPlaceSelectedListener.onPlaceChecked(place, false);
						}
					}
				});

		if (!dragIconsEnabled) {
			mDragIcon.setVisibility(GONE);
		}
		// A null place leaves the label as inflated, because setPlace needs a non-null place.
		if (place != null) {
			setPlace(place);
		}
		if (typeface != null) {
			mCity.setTypeface(typeface);
		}
	}

	private void inflateLayout() {
		LayoutInflater.from(getContext()).inflate(R.layout.place_list_item, this);
		mCity = (TextView) findViewById(R.id.label);
		mDragIcon = (ImageView) findViewById(R.id.icon);
		mSelectedButton = (RadioButton) findViewById(R.id.place_radio_button);
		if (mSelectable) {
			mSelectedButton.setVisibility(View.VISIBLE);
		} else {
			mSelectedButton.setVisibility(View.GONE);
		}
	}

	public void setPlace(Place place) {
		mCity.setText(place.getCity());
	}

	/**
	 * Lets a row change its drag handle without being rebuilt.
	 */
	public void setDragEnabled(boolean isDragEnabled) {
		if (isDragEnabled) {
			mDragIcon.setVisibility(View.VISIBLE);
		} else {
			mDragIcon.setVisibility(View.GONE);
		}
	}
}
