/*
 * Needs no lifecycle calls such as onCreate or onResume forwarded to it, unlike Google Maps'
 * public MapView, and is package-private, so code outside this package cannot create one.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * The stand-in map's view (part of the Google Maps stand-in): a plain grey area whose children are
 * the ground overlays (tagged with their LatLngBounds) and markers (tagged with their LatLng),
 * laid out where the map's current projection puts them.
 */
final class MapView extends FrameLayout {

    private static final int LAND_COLOR = 0xFFD8D8D0;

    private GoogleMap mMap;

    MapView(Context context) {
        super(context);
        setBackgroundColor(LAND_COLOR);
    }

    void setMap(GoogleMap map) {
        mMap = map;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mMap.onCameraChanged();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        Projection projection = mMap.getProjection();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getTag() instanceof LatLngBounds) {
                LatLngBounds bounds = (LatLngBounds) child.getTag();
                Point sw = projection.toScreenLocation(bounds.southwest);
                Point ne = projection.toScreenLocation(bounds.northeast);
                Rect area = new Rect(sw.x, ne.y, ne.x, sw.y);
                child.measure(MeasureSpec.makeMeasureSpec(area.width(), MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(area.height(), MeasureSpec.EXACTLY));
                child.layout(area.left, area.top, area.right, area.bottom);
            } else if (child.getTag() instanceof LatLng) {
                Point p = projection.toScreenLocation((LatLng) child.getTag());
                int w = child.getMeasuredWidth();
                int h = child.getMeasuredHeight();
                child.layout(p.x - w / 2, p.y - h / 2, p.x - w / 2 + w, p.y - h / 2 + h);
            }
        }
    }
}
