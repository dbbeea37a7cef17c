/*
 * Builds the in-app widget view for a widget type, pairing SMALL with SmallWidgetView and LARGE
 * with LargeWidgetView. Any other constant throws IllegalArgumentException, the same way
 * WidgetRemoteViewsFactory chooses layouts.
 */
package com.branorix.pogoda.widget.views;

import android.content.Context;

import com.branorix.pogoda.widget.WeatherWidgetType;

public class WidgetViewFactory {
    public static WidgetView createWidgetView(WeatherWidgetType widgetType, Context context) {
        WidgetView widgetView;
        switch (widgetType) {
            case SMALL:
                widgetView = new SmallWidgetView(context);
                break;
            case LARGE:
                widgetView = new LargeWidgetView(context);
                break;
            default:
                throw new IllegalArgumentException("Unsupported widget type:" + widgetType);
        }
        return widgetView;
    }
}
