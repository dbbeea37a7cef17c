/*
 * Body of the widget configuration screen. It hosts a CitiesListFragment for picking a place and a
 * spinner for choosing how often the widget refreshes. It receives the list's callbacks and sets
 * the action bar icons on the hosting activity, which must implement ActionBarIconsManager. The
 * activity calls it to get the selection, to save the refresh rate and to handle back presses.
 */
package com.branorix.pogoda.widget.picker;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import com.branorix.pogoda.ActionBarIconsManager;
import com.branorix.pogoda.PogodaPreferences;
import com.branorix.pogoda.favorites.CitiesListFragment;
import com.branorix.pogoda.favorites.CitiesListFragmentListener;
import com.branorix.pogoda.favorites.CitiesListMode;
import com.branorix.pogoda.messagebus.MessageBusFragment;
import com.branorix.pogoda.model.Place;
import com.branorix.pogoda.utils.FontLoader;

import pl.privozo.pogoda.R;

public class CityPickerFragment extends MessageBusFragment implements CitiesListFragmentListener {

    private static final String TAG = CityPickerFragment.class.getSimpleName();
    private static final String CITIES_LIST_FRAGMENT_TAG = "cities_list_fragment_tag";

    /**
     * Set from the host activity in onAttach and cleared in onDetach, so icon updates work only
     * while the fragment is attached.
     */
    private ActionBarIconsManager mActionBarIconsManager;
    private CitiesListFragment mCitiesListFragment;
    private Spinner mRefreshRateSpinner;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.city_picker_fragment, container, false);

        TextView pickCity = (TextView) rootView.findViewById(R.id.pick_city_text);
        pickCity.setTypeface(FontLoader.getTypeface(getActivity(), 1));

        mRefreshRateSpinner = (Spinner) rootView.findViewById(R.id.widget_refresh_spinner);
        TextView refreshLabel = (TextView) rootView.findViewById(R.id.widget_refresh_label);
        refreshLabel.setTypeface(FontLoader.getTypeface(getActivity(), 1));

        setupCitiesListFragment();
        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the host activity does not implement ActionBarIconsManager.
        mActionBarIconsManager = (ActionBarIconsManager) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mActionBarIconsManager = null;
    }

    /**
     * After recreation the child fragment is found again by its tag instead of being added twice.
     * executePendingTransactions adds it at once, so it is in place before any callback or getter
     * uses mCitiesListFragment.
     */
    private void setupCitiesListFragment() {
        mCitiesListFragment = (CitiesListFragment)
                getChildFragmentManager().findFragmentByTag(CITIES_LIST_FRAGMENT_TAG);
        if (mCitiesListFragment == null) {
            mCitiesListFragment = CitiesListFragment.getInstance(true);
            getChildFragmentManager()
                    .beginTransaction()
                    .add(R.id.cities_list_container, mCitiesListFragment, CITIES_LIST_FRAGMENT_TAG)
                    .commit();
            getChildFragmentManager().executePendingTransactions();
        }
    }

    /**
     * Falls back to the first spinner entry when nothing is selected. The chosen value is
     * multiplied by 60 000 to get milliseconds, so 15 is stored as 900 000.
     */
    public void onPlaceSelected() {
        int index = (mRefreshRateSpinner.getSelectedItemPosition() != AdapterView.INVALID_POSITION) ?
                mRefreshRateSpinner.getSelectedItemPosition() : 0;
        int[] refreshValues = getResources().getIntArray(R.array.widget_refresh_values);
        PogodaPreferences prefs = new PogodaPreferences(getActivity());
        prefs.setWidgetUpdateIntervalMillis(60 * 1000 * refreshValues[index]);
    }

    /**
     * Relies on the child fragment that onCreateView sets up.
     */
    public Place getSelectedPlace() {
        return mCitiesListFragment.getSelectedPlace();
    }

    public boolean isLiveLocationSelected() {
        return mCitiesListFragment.isLiveLocationSelected();
    }

    @Override
    public void onFavoriteCitiesLoaded() {
        // not used here
    }

    @Override
    public void onFavoriteCityRemoved() {
        // not used here
    }

    @Override
    public void onListModeChanged() {
        adjustActionBarIcons();
    }

    @Override
    public void onPlaceChecked(Place place, boolean liveLocation) {
        adjustActionBarIcons();
    }

    /**
     * Selecting or adding a favorite clears the search text, reloads the favorites and switches
     * the list back to favorites mode.
     */
    @Override
    public void onFavoritePlaceSelected(long locationId) {
        mCitiesListFragment.setSearchText("");
        mCitiesListFragment.refreshFavoritesList();
        mCitiesListFragment.showList(CitiesListMode.FAVORITES);
    }

    @Override
    public void onFavoritePlaceAdded(long locationId) {
        onFavoritePlaceSelected(locationId);
    }

    /**
     * In favorites mode the left icon is cleared and the OK icon is enabled only when a place is
     * selected. In search mode the back arrow is shown and OK is disabled. Any other mode throws.
     */
    private void adjustActionBarIcons() {
        CitiesListMode mode = mCitiesListFragment.getListMode();
        switch (mode) {
            case FAVORITES: {
                mActionBarIconsManager.setActionBarLeftIconDrawable(null);
                adjustActionBarRightIcon(mCitiesListFragment.getSelectedPlace() != null);
                break;
            }
            case SEARCH: {
                mActionBarIconsManager.setActionBarLeftIcon(R.drawable.navi_back);
                adjustActionBarRightIcon(false);
                break;
            }
            default:
                throw new IllegalStateException("Unsupported mode " + mode);
        }
    }

    private void adjustActionBarRightIcon(boolean placeSelected) {
        if (placeSelected) {
            mActionBarIconsManager.setActionBarRightIcon(R.drawable.ok);
            mActionBarIconsManager.setActionBarRightIconClickable(true);
        } else {
            mActionBarIconsManager.setActionBarRightIcon(R.drawable.ok_off);
            mActionBarIconsManager.setActionBarRightIconClickable(false);
        }
    }

    /**
     * Returns true only when the child list handled the back press; returns false when there is no
     * child yet.
     */
    public boolean onBackPressed() {
        return mCitiesListFragment != null && mCitiesListFragment.onBackPressed();
    }
}
