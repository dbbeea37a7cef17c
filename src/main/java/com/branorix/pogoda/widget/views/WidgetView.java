/*
 * An abstract FrameLayout base for the small and large widget views, declaring the setters that
 * callers use to fill a widget without knowing its size. The constructors only forward to
 * FrameLayout. The min and max temperature setters are concrete no-ops, so a subclass that lacks
 * those labels can simply ignore them.
 */
package com.branorix.pogoda.widget.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

abstract public class WidgetView extends FrameLayout {

    public WidgetView(Context context) {
        super(context);
    }

    public WidgetView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public WidgetView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMinTemperature(CharSequence minTemp) {
    }

    public void setMaxTemperature(CharSequence maxTemp) {
    }

    abstract public void setTemperature(CharSequence temp);

    abstract public void setStatus(CharSequence status);

    abstract public void setCityName(CharSequence cityName);

    abstract public void setWidgetBackground(int backgroundId);

    abstract public void setStatusIcon(int iconId);

    abstract public void setWeatherDataAvailable(boolean dataAvailable);
}
