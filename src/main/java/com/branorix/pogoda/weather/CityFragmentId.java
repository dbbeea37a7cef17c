/*
 * Value key for a city page built from location id, display mode and live-location flag; equals
 * and hashCode agree on all three fields, and a null mode or id is allowed.
 */
package com.branorix.pogoda.weather;

import com.branorix.pogoda.menu.map.DisplayMode;

public class CityFragmentId {

    private final Long mLocationId;
    private final DisplayMode mDisplayMode;
    private final boolean mLiveLocation;

    public CityFragmentId(final Long locationId, final DisplayMode displayMode,
            final boolean liveLocation) {
        mLocationId = locationId;
        mDisplayMode = displayMode;
        mLiveLocation = liveLocation;
    }

    /**
     * Folds the fields in with prime 31. Example: null mode, live true and null id give 31, then
     * 31*31+1231 = 2192, then 31*2192 = 67952.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((mDisplayMode == null) ? 0 : mDisplayMode.hashCode());
        result = prime * result + (mLiveLocation ? 1231 : 1237);
        result = prime * result + ((mLocationId != null) ? mLocationId.hashCode() : 0);
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Requires the exact class, so an instance of a subclass never equals a CityFragmentId.
        if (getClass() != obj.getClass()) {
            return false;
        }
        CityFragmentId other = (CityFragmentId) obj;
        if (mDisplayMode != other.mDisplayMode) {
            return false;
        }
        if (mLiveLocation != other.mLiveLocation) {
            return false;
        }
        if (mLocationId == null) {
            if (other.mLocationId != null) {
                return false;
            }
        } else if (!mLocationId.equals(other.mLocationId)) {
            return false;
        }
        return true;
    }
}
