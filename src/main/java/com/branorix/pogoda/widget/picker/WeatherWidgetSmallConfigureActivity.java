/*
 * Configuration screen for the small widget; the base class does all the work, keyed to SMALL.
 */
package com.branorix.pogoda.widget.picker;

import com.branorix.pogoda.widget.WeatherWidgetType;

public class WeatherWidgetSmallConfigureActivity extends WeatherWidgetConfigureActivity {

    @Override
    protected WeatherWidgetType getWidgetType() {
        return WeatherWidgetType.SMALL;
    }
}
