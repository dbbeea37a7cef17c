/*
 * Maps weather status text and WeatherProperty values to drawable resource ids for display. Status
 * lookups use a map that is built once, on first use, from localized strings read through the
 * Context, so a status must equal that resource text exactly. Property lookups rebuild a small
 * enum-keyed map on every call. A property mapped to null raises NoSuitableIconException, and one
 * left out of the map raises IllegalArgumentException. Wind direction does not use the map and
 * yields a fixed icon.
 */
package com.branorix.pogoda.logic;

import android.content.Context;

import com.branorix.pogoda.logic.exceptions.InvalidStatusException;
import com.branorix.pogoda.logic.exceptions.NoSuitableIconException;
import com.branorix.pogoda.logic.exceptions.PropertyOutOfRangeException;

import java.util.HashMap;

import pl.privozo.pogoda.R;

public class IconsFeeder {
	
	/**
	 * Read only by createStatusMap, to resolve status string resources into the keys of the status
	 * map.
	 */
	private Context context;

	public IconsFeeder(Context context) {
		this.context = context;
	}
	
	/**
	 * Cache of status text to drawable id. It stays null until the first getIconForStatus call and
	 * is then reused for the life of this instance. It is package-private, so other code in this
	 * package can also reach it.
	 */
	HashMap<String, Integer> statusMap;
	/**
	 * @param status
	 * @return Return the proper drawable id from res for given status. 
	 * @throws InvalidStatusException 
	 */
	public int getIconForStatus(String status) throws InvalidStatusException {
		// The map is built once, so its keys are the strings of the resources at that moment; text
		// resolved later under a different configuration is not reflected until a new IconsFeeder
		// is made.
		if (statusMap == null) statusMap = createStatusMap();
		
		// An unmatched status, null included, is reported as a checked exception rather than
		// falling back to a default icon.
		if (statusMap.containsKey(status) == false) throw new InvalidStatusException("Invalid status, " +
		"there is no icon for: " + status);
		
		// Unboxing is safe here because the key was just checked and every value put in
		// createStatusMap is a drawable id, never null.
		return statusMap.get(status);
	}

