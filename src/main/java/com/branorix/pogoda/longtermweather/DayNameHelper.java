package com.branorix.pogoda.longtermweather;

import android.content.Context;

import java.util.Calendar;
import java.util.Date;

import pl.privozo.pogoda.R;

/**
 * Short weekday names from the string resources.
 */
public class DayNameHelper {

    /**
     * The array starts with Sunday, like Calendar.DAY_OF_WEEK, whose values run from 1 (SUNDAY)
     * to 7 (SATURDAY).
     */
    public static CharSequence getDayNameShort(Context context, Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        String[] names = context.getResources().getStringArray(R.array.day_names_short);
        return names[calendar.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY];
    }
}
