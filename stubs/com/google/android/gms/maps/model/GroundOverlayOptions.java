package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Maps' GroundOverlayOptions: the area a new overlay covers, its image and its
 * transparency (0 opaque, 1 invisible).
 */
public final class GroundOverlayOptions {

    LatLngBounds mBounds;
    BitmapDescriptor mImage;
    float mTransparency;

    public GroundOverlayOptions positionFromBounds(LatLngBounds bounds) {
        mBounds = bounds;
        return this;
    }

    public GroundOverlayOptions image(BitmapDescriptor image) {
        mImage = image;
        return this;
    }

    public GroundOverlayOptions transparency(float transparency) {
        mTransparency = transparency;
        return this;
    }
}