	/**
	 * Some status strings are put more than once, and a HashMap keeps only the last value for a
	 * key. For example, status_shower ends on big14 rather than big10, and status_party_cloudy
	 * ends on big07 rather than big03. Reordering these lines therefore changes which icon is
	 * shown.
	 */
	private HashMap<String, Integer> createStatusMap() {
		HashMap<String, Integer> statusMap = new HashMap<String, Integer>();
		
		statusMap.put(context.getString(R.string.status_sunny), R.drawable.weather_icons_big01);
		statusMap.put(context.getString(R.string.status_few_clouds), R.drawable.weather_icons_big02);
		statusMap.put(context.getString(R.string.status_party_cloudy), R.drawable.weather_icons_big03);
		statusMap.put(context.getString(R.string.status_large_overcast), R.drawable.weather_icons_big04);
		statusMap.put(context.getString(R.string.status_total_overcast), R.drawable.weather_icons_big05);
		statusMap.put(context.getString(R.string.status_nearly_cloudless_night), R.drawable.weather_icons_big06);
		statusMap.put(context.getString(R.string.status_party_cloudy), R.drawable.weather_icons_big07);
		statusMap.put(context.getString(R.string.status_large_overcast), R.drawable.weather_icons_big08);
		statusMap.put(context.getString(R.string.status_cloudless_night), R.drawable.weather_icons_big09);
		statusMap.put(context.getString(R.string.status_shower), R.drawable.weather_icons_big10);
		statusMap.put(context.getString(R.string.status_party_cloudly_night), R.drawable.weather_icons_big11);
		statusMap.put(context.getString(R.string.status_large_overcast_rainy), R.drawable.weather_icons_big12);
		statusMap.put(context.getString(R.string.status_total_overcast_rainy), R.drawable.weather_icons_big13);
		statusMap.put(context.getString(R.string.status_shower), R.drawable.weather_icons_big14);
		statusMap.put(context.getString(R.string.status_party_cloudly_night), R.drawable.weather_icons_big15);
		statusMap.put(context.getString(R.string.status_large_overcast_rainy), R.drawable.weather_icons_big16);
		statusMap.put(context.getString(R.string.status_little_cloudy_heavy_rain), R.drawable.weather_icons_big17);
		statusMap.put(context.getString(R.string.status_total_overcast_heavy_rain), R.drawable.weather_icons_big18);
		statusMap.put(context.getString(R.string.status_rather_cloudy_heavy_rain), R.drawable.weather_icons_big19);
		statusMap.put(context.getString(R.string.status_large_overcast_heavy_rain), R.drawable.weather_icons_big20);
		statusMap.put(context.getString(R.string.status_little_cloudy_heavy_rain), R.drawable.weather_icons_big21);
		statusMap.put(context.getString(R.string.status_rather_cloudy_heavy_rain2), R.drawable.weather_icons_big22);
		statusMap.put(context.getString(R.string.status_large_overcast_heavy_rain), R.drawable.weather_icons_big23);
		statusMap.put(context.getString(R.string.status_little_cloudy_sleet), R.drawable.weather_icons_big24);
		statusMap.put(context.getString(R.string.status_rather_cloudy_sleet), R.drawable.weather_icons_big25);
		statusMap.put(context.getString(R.string.status_large_overcast_sleet), R.drawable.weather_icons_big26);
		statusMap.put(context.getString(R.string.status_total_overcast_sleet), R.drawable.weather_icons_big27);
		statusMap.put(context.getString(R.string.status_little_cloudy_sleet), R.drawable.weather_icons_big29);
		statusMap.put(context.getString(R.string.status_large_overcast_sleet), R.drawable.weather_icons_big30);
		statusMap.put(context.getString(R.string.status_little_cloudy_snow), R.drawable.weather_icons_big31);
		statusMap.put(context.getString(R.string.status_rather_cloudy_snow), R.drawable.weather_icons_big32);
		statusMap.put(context.getString(R.string.status_large_overcast_snow), R.drawable.weather_icons_big33);
		statusMap.put(context.getString(R.string.status_total_overcast_snow), R.drawable.weather_icons_big34);
		statusMap.put(context.getString(R.string.status_little_cloudy_snow), R.drawable.weather_icons_big35);
		statusMap.put(context.getString(R.string.status_rather_cloudy_snow), R.drawable.weather_icons_big36);
		statusMap.put(context.getString(R.string.status_large_overcast_snow), R.drawable.weather_icons_big37);
		statusMap.put(context.getString(R.string.status_glaze), R.drawable.weather_icons_big38);
		statusMap.put(context.getString(R.string.status_nearly_cloudless_change_of_storm), R.drawable.weather_icons_big39);
		statusMap.put(context.getString(R.string.status_nearly_cloudless_change_of_storm), R.drawable.weather_icons_big40);
		statusMap.put(context.getString(R.string.status_rather_cloudy_stormy), R.drawable.weather_icons_big41);
		statusMap.put(context.getString(R.string.status_rather_cloudy_stormy), R.drawable.weather_icons_big42);
		statusMap.put(context.getString(R.string.status_large_overcast_stormy), R.drawable.weather_icons_big43);
		statusMap.put(context.getString(R.string.status_large_overcast_stormy), R.drawable.weather_icons_big44);
		statusMap.put(context.getString(R.string.status_total_overcast_storm), R.drawable.weather_icons_big45);
		statusMap.put(context.getString(R.string.status_rather_cloudy_snowstorm), R.drawable.weather_icons_big46);
		statusMap.put(context.getString(R.string.status_large_overcast_snowstorm), R.drawable.weather_icons_big48);
		statusMap.put(context.getString(R.string.status_large_overcast_snowstorm), R.drawable.weather_icons_big49);
		statusMap.put(context.getString(R.string.status_total_overcast_snowstorm), R.drawable.weather_icons_big50);
		statusMap.put(context.getString(R.string.status_heavy_snow), R.drawable.weather_icons_big51);
		
		return statusMap;
	}
	
