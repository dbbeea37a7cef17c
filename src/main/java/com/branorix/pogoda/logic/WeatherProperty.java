/*
 * The weather attributes of a forecast period; IconsFeeder keys its property-to-icon lookups on
 * these constants.
 */
package com.branorix.pogoda.logic;

public enum WeatherProperty {
	PERIOD_NAME,
	SNOW_FALL_PROB,
	DATE,
	SUNSET,
	PRESSURE_TEND,
	SUNNY_HOURS,
	WATER_TEMP,
	SUNRISE,
	TEMP_MAX,
	STATUS,
	SNOW_FALL_AMOUNT,
	PRESSURE,
	RAIN_FALL_AMOUNT,
	RAIN_FALL_PROB,
	TEMP_MIN,
	WIND_SPEED,
	DAY_TIME,
	WIND_DIR,
	SNOW,
	TEMP_REAL_FEEL,
	HUMIDITY;
}
