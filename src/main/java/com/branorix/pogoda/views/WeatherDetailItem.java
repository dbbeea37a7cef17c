/*
 * Lists the kinds of weather detail and pairs each with a drawable resource id, which getIcon
 * returns so callers can show the matching icon.
 */
package com.branorix.pogoda.views;

import pl.privozo.pogoda.R;

public enum WeatherDetailItem {
    SUNRISE(R.drawable.sunrise), SUNSET(R.drawable.sunset), TEMP_MIN(R.drawable.temperature_min), TEMP_MAX(
            R.drawable.temperature_max), WIND_DIR(R.drawable.wind_speed), WIND_SPEED(R.drawable.wind_speed), RAIN_FALL(
            R.drawable.amount_of_rainfall), SNOW_FALL(R.drawable.amount_of_snowfall), HUMIDITY(R.drawable.humidity), PRESSURE(
            R.drawable.pressure);

    /**
     * Drawable resource id set once per constant; both wind constants share one.
     */
    private final int mIcon;

    private WeatherDetailItem(int icon) {
        mIcon = icon;
    }

    public int getIcon() {
        return mIcon;
    }
}
