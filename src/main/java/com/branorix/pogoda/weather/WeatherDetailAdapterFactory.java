/*
 * Builds the two preset WeatherDetailAdapter configurations; each method fixes the row order and
 * whether value changes animate.
 */
package com.branorix.pogoda.weather;

import android.content.Context;

import com.branorix.pogoda.views.WeatherDetailItem;

public class WeatherDetailAdapterFactory {
    /**
     * Static methods only; the private constructor prevents instances.
     */
    private WeatherDetailAdapterFactory() {}

    public static WeatherDetailAdapter createWeatherPressureDetailAdapter(Context context) {
        // Nine rows for the pressure screen, shown in this order, with changes animated (flag
        // true); PRESSURE is not among them.
        WeatherDetailItem detailItems[] = {
                WeatherDetailItem.SUNRISE,
                WeatherDetailItem.SUNSET,
                WeatherDetailItem.TEMP_MIN,
                WeatherDetailItem.TEMP_MAX,
                WeatherDetailItem.WIND_DIR,
                WeatherDetailItem.WIND_SPEED,
                WeatherDetailItem.RAIN_FALL,
                WeatherDetailItem.SNOW_FALL,
                WeatherDetailItem.HUMIDITY,
        };

        return new WeatherDetailAdapter(context, detailItems, true);
    }

    public static WeatherDetailAdapter createLongTermWeatherDetailAdapter(Context context) {
        // The same rows with PRESSURE added as a tenth, and no change animation (flag false).
        WeatherDetailItem detailItems [] = {
                WeatherDetailItem.SUNRISE,
                WeatherDetailItem.SUNSET,
                WeatherDetailItem.TEMP_MIN,
                WeatherDetailItem.TEMP_MAX,
                WeatherDetailItem.WIND_DIR,
                WeatherDetailItem.WIND_SPEED,
                WeatherDetailItem.RAIN_FALL,
                WeatherDetailItem.SNOW_FALL,
                WeatherDetailItem.HUMIDITY,
                WeatherDetailItem.PRESSURE,
        };

        return new WeatherDetailAdapter(context, detailItems, false);
    }
}
