/*
 * Configuration screen for the large widget; the base class does all the work, keyed to LARGE.
 */
package com.branorix.pogoda.widget.picker;

import com.branorix.pogoda.widget.WeatherWidgetType;

public class WeatherWidgetLargeConfigureActivity extends WeatherWidgetConfigureActivity {

    @Override
    protected WeatherWidgetType getWidgetType() {
        return WeatherWidgetType.LARGE;
    }
}
