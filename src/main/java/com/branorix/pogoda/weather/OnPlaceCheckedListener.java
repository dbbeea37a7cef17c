/*
 * Callback for a chosen place, with a flag telling whether the live location was chosen.
 */
package com.branorix.pogoda.weather;

import com.branorix.pogoda.model.Place;

public interface OnPlaceCheckedListener {

    public void onPlaceChecked(final Place place, final boolean liveLocationChecked);

}
