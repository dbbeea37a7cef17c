/*
 * Two widget sizes; together with a widget id, each keys stored widget data.
 */
package com.branorix.pogoda.widget;

public enum WeatherWidgetType {
    SMALL, LARGE
}
