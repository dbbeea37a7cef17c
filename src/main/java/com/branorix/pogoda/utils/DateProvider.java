package com.branorix.pogoda.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Dates relative to today and the server's period date format, dd.MM.yyyy (the same as map data).
 * A formatted date is the key periods are looked up by, so it must equal Period.date.
 */
public class DateProvider {

    private static final String PERIOD_DATE_FORMAT = "dd.MM.yyyy";

    /**
     * The current moment moved by offset days.
     */
    public Date getDate(int offset) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, offset);
        return calendar.getTime();
    }

    public String getFormattedPeriodDate() {
        return getFormattedPeriodDate(0);
    }

    public String getFormattedPeriodDate(int offset) {
        return newFormat().format(getDate(offset));
    }

    /**
     * Midnight of the given dd.MM.yyyy date. Text in another format throws IllegalArgumentException.
     */
    public Date parseDate(String date) {
        try {
            return newFormat().parse(date);
        } catch (ParseException e) {
            throw new IllegalArgumentException(e);
        }
    }

    // SimpleDateFormat is not thread-safe, so every call gets its own
    private SimpleDateFormat newFormat() {
        return new SimpleDateFormat(PERIOD_DATE_FORMAT, Locale.ENGLISH);
    }

}
