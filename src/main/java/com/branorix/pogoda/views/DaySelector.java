/*
 * Seven-position day picker built on Selector: it creates seven text labels, for today, tomorrow
 * and the next five days, and hands them to Selector as its labels. Each label shows a day name in
 * a set pixel size above a day.month date. refreshLabelNames rebuilds every text from the current
 * clock, so calling it again after the day changes moves all labels forward by one day.
 */
package com.branorix.pogoda.views;

import android.content.Context;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.branorix.pogoda.longtermweather.DayNameHelper;
import com.branorix.pogoda.utils.FontLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import pl.privozo.pogoda.R;

public class DaySelector extends Selector {

    /**
     * Kept as TextViews so refreshLabelNames can set their text later; Selector only receives them
     * as plain Views.
     */
    private List<TextView> mLabels;

    public DaySelector(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLabels();
        // The copy is needed because a List<TextView> cannot be passed where a List<View> is
        // expected.
        final List<View> labels = new ArrayList<View>(mLabels);
        setLabels(labels);
    }

    private void initLabels() {
        mLabels = new ArrayList<TextView>();
        // Seven labels, well above the minimum of three that Selector.setLabels enforces.
        for (int i = 0; i < 7; i++) {
            final TextView label = new TextView(getContext());
            label.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
            label.setTypeface(FontLoader.getTypeface(getContext(), 2));
            label.setGravity(Gravity.CENTER);
            label.setTextColor(getContext().getResources()
                    .getColor(R.color.dark_grey));
            mLabels.add(label);
        }
        refreshLabelNames();
    }

    public void refreshLabelNames() {
        // Starts at the current moment and moves forward one day per label, so label i shows the
        // date i days from now.
        final Calendar calendar = Calendar.getInstance(Locale.getDefault());
        final SimpleDateFormat formatter = new SimpleDateFormat("dd.MM",
                Locale.getDefault());

        for (int i = 0; i < mLabels.size(); i++) {
            final TextView label = mLabels.get(i);
            CharSequence desc = "";
            if (i == 0) {
                desc = getContext().getResources().getString(
                        R.string.today);
            }
            if (i == 1) {
                desc = getContext().getResources().getString(
                        R.string.tomorrow);
            }
            // From the third label on, the name comes from DayNameHelper for that label's date.
            if (i > 1) {
                desc = DayNameHelper.getDayNameShort(getContext(),
                        calendar.getTime());
            }
            // The name's length is taken before the date is appended, so the size span covers only
            // the name. For example, a three-character name gives a nine-character text (name,
            // newline, five-character dd.MM date), with the span over characters 0 to 3.
            final int dayNameLength = desc.length();
            desc += "\n" + formatter.format(calendar.getTime());
            
            final SpannableString descSpannable  = new SpannableString(desc);
            AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(getResources()
                    .getDimensionPixelSize(R.dimen.day_picker_day_name));
            descSpannable.setSpan(sizeSpan, 0, dayNameLength, 0);
            
            label.setText(descSpannable);
            
            // Advanced only after this label is formatted, so the first label uses today's date.
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
    }
}
