/*
 * Names the forecast days by their offset from today, from 0 for TODAY up to 6 for LONG_TERM.
 */
package com.branorix.pogoda.weather;

public enum WeatherPeriodType {
    TODAY(0), TOMORROW(1), IN_TWO_DAYS(2), IN_THREE_DAYS(3), IN_FOUR_DAYS(4), IN_FIVE_DAYS(5), LONG_TERM(6);

    private int mDayOffset;

    WeatherPeriodType(int days) {
        mDayOffset = days;
    }

    public int getDayOffset() {
        return mDayOffset;
    }

    public static WeatherPeriodType fromDayOffset(int dayOffset) {
        // A linear scan over all constants: offset 2 gives IN_TWO_DAYS, while 7 or -1 matches
        // nothing and throws.
        for (WeatherPeriodType wpt : WeatherPeriodType.values()) {
            if (wpt.mDayOffset == dayOffset) {
                return wpt;
            }
        }

        throw new IllegalArgumentException("No WeatherPeriodType for offset " + dayOffset);
    }
}
