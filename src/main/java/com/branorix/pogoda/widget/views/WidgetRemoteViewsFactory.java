/*
 * Maps a widget type to its main widget layout and wraps that layout in a RemoteViews for this
 * app's package. Only SMALL and LARGE are handled: any other constant throws
 * IllegalArgumentException, and a null type fails at the switch with NullPointerException.
 */
package com.branorix.pogoda.widget.views;

import android.content.Context;
import android.widget.RemoteViews;

import com.branorix.pogoda.widget.WeatherWidgetType;

import pl.privozo.pogoda.R;

public class WidgetRemoteViewsFactory {
    public static RemoteViews createRemoteViews(WeatherWidgetType widgetType, Context context) {
        int widgetLayoutId;
        switch (widgetType) {
            case SMALL:
                widgetLayoutId = R.layout.weather_widget_small_main;
                break;
            case LARGE:
                widgetLayoutId = R.layout.weather_widget_large_main;
                break;
            default:
                throw new IllegalArgumentException("Unsupported widget type:" + widgetType);
        }
        return new RemoteViews(context.getPackageName(), widgetLayoutId);
    }
}
