/*
 * Callbacks that CitiesListFragment sends its parent fragment about list mode, favorites loading,
 * selection, addition and removal.
 */
package com.branorix.pogoda.favorites;

import com.branorix.pogoda.weather.OnPlaceCheckedListener;

public interface CitiesListFragmentListener extends OnPlaceCheckedListener {
    void onListModeChanged();
    void onFavoriteCitiesLoaded();
    void onFavoritePlaceSelected(long placeId);
    void onFavoritePlaceAdded(long placeId);
    void onFavoriteCityRemoved();
}
