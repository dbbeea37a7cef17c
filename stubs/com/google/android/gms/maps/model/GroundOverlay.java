package com.google.android.gms.maps.model;

import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * Stand-in for Google Maps' GroundOverlay. The stand-in map shows it as an image view stretched
 * over its area, below the markers; the view's tag is that area.
 */
public final class GroundOverlay {

    private final ImageView mView;

    public GroundOverlay(ViewGroup mapView, GroundOverlayOptions options) {
        mView = new ImageView(mapView.getContext());
        mView.setTag(options.mBounds);
        mView.setScaleType(ImageView.ScaleType.FIT_XY);
        mView.setImageBitmap(options.mImage.mBitmap);
        mView.setAlpha(1f - options.mTransparency);
        mapView.addView(mView, 0);
    }

    public void setVisible(boolean visible) {
        mView.setVisibility(visible ? ImageView.VISIBLE : ImageView.GONE);
    }
}
