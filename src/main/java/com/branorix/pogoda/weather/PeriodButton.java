/*
 * Day selector button with a fixed font and a selected or unselected circle, which can label
 * itself with the short weekday name a given number of days ahead. The day offset comes from a
 * custom attribute, read only when the layout sets no text. The selected color is stored so it
 * applies whenever the button is or becomes selected.
 */
package com.branorix.pogoda.weather;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.Button;

import com.branorix.pogoda.longtermweather.DayNameHelper;
import com.branorix.pogoda.utils.FontLoader;

import java.util.Calendar;
import java.util.GregorianCalendar;

import pl.privozo.pogoda.R;

public class PeriodButton extends Button {
    private String mDayString;
    /**
     * Black until setSelectedColor is called.
     */
    private int mSelectedColor = Color.BLACK;
    private boolean mSelected = false;

    public PeriodButton(final Context context) {
        super(context);
        setFont();
    }

    public PeriodButton(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        setFont();

        // A text set in the layout wins: the custom day attribute is never read, and refreshLabel
        // then leaves the text alone.
        for(int i = 0; i < attrs.getAttributeCount(); i++) {
            if(attrs.getAttributeName(i).equals("text")) {
                return;
            }
        }

        setCustomText(context, attrs);
    }

    public PeriodButton(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        setFont();

        for(int i = 0; i < attrs.getAttributeCount(); i++) {
            if(attrs.getAttributeName(i).equals("text")) {
                return;
            }
        }

        setCustomText(context, attrs);
    }

    private void setFont() {
        String font = FontLoader.getFontPath(2);
        super.setTypeface(Typeface.createFromAsset(getContext().getAssets(), font));
    }

    private void setCustomText(final Context context, final AttributeSet attrs) {
        TypedArray customAttrs = context.obtainStyledAttributes(attrs, R.styleable.PeriodButton);
        // Index 0 is the first attribute of the PeriodButton styleable. The array is recycled once
        // the string has been read.
        mDayString = customAttrs.getString(0);
        refreshLabel();
        customAttrs.recycle();
    }

    /**
     * Stores the color for later selections and applies it at once only to a selected button.
     */
    public void setSelectedColor(final int color) {
        mSelectedColor = color;
        if (mSelected) {
            setTextColor(mSelectedColor);
        }
    }

    @Override
    public void setSelected(boolean selected) {
        mSelected = selected;
        if (selected) {
            setBackgroundResource(R.drawable.selected_circle);
            setTextColor(mSelectedColor);
        } else {
            setBackgroundResource(R.drawable.unselected_circle);
            int color = getResources().getColor(R.color.main_view_button);
            setTextColor(color);
        }
    }

    /**
     * Parses the stored string as a day offset from today; for example "2" gives the short name of
     * the day after tomorrow. Does nothing without a stored string, and a non-numeric string
     * throws NumberFormatException.
     */
    public void refreshLabel() {
        if (!TextUtils.isEmpty(mDayString)) {
            int numDay = Integer.parseInt(mDayString);
            GregorianCalendar calendar = new GregorianCalendar();
            calendar.add(Calendar.DAY_OF_MONTH, numDay);
            setText(DayNameHelper.getDayNameShort(getContext(), calendar.getTime()).toString());
        }
    }
}
