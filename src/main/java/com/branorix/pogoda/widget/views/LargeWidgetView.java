/*
 * A FrameLayout that inflates the large weather widget layout into itself and passes current,
 * minimum and maximum temperature, status text, city name, background image and status icon on to
 * the inflated children. Every constructor calls init after the superclass constructor, and init
 * resolves all child references once, so each setter relies on init having run.
 * setWeatherDataAvailable switches between the weather data container and the no-data message, so
 * that one is shown and the other is gone.
 */
package com.branorix.pogoda.widget.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.branorix.pogoda.utils.FontLoader;
import com.branorix.views.AutoAdjustingTextView;

import pl.privozo.pogoda.R;

public class LargeWidgetView extends WidgetView {

    private ImageView mWidgetBackground;
    private TextView mTempTextView;
    private TextView mTempMaxTextView;
    private TextView mTempMinTextView;
    private TextView mStatusTextView;
    /**
     * The city label is the auto-sizing view, so it takes a String and scales its text size to fit
     * its bounds instead of wrapping.
     */
    private AutoAdjustingTextView mCityTextView;
    private ImageView mStatusIcon;
    private TextView mNoDataAvailableTextView;
    /**
     * This is the view with id root inside the inflated layout, not this FrameLayout, and it is
     * hidden as a whole when no data is available.
     */
    private View mWeatherDataContainer;

    public LargeWidgetView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public LargeWidgetView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LargeWidgetView(Context context) {
        super(context);
        init();
    }

    @Override
    public void setTemperature(CharSequence temp) {
        mTempTextView.setText(temp);

    }

    @Override
    public void setMinTemperature(CharSequence minTemp) {
        mTempMinTextView.setText(minTemp);
    }

    @Override
    public void setMaxTemperature(CharSequence maxTemp) {
        mTempMaxTextView.setText(maxTemp);
    }

    @Override
    public void setStatus(CharSequence status) {
        mStatusTextView.setText(status);
    }

    @Override
    public void setCityName(CharSequence cityName) {
        // AutoAdjustingTextView.setText accepts only a String, hence the conversion; a null
        // cityName throws NullPointerException here instead of clearing the label.
        mCityTextView.setText(cityName.toString());
    }

    @Override
    public void setWidgetBackground(int backgroundId) {
        mWidgetBackground.setImageResource(backgroundId);
    }

    @Override
    public void setStatusIcon(int iconId) {
        mStatusIcon.setImageResource(iconId);
    }

    @Override
    public void setWeatherDataAvailable(boolean dataAvailable) {
        if (dataAvailable) {
            mWeatherDataContainer.setVisibility(VISIBLE);
            mNoDataAvailableTextView.setVisibility(GONE);
        } else {
            mWeatherDataContainer.setVisibility(GONE);
            mNoDataAvailableTextView.setVisibility(VISIBLE);
        }
    }

    private void init() {
        // Inflating with this view as root and attachToRoot true adds the layout's views as
        // children of this FrameLayout, so the lookups below search those new children; a missing
        // id leaves a null field and makes the matching setter throw.
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.weather_large_widget, this, true);
        mWidgetBackground = (ImageView) rootView.findViewById(R.id.widget_large_bg);
        mTempTextView = (TextView) rootView.findViewById(R.id.widget_large_temp);
        mTempMaxTextView = (TextView) rootView.findViewById(R.id.widget_large_temp_max);
        mTempMinTextView = (TextView) rootView.findViewById(R.id.widget_large_temp_min);
        mStatusTextView = (TextView) rootView.findViewById(R.id.widget_large_status_text);
        mCityTextView = (AutoAdjustingTextView) rootView.findViewById(R.id.widget_large_city);
        mStatusIcon = (ImageView) rootView.findViewById(R.id.widget_large_status_icon);
        mNoDataAvailableTextView = (TextView) rootView.findViewById(R.id.widget_large_no_data_desc);
        mWeatherDataContainer = rootView.findViewById(R.id.root);

        // The three temperature labels and the status label share one shadow: 1px blur, offset 1px
        // right and down, colour from the shadow_layer resource.
        TextView[] shadowTextViews = new TextView[]{mTempTextView, mStatusTextView, mTempMinTextView, mTempMaxTextView};
        for (TextView textView : shadowTextViews) {
            textView.setShadowLayer(1f, 1f, 1f, getContext().getResources().getColor(R.color.shadow_layer));
        }
        // The city label is not a TextView, so it gets the same shadow separately; its
        // setShadowLayer also clears its cached text sizes and requests layout when it wraps
        // content.
        mCityTextView.setShadowLayer(1f, 1f, 1f, getContext().getResources().getColor(R.color.shadow_layer));

        // The temperature labels share FontLoader typeface index 2, while the city and status
        // labels use indices 1 and 3; setting the city typeface resets its cached text sizes
        // again.
        TextView[] tempTextViews = new TextView[]{mTempTextView, mTempMinTextView, mTempMaxTextView};
        for (TextView tempTextView : tempTextViews) {
            tempTextView.setTypeface(FontLoader.getTypeface(getContext(), 2));
        }
        mCityTextView.setTypeface(FontLoader.getTypeface(getContext(), 1));
        mStatusTextView.setTypeface(FontLoader.getTypeface(getContext(), 3));
    }
}
