package com.branorix.pogoda.views;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The pressure page's strip of weather detail items, paged as SnappingScrollview does.
 */
public class WeatherPressureDetail extends SnappingScrollview {

    public WeatherPressureDetail(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
