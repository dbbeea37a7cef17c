/*
 * Base for pages in the cities pager; each reports its location id, its display mode and whether
 * it shows the live location.
 */
package com.branorix.pogoda.weather;

import com.branorix.pogoda.menu.map.DisplayMode;

public abstract class CityFragment extends AnimatableFragment {

    public static final Long INVALID_LOCATION_ID = -1L;

    public abstract Long getLocationId();

    public abstract DisplayMode getDisplayMode();

    public abstract boolean isLiveLocation();
}
