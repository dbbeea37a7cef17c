/*
 * The compact counterpart of the large widget view: it inflates the small weather widget layout
 * into this FrameLayout and fills in the current temperature, status text, city name, background
 * and status icon. It does not override the min and max temperature setters, so those calls fall
 * through to the empty base methods and change nothing. Each constructor calls init, which
 * resolves the child references once, and setWeatherDataAvailable switches the data container
 * against the no-data message.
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

public class SmallWidgetView extends WidgetView {

    private ImageView mWidgetBackground;
    private TextView mTempTextView;
    private TextView mStatusTextView;
    private AutoAdjustingTextView mCityTextView;
    private ImageView mStatusIcon;
    private TextView mNoDataAvailableTextView;
    private View mWeatherDataContainer;

    public SmallWidgetView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public SmallWidgetView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SmallWidgetView(Context context) {
        super(context);
        init();
    }

    @Override
    public void setTemperature(CharSequence temp) {
        mTempTextView.setText(temp);
    }

    @Override
    public void setStatus(CharSequence status) {
        mStatusTextView.setText(status);
    }

    @Override
    public void setCityName(CharSequence cityName) {
        // The auto-sizing city view takes only a String, and a null name throws
        // NullPointerException here.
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
        // Attaching to this view makes the inflated layout its child; these ids are the small
        // layout's own, and a missing one would leave a null field and make the matching setter
        // throw.
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.weather_small_widget, this, true);
        mWidgetBackground = (ImageView) rootView.findViewById(R.id.widget_small_bg);
        mTempTextView = (TextView) rootView.findViewById(R.id.widget_small_temp);
        mStatusTextView = (TextView) rootView.findViewById(R.id.widget_small_status_text);
        mCityTextView = (AutoAdjustingTextView) rootView.findViewById(R.id.widget_small_city);
        mStatusIcon = (ImageView) rootView.findViewById(R.id.widget_small_status_icon);
        mNoDataAvailableTextView = (TextView) rootView.findViewById(R.id.widget_small_no_data_desc);
        // The data container is the view with id root inside the inflated layout, not this
        // FrameLayout.
        mWeatherDataContainer = rootView.findViewById(R.id.root);

        // The shadow settings match the large widget: 1px blur, offset 1px right and down, colour
        // from the shadow_layer resource.
        mTempTextView.setShadowLayer(1f, 1f, 1f, getContext().getResources().getColor(R.color.shadow_layer));
        mStatusTextView.setShadowLayer(1f, 1f, 1f, getContext().getResources().getColor(R.color.shadow_layer));
        mCityTextView.setShadowLayer(1f, 1f, 1f, getContext().getResources().getColor(R.color.shadow_layer));

        // Typeface indices 2, 1 and 3 are the same ones the large widget gives its temperature,
        // city and status labels.
        mTempTextView.setTypeface(FontLoader.getTypeface(getContext(), 2));
        mCityTextView.setTypeface(FontLoader.getTypeface(getContext(), 1));
        mStatusTextView.setTypeface(FontLoader.getTypeface(getContext(), 3));
    }
}
