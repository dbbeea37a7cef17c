package com.google.android.gms.maps;

import android.graphics.Point;
import android.graphics.Rect;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

/**
 * Stand-in for Google Maps' Projection: Web Mercator from the camera and the map view's size at
 * the moment it was taken, so it can be used off the main thread. The world is 256 dp wide at zoom
 * 0 and doubles with each zoom level; the camera target sits in the middle of the area inside the
 * padding.
 */
public final class Projection {

    private final double mWorldSize;
    private final double mCenterX;
    private final double mCenterY;
    private final int mWidth;
    private final int mHeight;

    Projection(CameraPosition camera, int width, int height, Rect padding, float density) {
        mWorldSize = 256.0 * density * Math.pow(2.0, camera.zoom);
        mWidth = width;
        mHeight = height;
        double screenCenterX = padding.left + (width - padding.left - padding.right) / 2.0;
        double screenCenterY = padding.top + (height - padding.top - padding.bottom) / 2.0;
        // World pixel shown at the screen's (0, 0).
        mCenterX = worldX(camera.target) - screenCenterX;
        mCenterY = worldY(camera.target) - screenCenterY;
    }

    public Point toScreenLocation(LatLng location) {
        return new Point((int) Math.round(worldX(location) - mCenterX), (int) Math.round(worldY(location) - mCenterY));
    }

    public VisibleRegion getVisibleRegion() {
        return new VisibleRegion(new LatLngBounds(fromScreen(0, mHeight), fromScreen(mWidth, 0)));
    }

    private double worldX(LatLng location) {
        return (location.longitude / 360.0 + 0.5) * mWorldSize;
    }

    private double worldY(LatLng location) {
        double sin = Math.max(-0.9999, Math.min(0.9999, Math.sin(Math.toRadians(location.latitude))));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * mWorldSize;
    }

    private LatLng fromScreen(double x, double y) {
        double longitude = ((x + mCenterX) / mWorldSize - 0.5) * 360.0;
        double mercator = (0.5 - (y + mCenterY) / mWorldSize) * 2 * Math.PI;
        double latitude = Math.toDegrees(2 * Math.atan(Math.exp(mercator)) - Math.PI / 2);
        return new LatLng(latitude, longitude);
    }
}
