/*
 * Shows a temperature and a small weather icon for four parts of the day: night, morning, midday
 * and evening. The constructor inflates a layout, looks up the four text switchers, titles and
 * image switchers by id, and gives the text switchers a shared factory that builds centred, styled
 * TextViews. It also styles the titles. Font and factory setup are skipped in the layout editor
 * preview. Each set...Status method formats one Period's maximum temperature with a degree suffix
 * and picks an icon for its status. The switchers skip unchanged values, so repeating the same
 * data restarts no animation; a null Period leaves its slot untouched.
 */
package com.branorix.pogoda.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.branorix.pogoda.model.Period;
import com.branorix.pogoda.utils.FontLoader;
import com.branorix.pogoda.utils.ResProvider;

import pl.privozo.pogoda.R;

public class HourlyWeatherStatusView extends FrameLayout {

    private static final String TAG = HourlyWeatherStatusView.class
            .getSimpleName();

    /**
     * Built once in the constructor: "%d" followed by the degree string resource.
     */
    private String mCelsiusFmt;

    private PogodaTextSwitcher mTextNight;
    private PogodaTextSwitcher mTextMorning;
    private PogodaTextSwitcher mTextMidday;
    private PogodaTextSwitcher mTextEvening;

    /**
     * The array lets the constructor apply the same setup to all four switchers in one loop;
     * mTitles serves the same purpose for the titles.
     */
    private PogodaTextSwitcher[] mTexts;

    private TextView mTitleNight;
    private TextView mTitleMorning;
    private TextView mTitleMidday;
    private TextView mTitleEvening;

    private TextView[] mTitles;

    private PogodaImageSwitcher mImageNight;
    private PogodaImageSwitcher mImageMorning;
    private PogodaImageSwitcher mImageMidday;
    private PogodaImageSwitcher mImageEvening;

    /**
     * The TextSwitcher calls this factory for each child it needs when setFactory runs, so every
     * switcher gets two identically styled TextViews to fade between.
     */
    private ViewSwitcher.ViewFactory mTempTextFactory = new ViewSwitcher.ViewFactory() {
        @Override
        public View makeView() {
            final TextView textView = new TextView(getContext());
            textView.setGravity(Gravity.CENTER);
            textView.setTextColor(getContext().getResources().getColor(
                    R.color.main_font_color));
            // The size is given in pixels from getDimensionPixelSize, so the dimension's density
            // scaling is applied only once.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext()
                    .getResources()
                    .getDimensionPixelSize(R.dimen.period_status_text_size));
            textView.setTypeface(FontLoader.getTypeface(getContext(), 2));

            textView.setShadowLayer(1, 1, 1, getContext().getResources()
                    .getColor(R.color.shadow_layer));
            return textView;
        }
    };

    public HourlyWeatherStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.view_periods_status,
                this);

        Typeface titleTypeface = null;
        // Custom fonts are loaded only outside the layout editor. In preview, titleTypeface stays
        // null and the title loop below also skips setTypeface.
        if (!isInEditMode()) {
            titleTypeface = FontLoader.getTypeface(getContext(), 3);
        }

        mTextNight = (PogodaTextSwitcher) this
                .findViewById(R.id.periods_status_text_night);
        mTextMorning = (PogodaTextSwitcher) this
                .findViewById(R.id.periods_status_text_morning);
        mTextMidday = (PogodaTextSwitcher) this
                .findViewById(R.id.periods_status_text_midday);
        mTextEvening = (PogodaTextSwitcher) this
                .findViewById(R.id.periods_status_text_evening);

        mTexts = new PogodaTextSwitcher[] { mTextNight, mTextMorning,
                mTextMidday, mTextEvening };

        // Factories are attached only outside edit mode, so in preview the switchers get no
        // children from this class.
        if (!isInEditMode()) {
            for (final PogodaTextSwitcher tv : mTexts) {
                tv.setFactory(mTempTextFactory);
            }
        }

        mTitleNight = (TextView) this
                .findViewById(R.id.periods_status_title_night);
        mTitleMorning = (TextView) this
                .findViewById(R.id.periods_status_title_morning);
        mTitleMidday = (TextView) this
                .findViewById(R.id.periods_status_title_midday);
        mTitleEvening = (TextView) this
                .findViewById(R.id.periods_status_title_evening);

        mTitles = new TextView[] { mTitleNight, mTitleMorning, mTitleMidday,
                mTitleEvening };
        for (final TextView tv : mTitles) {
            if (!isInEditMode()) {
                tv.setTypeface(titleTypeface);
                tv.setShadowLayer(1, 1, 1,context.getResources()
                        .getColor(R.color.shadow_layer));
            }
        }

        mImageNight = (PogodaImageSwitcher) this
                .findViewById(R.id.periods_status_icon_night);
        mImageMorning = (PogodaImageSwitcher) this
                .findViewById(R.id.periods_status_icon_morning);
        mImageMidday = (PogodaImageSwitcher) this
                .findViewById(R.id.periods_status_icon_midday);
        mImageEvening = (PogodaImageSwitcher) this
                .findViewById(R.id.periods_status_icon_evening);

        // With a degree string D, a maximum temperature of 21 formats as "21" followed by D.
        mCelsiusFmt = "%d" + getResources().getString(R.string.degree);
    }

    public void setNightStatus(Period data) {
        if (data != null) {
            mTextNight.setText(getTemperature(data));
            // The second argument to ResProvider.small is true for night and evening and false for
            // morning and midday.
            mImageNight.setImageResource(ResProvider.small(data.getStatus(),
                    true));
        }
    }

    public void setMorningStatus(Period data) {
        if (data != null) {
            mTextMorning.setText(getTemperature(data));
            mImageMorning.setImageResource(ResProvider
                    .small(data.getStatus(), false));
        }
    }

    public void setMiddayStatus(Period data) {
        if (data != null) {
            mTextMidday.setText(getTemperature(data));
            mImageMidday.setImageResource(ResProvider.small(data.getStatus(),
                    false));
        }
    }

    public void setEveningStatus(Period data) {
        if (data != null) {
            mTextEvening.setText(getTemperature(data));
            mImageEvening.setImageResource(ResProvider.small(data.getStatus(),
                    true));
        }
    }

    /**
     * Only the period's maximum temperature is shown, converted to an int through intValue()
     * before formatting with mCelsiusFmt.
     */
    private String getTemperature(Period p) {
        return String.format(mCelsiusFmt, p.getTempMax().intValue());
    }

}
