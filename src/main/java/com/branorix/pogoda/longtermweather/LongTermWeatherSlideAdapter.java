/*
 * Wraps LongTermWeatherAdapter with slide-to-expand behaviour, so that tapping a row's main info
 * container slides its details view open or shut. Both views are taken from the ViewHolder stored
 * as the row's tag, so every row must come from the wrapped adapter with that tag set. When a row
 * expands, the callback animates the row's expand indicator and then tells the wrapped adapter
 * which row changed.
 */
package com.branorix.pogoda.longtermweather;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.tjerkw.slideexpandable.library.AbstractSlideExpandableListAdapter;

public class LongTermWeatherSlideAdapter extends
		AbstractSlideExpandableListAdapter implements ListAdapter {

	protected static final String TAG = LongTermWeatherSlideAdapter.class
			.getSimpleName();
	private final ListView mWeatherList;
	private final LongTermWeatherAdapter mLongTermWeatherAdapter;

	/**
	 * Registered in the constructor, so it runs for every expand from the first one on; it reads
	 * the row's views through the same tag as the getters below.
	 */
	private final ExpandCallback mCallback = new ExpandCallback() {

		@Override
		public void onExpand(View parent) {
			LongTermWeatherAdapter.ViewHolder viewHolder = (LongTermWeatherAdapter.ViewHolder) parent.getTag();
			ExpandButton view = viewHolder.expandIndicator;
			view.startExpandAnimation();
			mLongTermWeatherAdapter.notifyViewExpandedOrCollapsed(parent);
		}

	};

	public LongTermWeatherSlideAdapter(
			final LongTermWeatherAdapter wrapped, final ListView weatherList) {
		super(wrapped);
		this.mWeatherList = weatherList;
		this.mLongTermWeatherAdapter = wrapped;
		// Set only after both fields are assigned, because the callback uses
		// mLongTermWeatherAdapter.
		setExpandCallback(mCallback);
	}

	@Override
	public View getExpandToggleButton(final View parent) {
		LongTermWeatherAdapter.ViewHolder viewHolder = (LongTermWeatherAdapter.ViewHolder) parent.getTag();
		return viewHolder.mainInfoContainer;
	}

	@Override
	public View getExpandableView(final View parent) {
		LongTermWeatherAdapter.ViewHolder viewHolder = (LongTermWeatherAdapter.ViewHolder) parent.getTag();
		return viewHolder.details;
	}

	@Override
	public ListView getListView() {
		return mWeatherList;
	}

}
