/*
 * Supplies the LARGE type to the shared widget provider logic.
 */
package com.branorix.pogoda.widget;

public class WeatherWidgetLargeProvider extends WeatherWidgetProvider {

    @Override
    protected WeatherWidgetType getWidgetType() {
        return WeatherWidgetType.LARGE;
    }

}
