package com.branorix.pogoda.utils;

import android.content.Context;

import pl.privozo.pogoda.R;

/**
 * Weather values as display texts with their units, which come from the string resources.
 */
public class Format {

    private final Context mContext;

    public Format(Context context) {
        mContext = context;
    }

    /**
     * Whole degrees, rounded, so 21.5 gives "22°" and -0.4 gives "0°".
     */
    public CharSequence temperature(float temperature) {
        return Math.round(temperature) + mContext.getString(R.string.degree);
    }

    /**
     * The compass name of the angle, e.g. "NE" for 45. The angle must lie within 0-360.
     */
    public CharSequence windDirection(Integer direction) {
        return ResProvider.windDirectionName(direction);
    }

    public CharSequence windSpeed(int speed) {
        return mContext.getString(R.string.format_wind_speed, speed);
    }

    public CharSequence rainAmount(Float amount) {
        return mContext.getString(R.string.format_rain_amount, amount);
    }

    public CharSequence snowAmount(Float amount) {
        return mContext.getString(R.string.format_snow_amount, amount);
    }

    public CharSequence humidity(Integer humidity) {
        return mContext.getString(R.string.format_humidity, humidity);
    }

    public CharSequence pressure(int pressure) {
        return mContext.getString(R.string.format_pressure, pressure);
    }
}
