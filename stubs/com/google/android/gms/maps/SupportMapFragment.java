package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for Google Maps' SupportMapFragment on the support library's Fragment. Its view is the
 * stand-in map view; getMap() gives the GoogleMap on it, null before the view exists.
 */
public class SupportMapFragment extends Fragment {

    private GoogleMap mMap;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MapView view = new MapView(inflater.getContext());
        mMap = new GoogleMap(view);
        view.setMap(mMap);
        return view;
    }

    public GoogleMap getMap() {
        return mMap;
    }
}
