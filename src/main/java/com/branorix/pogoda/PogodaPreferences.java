/*
 * Stores the app's settings in the default SharedPreferences: last colour, last device location,
 * favourite city ids, tutorial and notification flags, the last resolved place, the push
 * subscription, and per-widget location and fetch time. Every setter puts values on one shared
 * editor and commits at once, so each change is written before the setter returns. Favourite ids
 * are kept as one space-separated string that the favourite methods read, change and write back
 * whole. The live location id is the stored last place id, exposed only while location services
 * are on, and widget entries can point at it through a marker value resolved on each read.
 */
package com.branorix.pogoda;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.preference.PreferenceManager;

import com.branorix.pogoda.logger.Logger;
import com.branorix.pogoda.messagebus.MessageBus;
import com.branorix.pogoda.model.Place;
import com.branorix.pogoda.pushnotifications.Subscription;
import com.branorix.pogoda.widget.WeatherWidgetType;
import com.branorix.pogoda.widget.views.WidgetHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class PogodaPreferences {

    /**
     * Stored in a widget's place key to mean no location; it is also the default when that key is
     * absent, and getWidgetLocationId maps it to null.
     */
    private static final long INVALID_LOCATION_ID = -1;
    /**
     * Stored in a widget's place key to mean the widget follows the live location;
     * getWidgetLocationId replaces it with getLiveLocationId() on each read.
     */
    private static final long LIVE_LOCATION_ID = -2;
    /**
     * Prefix for per-widget keys; getWidgetKey joins prefix, field key and widget id.
     */
    private static final String KEY_LARGE_WIDGET = "large_widget";
    private static final String KEY_SMALL_WIDGET = "small_widget";
    private static final String KEY_TUTORIAL_WEATHER_PRESSURE_ENABLED = "show_tutorial_weather_pressue";
    private static final String KEY_TUTORIAL_WEATHER_TEMPERATURE_MAIN_ENABLED = "show_tutorial_weather_temperature_main";
    private static final String KEY_TUTORIAL_WEATHER_TEMPERATURE_SECONDARY_ENABLED = "show_tutorial_weather_temperature_secondary";
    private static final String KEY_TUTORIAL_MAP_ENABLED = "show_tutorial_map";
    private static final String KEY_TUTORIAL_FAVOURITES_ENABLED = "show_tutorial_favourites";
    private static final String KEY_TUTORIAL_WEATHER_DETAIL_VIEW_ENABLED = "weather_detail_view_tutorial";
    private static final String KEY_FAVORITE_CITIES = "favorite_cities";
    private static final String KEY_SHOULD_SEND_FULL_REQUEST = "full_request";
    private static final String KEY_FIRST_LAUNCH = "first_launch";
    private static final String KEY_LAST_PLACE_ID = "last_place_id";
    private static final String KEY_NOTIFICATIONS_DIFFICULT_WEATHER_CONDITIONS = "notifications_difficult_weather_conditions";
    private static final String KEY_LAST_LOCATION_LATITUDE = "last_location_latitude";
    private static final String KEY_LAST_LOCATION_LONGITUDE = "last_location_longitude";
    private static final String KEY_LAST_PLACE_CITY = "last_place_city";
    private static final String KEY_LAST_PLACE_REGION = "last_place_region";
    private static final String KEY_LAST_PLACE_COUNTRY = "last_place_country";
    private static final String KEY_LAST_PLACE_LONGITUDE = "last_place_longitude";
    private static final String KEY_LAST_PLACE_LATITUDE = "last_place_latitude";
    private static final String KEY_LAST_COLOR = "last_color";
    private static final String KEY_LOCATION_SERVICES = "location_services";
    private static final String KEY_SUBSCRIPTION_REGION = "subscription_region";
    private static final String KEY_SUBSCRIPTION_LONGITUDE = "subscription_longitude";
    private static final String KEY_SUBSCRIPTION_LATITUDE = "subscription_latitude";
    /**
     * Field parts of per-widget keys, combined by getWidgetKey, e.g. large widget 7 gets the place
     * key "large_widgetplace7".
     */
    private static final String KEY_WIDGET_PLACE = "place";

    private static final String KEY_WIDGET_FETCHED_DATE = "fetched_date";
    private static final String KEY_WIDGET_UPDATE_INTERVAL_MILLIS = "widget_update_interval_millis";

    private static final String TAG = PogodaPreferences.class.getSimpleName();

    private final Context mContext;

    /**
     * One editor is created in the constructor and reused by all setters; each setter commits its
     * own puts.
     */
    private SharedPreferences mPrefs;
    private SharedPreferences.Editor mEditor;

    public PogodaPreferences(final Context context) {
        mContext = context;
        mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        mEditor = mPrefs.edit();
    }

    public void setLastColor(final int color) {
        mEditor.putInt(KEY_LAST_COLOR, color);
        mEditor.commit();
    }

    public int getLastColor() {
        return mPrefs.getInt(KEY_LAST_COLOR, 0);
    }

    /**
     * Coordinates are saved as floats, which keep about seven significant digits, so a latitude
     * such as 52.2296756 reads back near 52.22968.
     */
    public void setLocation(final Location location) {
        mEditor.putFloat(KEY_LAST_LOCATION_LATITUDE, (float) location.getLatitude());
        mEditor.putFloat(KEY_LAST_LOCATION_LONGITUDE, (float) location.getLongitude());
        mEditor.commit();
    }

    /**
     * With nothing saved, both coordinates read as 0.
     */
    public Location getLocation() {
        final Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(mPrefs.getFloat(KEY_LAST_LOCATION_LATITUDE, 0.f));
        location.setLongitude(mPrefs.getFloat(KEY_LAST_LOCATION_LONGITUDE, 0.f));
        return location;
    }

    /**
     * Ids are joined with single spaces, e.g. [12, 345] becomes "12 345"; an empty list stores "".
     */
    public void setFavoriteCities(final List<Long> cities) {
        final String favs = StringUtils.join(cities, " ");
        mEditor.putString(KEY_FAVORITE_CITIES, favs);
        mEditor.commit();
    }

    /**
     * Returns a new list: favourites in stored order, with the live location id appended last when
     * it is present.
     */
    public List<Long> getUserCities() {
        final List<Long> locations = getFavoriteCities();

        final Long liveLocation = getLiveLocationId();
        if (liveLocation != null) {
            locations.add(liveLocation);
        }

        return locations;
    }

    /**
     * Splits the stored string on spaces and keeps every token that parses; a missing or empty
     * string splits into [""], whose parse fails, so the result is an empty list rather than an
     * error.
     */
    public List<Long> getFavoriteCities() {
        final List<Long> favs = new ArrayList<Long>();

        for (final String strId : mPrefs.getString(KEY_FAVORITE_CITIES, "").split(" ")) {
            try {
                final Long id = Long.parseLong(strId);
                favs.add(id);
            } catch (final NumberFormatException e) {
                // The string is not integer
            }
        }

        return favs;
    }

    /**
     * Adds only an id not already present, and only while fewer than six are stored; returns
     * whether the list changed.
     */
    public boolean addFavoriteCity(final Long place) {
        boolean result = false;
        final List<Long> favs = getFavoriteCities();
        if (!favs.contains(place) && (favs.size() < 6)) {
            favs.add(place);
            setFavoriteCities(favs);
            result = true;
        }

        return result;
    }

    /**
     * Returns false when the id was not a favourite, without writing anything or refreshing
     * widgets.
     */
    public boolean delFavoriteCity(final Long place) {
        boolean result = false;
        final List<Long> favs = getFavoriteCities();
        if (favs.remove(place)) {
            WidgetHelper.updateWidgets(mContext);
            setFavoriteCities(favs);
            result = true;
        }

        return result;
    }

    /**
     * Removes and then reinserts, so newIndex counts positions after the removal: [1, 2, 3] moving
     * 0 to 2 gives [2, 3, 1]. Indices outside the list throw IndexOutOfBoundsException and nothing
     * is saved.
     */
    public void moveFavorite(final int currentPlaceIndex, final int newIndex) {
        final List<Long> favs = getFavoriteCities();
        final Long place = favs.get(currentPlaceIndex);
        favs.remove(currentPlaceIndex);
        favs.add(newIndex, place);
        setFavoriteCities(favs);
    }

    public void setFirstLaunch(final boolean first) {
        mEditor.putBoolean(KEY_FIRST_LAUNCH, first);
        mEditor.commit();
    }

    /**
     * Reads true until setFirstLaunch(false) has been stored.
     */
    public boolean isFirstLaunch() {
        return mPrefs.getBoolean(KEY_FIRST_LAUNCH, true);
    }

    public void setSendFullGemiusRequest(final boolean result) {
        mEditor.putBoolean(KEY_SHOULD_SEND_FULL_REQUEST, result);
        mEditor.commit();
    }

    public boolean shouldSendFullGemiusRequest() {
        return mPrefs.getBoolean(KEY_SHOULD_SEND_FULL_REQUEST, false);
    }

    /**
     * Commits first, so bus listeners and refreshed widgets that read the flag see the new value.
     */
    public void setLocationServices(final boolean status) {
        mEditor.putBoolean(KEY_LOCATION_SERVICES, status);
        mEditor.commit();
        MessageBus.INSTANCE.locationServicesSettingsChanged(status);
        WidgetHelper.updateWidgets(mContext);
    }

    /**
     * Off by default, so getLiveLocationId returns null until this is enabled.
     */
    public boolean getLocationServices() {
        return mPrefs.getBoolean(KEY_LOCATION_SERVICES, false);
    }

    public void setNotificationDifficultConditions(final boolean status) {
        mEditor.putBoolean(KEY_NOTIFICATIONS_DIFFICULT_WEATHER_CONDITIONS, status);
        mEditor.commit();
    }

    public boolean getNotificationDifficultConditions() {
        return mPrefs.getBoolean(KEY_NOTIFICATIONS_DIFFICULT_WEATHER_CONDITIONS, true);
    }

    /**
     * Presence is judged by the id key alone; the other fields fall back to empty strings and 0
     * coordinates.
     */
    public Place getLastPlace() {
        Place place = null;
        if (mPrefs.contains(KEY_LAST_PLACE_ID)) {
            final long id = mPrefs.getLong(KEY_LAST_PLACE_ID, 0);
            final String city = mPrefs.getString(KEY_LAST_PLACE_CITY, "");
            final String region = mPrefs.getString(KEY_LAST_PLACE_REGION, "");
            final String country = mPrefs.getString(KEY_LAST_PLACE_COUNTRY, "");
            final double lng = mPrefs.getFloat(KEY_LAST_PLACE_LONGITUDE, 0);
            final double lat = mPrefs.getFloat(KEY_LAST_PLACE_LATITUDE, 0);

            place = new Place(id, city, region, country, lat, lng);
        }
        return place;
    }

    /**
     * Uses the same float narrowing as setLocation; widgets are refreshed after the commit so they
     * read the new place.
     */
    public void setLastPlace(final Place place) {
        mEditor.putLong(KEY_LAST_PLACE_ID, place.getId());
        mEditor.putString(KEY_LAST_PLACE_CITY, place.getCity());
        mEditor.putString(KEY_LAST_PLACE_REGION, place.getRegion());
        mEditor.putString(KEY_LAST_PLACE_COUNTRY, place.getCountryName());
        mEditor.putFloat(KEY_LAST_PLACE_LATITUDE, (float) place.getLat());
        mEditor.putFloat(KEY_LAST_PLACE_LONGITUDE, (float) place.getLng());
        mEditor.commit();

        WidgetHelper.updateWidgets(mContext);
    }

    /**
     * The live id is the last place id, returned only when location services are on and an id is
     * stored; a stored 0 counts as no id and yields null.
     */
    public Long getLiveLocationId() {
        Long id = null;
        final boolean locationServicesStatus = getLocationServices();
        final boolean lastLocationExists = mPrefs.contains(KEY_LAST_PLACE_ID);

        if (locationServicesStatus && lastLocationExists) {
            final long locationId = mPrefs.getLong(KEY_LAST_PLACE_ID, 0);
            id = locationId != 0 ? locationId : null;
        }

        return id;
    }

    /**
     * Resets every tutorial flag to true; each setter commits separately.
     */
    public void enableAllTutorials() {
        setWeatherPressureTutorialEnabled(true);
        setMapTutorialEnabled(true);
        setWeatherTemperatureMainTutorialEnabled(true);
        setWeatherTemperatureSecondaryTutorialEnabled(true);
        setFavouritesTutorialEnabled(true);
        setWeatherDetailViewTutorialEnabled(true);
    }

    public boolean isWeatherTemperatureMainTutorialEnabled() {
        return mPrefs.getBoolean(KEY_TUTORIAL_WEATHER_TEMPERATURE_MAIN_ENABLED, true);
    }

    public void setWeatherTemperatureMainTutorialEnabled(final boolean enabled) {
        mEditor.putBoolean(KEY_TUTORIAL_WEATHER_TEMPERATURE_MAIN_ENABLED, enabled);
        mEditor.commit();
    }

    public boolean isWeatherTemperatureSecondaryTutorialEnabled() {
        return mPrefs.getBoolean(KEY_TUTORIAL_WEATHER_TEMPERATURE_SECONDARY_ENABLED, true);
    }

    public void setWeatherTemperatureSecondaryTutorialEnabled(final boolean enabled) {
        mEditor.putBoolean(KEY_TUTORIAL_WEATHER_TEMPERATURE_SECONDARY_ENABLED, enabled);
        mEditor.commit();
    }

    public void setWeatherPressureTutorialEnabled(final boolean enabled) {
        mEditor.putBoolean(KEY_TUTORIAL_WEATHER_PRESSURE_ENABLED, enabled);
        mEditor.commit();
    }

    public boolean isWeatherPressureTutorialEnabled() {
        return mPrefs.getBoolean(KEY_TUTORIAL_WEATHER_PRESSURE_ENABLED, true);
    }

    public boolean isMapTutorialEnabled() {
        return mPrefs.getBoolean(KEY_TUTORIAL_MAP_ENABLED, true);
    }

    public void setMapTutorialEnabled(final boolean enabled) {
        mEditor.putBoolean(KEY_TUTORIAL_MAP_ENABLED, enabled);
        mEditor.commit();
    }

    public boolean isFavouritesTutorialEnabled() {
        return mPrefs.getBoolean(KEY_TUTORIAL_FAVOURITES_ENABLED, true);
    }

    public void setFavouritesTutorialEnabled(final boolean enabled) {
        mEditor.putBoolean(KEY_TUTORIAL_FAVOURITES_ENABLED, enabled);
        mEditor.commit();
    }

    public boolean isWeatherDetailViewTutorialEnabled() {
        return mPrefs.getBoolean(KEY_TUTORIAL_WEATHER_DETAIL_VIEW_ENABLED, true);
    }

    public void setWeatherDetailViewTutorialEnabled(final boolean enabled) {
        mEditor.putBoolean(KEY_TUTORIAL_WEATHER_DETAIL_VIEW_ENABLED, enabled);
        mEditor.commit();
    }

    /**
     * Counts the same entries getUserCities would return, without building the list.
     */
    public int getNumberOfCitiesToDisplay() {
        int citiesNumber = getFavoriteCities().size();
        if (getLiveLocationId() != null) {
            citiesNumber++;
        }

        return citiesNumber;
    }

    public void setWidgetUpdateIntervalMillis(final long widgetUpdateIntervalMillis) {
        mEditor.putLong(KEY_WIDGET_UPDATE_INTERVAL_MILLIS, widgetUpdateIntervalMillis);
        mEditor.commit();
    }

    public long getWidgetUpdateIntervalMillis() {
        // Defaults to 6 hours
        return mPrefs.getLong(KEY_WIDGET_UPDATE_INTERVAL_MILLIS, 21600000L);
    }

    /**
     * Writes the no-location marker instead of removing the key, so later reads of this widget's
     * location return null.
     */
    public void removeWidgetLocation(final WeatherWidgetType widgetType, final int appWidgetId) {
        final String key = getWidgetKey(widgetType, KEY_WIDGET_PLACE, appWidgetId);

        mEditor.putLong(key, INVALID_LOCATION_ID);
        mEditor.commit();
    }

    /**
     * Overwrites the widget's stored fetch time with the value -1.
     */
    private void removeWidgetFetchTime(final WeatherWidgetType widgetType, final int appWidgetId) {
        final String key = getWidgetKey(widgetType, KEY_WIDGET_FETCHED_DATE, appWidgetId);
        mEditor.putLong(key, INVALID_LOCATION_ID);
        mEditor.commit();
    }

    public void setWidgetDataFetchedDate(final WeatherWidgetType type, final int appWidgetId, final Date date) {
        mEditor.putLong(getWidgetKey(type, KEY_WIDGET_FETCHED_DATE, appWidgetId), date.getTime());
        mEditor.commit();
    }

    /**
     * A missing key reads as 0, so a widget that never fetched gets the epoch date, older than any
     * real fetch.
     */
    public Date getWidgetDataFetchDate(final WeatherWidgetType type, final int appWidgetId) {
        return new Date(mPrefs.getLong(getWidgetKey(type, KEY_WIDGET_FETCHED_DATE, appWidgetId), 0));
    }

    /**
     * A null id is rejected with NullPointerException before any key is built, so nothing is
     * written.
     */
    public void setWidgetLocationId(final WeatherWidgetType type, final int appWidgetId, final Long locationId) {
        if (locationId == null) {
            throw new NullPointerException("locaitonId null");
        }

        final String key = getWidgetKey(type, KEY_WIDGET_PLACE, appWidgetId);
        mEditor.putLong(key, locationId);
        mEditor.commit();
    }

    public void setWidgetLiveLocation(final WeatherWidgetType type, final int appWidgetId) {
        final String key = getWidgetKey(type, KEY_WIDGET_PLACE, appWidgetId);
        mEditor.putLong(key, LIVE_LOCATION_ID);
        mEditor.commit();
    }

    /**
     * Decodes the stored value: missing or -1 gives null, -2 gives the current live id (itself
     * null when location services are off or no place is stored), and any other value is returned
     * as is.
     */
    public Long getWidgetLocationId(final WeatherWidgetType type, final int appWidgetId) {
        final String key = getWidgetKey(type, KEY_WIDGET_PLACE, appWidgetId);
        final long locationId = mPrefs.getLong(key, INVALID_LOCATION_ID);

        return (locationId == INVALID_LOCATION_ID) ? null :
                ((locationId == LIVE_LOCATION_ID) ? getLiveLocationId() : Long.valueOf(locationId));
    }

    /**
     * Builds prefix + field + widget id, e.g. SMALL, "fetched_date", 12 gives
     * "small_widgetfetched_date12". Any type other than LARGE or SMALL throws
     * IllegalArgumentException.
     */
    private String getWidgetKey(final WeatherWidgetType widgetType, final String key, final int appWidgetId) {
        String widgetPrefsKey;
        switch (widgetType) {
            case LARGE:
                widgetPrefsKey = KEY_LARGE_WIDGET;
                break;
            case SMALL:
                widgetPrefsKey = KEY_SMALL_WIDGET;
                break;
            default:
                throw new IllegalArgumentException("Unsupported widget type:" + widgetType.toString());
        }

        return widgetPrefsKey + key + appWidgetId;
    }

    /**
     * Returns a subscription only when all three keys exist; coordinates come back widened from
     * float.
     */
    public Subscription getSubscription() {
        Subscription subscription = null;

        if (contains(KEY_SUBSCRIPTION_LATITUDE, KEY_SUBSCRIPTION_LONGITUDE, KEY_SUBSCRIPTION_REGION)) {
            final double lat = mPrefs.getFloat(KEY_SUBSCRIPTION_LATITUDE, 0);
            final double lng = mPrefs.getFloat(KEY_SUBSCRIPTION_LONGITUDE, 0);
            final String region = mPrefs.getString(KEY_SUBSCRIPTION_REGION, null);
            subscription = new Subscription(lat, lng, region);
        }
        return subscription;
    }

    /**
     * Null clears all three keys, so getSubscription returns null afterwards.
     */
    public void setSubscription(final Subscription subscription) {
        if (subscription != null) {
            mEditor.putString(KEY_SUBSCRIPTION_REGION, subscription.getRegion());
            mEditor.putFloat(KEY_SUBSCRIPTION_LATITUDE, (float) subscription.getLocation().getLatitude());
            mEditor.putFloat(KEY_SUBSCRIPTION_LONGITUDE, (float) subscription.getLocation().getLongitude());
        } else {
            mEditor.remove(KEY_SUBSCRIPTION_REGION);
            mEditor.remove(KEY_SUBSCRIPTION_LATITUDE);
            mEditor.remove(KEY_SUBSCRIPTION_LONGITUDE);
        }

        mEditor.commit();
    }

    /**
     * True only if every key exists; it returns false at the first missing one, logging each key
     * it checks. Called with no keys, it returns true.
     */
    private boolean contains(final String... keys) {
        boolean result = false;
        for (final String key : keys) {
            final boolean contained = mPrefs.contains(key);
            Logger.d(TAG, "contains(): %s, %s", key, contained);
            if (!contained) {
                return result;
            }
        }

        result = true;
        return result;
    }

    /**
     * Clears location and fetch time for one widget, each with its own commit.
     */
    public void removeWidgetData(final WeatherWidgetType widgetType, final int appWidgetId) {
        removeWidgetLocation(widgetType, appWidgetId);
        removeWidgetFetchTime(widgetType, appWidgetId);
    }
}
