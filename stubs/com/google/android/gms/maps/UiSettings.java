package com.google.android.gms.maps;

/**
 * Stand-in for Google Maps' UiSettings. The stand-in map has neither gestures nor zoom controls,
 * so the settings are only kept.
 */
public final class UiSettings {

    private boolean mRotateGesturesEnabled = true;
    private boolean mZoomControlsEnabled = true;

    UiSettings() {
    }

    public void setRotateGesturesEnabled(boolean enabled) {
        mRotateGesturesEnabled = enabled;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        mZoomControlsEnabled = enabled;
    }
}