	/**
	 * Only WIND_DIR reads the value. Every other property ignores it and is resolved exactly like
	 * the one-argument overload. A null property throws NullPointerException at the equals call.
	 */
	public int getIconForProperty(WeatherProperty property, Object value) throws PropertyOutOfRangeException,
	NoSuitableIconException {
		// Icon returned for every accepted wind direction.
		int iconId = R.drawable.weather_icons_big01;
		
		if (property.equals(WeatherProperty.WIND_DIR)) {
			// The value must be an Integer: another type throws ClassCastException, and null
			// throws NullPointerException on unboxing. Each sector is the half-open range (low,
			// high], and the north sector wraps across 360. For example, 10 falls in "above 335 or
			// at most 25", and 65 falls in (25, 65].
			int windDir = (Integer) value;
			// every wind direction sector maps to the same icon
			boolean inRange = windDir > 335 || windDir <= 25
					|| (windDir > 25 && windDir <= 65)
					|| (windDir > 65 && windDir <= 115)
					|| (windDir > 115 && windDir <= 165)
					|| (windDir > 165 && windDir <= 205)
					|| (windDir > 205 && windDir <= 245)
					|| (windDir > 245 && windDir <= 295)
					|| (windDir > 295 && windDir <= 335);
			if (!inRange) throw new PropertyOutOfRangeException("windDir is not from range [0,360]");
			return iconId;
		}
		
		// A fresh map is built per call, so no state is kept between property lookups.
		HashMap<WeatherProperty, Integer> propertyMap = createPropertyMap();
		
		// Properties never added in createPropertyMap, such as STATUS, PRESSURE or DATE, fail with
		// an unchecked IllegalArgumentException. This differs from the checked exception raised
		// for a key mapped to null.
		if (propertyMap.containsKey(property) == false) throw new IllegalArgumentException("Invalid property: " + property);
		
		Integer propertyIconId = propertyMap.get(property);
		// containsKey above tells a key mapped to null apart from a missing key. For example,
		// RAIN_FALL_PROB is present with a null value, so it reaches NoSuitableIconException here.
		if (propertyIconId == null)
			throw new NoSuitableIconException("there is no icon for property: " + property);
		else 
			return propertyIconId;
	}
	
	/**
	 * Same lookup without a value. WIND_DIR is not in the property map, so calling this overload
	 * with it throws IllegalArgumentException.
	 */
	public int getIconForProperty(WeatherProperty property) throws NoSuitableIconException {
		HashMap<WeatherProperty, Integer> propertyMap = createPropertyMap();
		
		if (propertyMap.containsKey(property) == false) throw new IllegalArgumentException("Invalid property: " + property); 
		
		Integer iconId = propertyMap.get(property);
		if (iconId == null)
			throw new NoSuitableIconException("there is no icon for property: " + property);
		else 
			return iconId;
	}
	
	/**
	 * Several properties share one drawable; for example, SUNRISE, SUNSET, RAIN_FALL_AMOUNT and
	 * SNOW all map to big11. Entries with a null value are recognised properties that have no
	 * icon.
	 */
	private HashMap<WeatherProperty, Integer> createPropertyMap() {
		HashMap<WeatherProperty, Integer> propertyMap = new HashMap<WeatherProperty, Integer>();
		propertyMap.put(WeatherProperty.SUNRISE, R.drawable.weather_icons_big11);
		propertyMap.put(WeatherProperty.SUNSET, R.drawable.weather_icons_big11);
		propertyMap.put(WeatherProperty.RAIN_FALL_AMOUNT, R.drawable.weather_icons_big11);
		propertyMap.put(WeatherProperty.RAIN_FALL_PROB, null);
		propertyMap.put(WeatherProperty.SNOW_FALL_AMOUNT, R.drawable.weather_icons_big15);
		propertyMap.put(WeatherProperty.SNOW_FALL_PROB, R.drawable.weather_icons_big14);
		propertyMap.put(WeatherProperty.SNOW, R.drawable.weather_icons_big11);
		propertyMap.put(WeatherProperty.TEMP_REAL_FEEL, R.drawable.weather_icons_big41);
		propertyMap.put(WeatherProperty.HUMIDITY, R.drawable.weather_icons_big21);
		propertyMap.put(WeatherProperty.TEMP_MIN, R.drawable.weather_icons_big15);
		propertyMap.put(WeatherProperty.TEMP_MAX, R.drawable.weather_icons_big12);
		propertyMap.put(WeatherProperty.WIND_SPEED, R.drawable.weather_icons_big03);
		
		propertyMap.put(WeatherProperty.DAY_TIME,  null);
		propertyMap.put(WeatherProperty.PRESSURE_TEND,  null);
		propertyMap.put(WeatherProperty.SUNNY_HOURS,  null);
		propertyMap.put(WeatherProperty.WATER_TEMP,  null);
		return propertyMap;
	}
	
}
