/*
 * Column names for the period table, shared by Period's Cursor constructor and its ContentValues
 * builder so that reads and writes use the same keys.
 */
package com.branorix.pogoda.model;

import android.provider.BaseColumns;

public class PeriodContract {

    /**
     * Private, so the class serves only as a holder of constants.
     */
    private PeriodContract() {
    }

    public static final String TABLE_NAME = "period";

    /**
     * Reused from BaseColumns. Period reads and writes every other column listed here, but never
     * this one.
     */
    public static final String ID = BaseColumns._ID;
    public static final String LOCATION_ID = "location_id";
    public static final String DATE = "date";
    public static final String HUMIDITY = "humidity";
    public static final String PERIOD_NAME = "period_name";
    public static final String PERIOD_TYPE = "period_type";
    public static final String PRESSURE = "pressure";
    public static final String PRESSURE_TEND = "pressure_tend";
    public static final String RAINFALL_AMOUNT = "rainfall_amount";
    public static final String RAINFALL_PROB = "rainfall_prob";
    public static final String SNOW = "snow";
    public static final String SNOWFALL_AMOUNT = "snowfall_amount";
    public static final String SNOWFALL_PROB = "snowfall_prob";
    public static final String STATUS = "status";
    public static final String TEMP_MAX = "temp_max";
    public static final String TEMP_MIN = "temp_min";
    public static final String TEMP_REAL_FEEL = "temp_real_feel";
    public static final String WATER_TEMP = "water_temp";
    public static final String WIND_DIR = "wind_dir";
    public static final String WIND_SPEED = "wind_speed";
    public static final String SUNRISE = "sunrise";
    public static final String SUNSET = "sunset";

}
