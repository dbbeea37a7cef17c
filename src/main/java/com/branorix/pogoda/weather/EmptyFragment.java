/*
 * Placeholder page with a static layout for EMPTY mode; it has no location id and reports itself
 * as a live-location page.
 */
package com.branorix.pogoda.weather;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.branorix.pogoda.menu.map.DisplayMode;

import pl.privozo.pogoda.R;

public class EmptyFragment extends CityFragment {

    private static final String TAG = EmptyFragment.class.getSimpleName();

    /**
     * Needs no arguments because the page holds no state.
     */
    public static EmptyFragment create() {
        return new EmptyFragment();
    }

    @Override
    public View onCreateLayout(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_empty, null);
    }

    @Override
    public Long getLocationId() {
        return null;
    }

    @Override
    public DisplayMode getDisplayMode() {
        return DisplayMode.EMPTY;
    }

    @Override
    public boolean isLiveLocation() {
        return true;
    }
}
