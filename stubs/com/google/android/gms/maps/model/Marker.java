package com.google.android.gms.maps.model;

import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * Stand-in for Google Maps' Marker. The stand-in map shows it as an image view centred on its
 * position; the view's tag is that position.
 */
public final class Marker {

    private final ImageView mView;

    public Marker(ViewGroup mapView, MarkerOptions options) {
        mView = new ImageView(mapView.getContext());
        mView.setTag(options.mPosition);
        if (options.mIcon != null) {
            mView.setImageBitmap(options.mIcon.mBitmap);
        }
        mapView.addView(mView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void remove() {
        ViewGroup mapView = (ViewGroup) mView.getParent();
        if (mapView != null) {
            mapView.removeView(mView);
        }
    }

    public void setIcon(BitmapDescriptor icon) {
        mView.setImageBitmap(icon.mBitmap);
    }

    public void setVisible(boolean visible) {
        mView.setVisibility(visible ? ImageView.VISIBLE : ImageView.GONE);
    }
}
