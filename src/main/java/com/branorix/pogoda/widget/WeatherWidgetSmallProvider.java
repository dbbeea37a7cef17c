/*
 * Supplies the SMALL type to the shared widget provider logic.
 */
package com.branorix.pogoda.widget;

public class WeatherWidgetSmallProvider extends WeatherWidgetProvider {

    @Override
    protected WeatherWidgetType getWidgetType() {
        return WeatherWidgetType.SMALL;
    }


}
