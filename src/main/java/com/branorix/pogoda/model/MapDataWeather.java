/*
 * Weather for one map point, given by coordinates and a city name, across several days, with one
 * day chosen for display. getData finds the entry whose dd.MM.yyyy date falls on the same calendar
 * day as currentPresentedDate, caches its index, and returns that cached entry until
 * setPresentedDate clears it. Parcelling carries the coordinates, city, presented date and only
 * data[0], so a rebuilt object holds a single entry and starts with the index unset. Equality uses
 * coordinates and city, hashing only the city.
 */
package com.branorix.pogoda.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import pl.privozo.pogoda.R;

public class MapDataWeather implements Parcelable {

    private double lat;

    private double lng;

    private String city;

    private DataWeather[] data;

    private Date currentPresentedDate;

    public static final int INVALID_INDEX = -1;

    /**
     * Package-private cache of the matching entry's position in data; INVALID_INDEX means it has
     * not been found for the current presented date.
     */
    int currentPresentedDateIndex = INVALID_INDEX;

    public static final Parcelable.Creator<MapDataWeather> CREATOR = new Parcelable.Creator<MapDataWeather>() {
        @Override
        public MapDataWeather createFromParcel(Parcel in) {
            return new MapDataWeather(in);
        }

        @Override
        public MapDataWeather[] newArray(int size) {
            return new MapDataWeather[size];
        }
    };

    /**
     * Starts with one empty entry whose date is null, and with the current moment as the presented
     * date.
     */
    public MapDataWeather() {
        data = new DataWeather[1];
        data[0] = new DataWeather();
        currentPresentedDate = Calendar.getInstance(Locale.getDefault()).getTime();
    }

    /**
     * Reads in writeToParcel's order; data becomes a one-element array holding the single written
     * entry.
     */
    public MapDataWeather(Parcel in) {
        lat = in.readDouble();
        lng = in.readDouble();
        city = in.readString();
        currentPresentedDate = new Date(in.readLong());
        this.data = new DataWeather[1];
        this.data[0] = in.readParcelable(DataWeather.class.getClassLoader());
    }

    public String getMapFormattedTemperature(Context context) {
        // Concatenates the presented day's max temperature with the celsius string resource; a
        // tempMax of 21.5 gives "21.5" followed by that resource text.
        return getData().getTempMax() + context.getString(R.string.celsius);
    }

    /**
     * @return the lat
     */
    public double getLat() {
        return lat;
    }

    /**
     * @param lat the lat to set
     */
    public void setLat(double lat) {
        this.lat = lat;
    }

    /**
     * @return the lng
     */
    public double getLng() {
        return lng;
    }

    /**
     * @param lng the lng to set
     */
    public void setLng(double lng) {
        this.lng = lng;
    }

    /**
     * @return the city
     */
    public String getCity() {
        return city;
    }

    /**
     * @param city the city to set
     */
    public void setCity(String city) {
        this.city = city;
    }

    /*
     * @return the data
    */
    public DataWeather getData() {
        return getData(currentPresentedDate);
    }

    /**
     * Matches by year and day of year in a default-locale calendar rather than by full timestamp,
     * so an entry parsed to midnight matches a presented time later that same day. The first
     * matching entry wins if two share a day. With no match it returns null and leaves the index
     * invalid, so the next call searches again. An unparseable date string aborts the search with
     * a RuntimeException wrapping the ParseException.
     */
    private DataWeather getData(Date presentationDate) {
        if (currentPresentedDateIndex == INVALID_INDEX) {
            Calendar cal = Calendar.getInstance(Locale.getDefault());
            cal.setTime(presentationDate);

            for (int i = 0; i < data.length; i++) {
                try {
                    boolean sameDay;

                    Date dataWeatherDate = new SimpleDateFormat("dd.MM.yyyy", Locale.ENGLISH).parse(data[i].getDate());
                    Calendar dataWeatherCalendar = Calendar.getInstance(Locale.getDefault());
                    dataWeatherCalendar.setTime(dataWeatherDate);
                    sameDay = cal.get(Calendar.YEAR) == dataWeatherCalendar.get(Calendar.YEAR) &&
                            cal.get(Calendar.DAY_OF_YEAR) == dataWeatherCalendar.get(Calendar.DAY_OF_YEAR);

                    if (sameDay) {
                        currentPresentedDateIndex = i;
                        return data[currentPresentedDateIndex];
                    }
                } catch (ParseException e) {
                    throw new RuntimeException(e);
                }
            }
            return null;
        } else {
            // The cached hit is returned without rechecking the date; this holds because only the
            // constructors and setPresentedDate assign currentPresentedDate, and setPresentedDate
            // resets the index.
            return data[currentPresentedDateIndex];
        }
    }

    public Date getCurrentPresentedDate() {
        return currentPresentedDate;
    }

    public void setPresentedDate(Date currentPresentedDate) {
        this.currentPresentedDate = currentPresentedDate;
        // Without this reset getData would keep returning the previous day's entry.
        currentPresentedDateIndex = INVALID_INDEX;
    }

    public int getCurrentPresentedDateIndex() {
        // Stays at INVALID_INDEX (-1) until getData has found a matching entry.
        return currentPresentedDateIndex;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof MapDataWeather) {
            MapDataWeather mapDataWeather = (MapDataWeather) o;

            // With no city, falls back to Object identity, so two instances without a city are
            // equal only if they are the same object.
            if (city == null) {
                return super.equals(mapDataWeather);
            }

            // Coordinates are compared with == on doubles, so they must be exactly equal, and the
            // city names must also match.
            if (lat == mapDataWeather.getLat() && lng == mapDataWeather.getLng() &&
                    city.equals(mapDataWeather.getCity())) {
                return true;
            }
        }

        return false;
    }

    /**
     * The city's, as equal points share it; identity's with a null city.
     */
    @Override
    public int hashCode() {
        return city == null ? super.hashCode() : city.hashCode();
    }

    @Override
    public String toString() {
        return "MapDataWeather [lat=" + lat + ", lng=" + lng + ", city=" + city
                + "]";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(lat);
        dest.writeDouble(lng);
        dest.writeString(city);
        // The presented date travels as epoch milliseconds and is rebuilt with new Date(long).
        dest.writeLong(currentPresentedDate.getTime());
        // Only the first entry is written, whichever day is presented, so the other entries are
        // dropped.
        dest.writeParcelable(data[0], 0);
    }

    public String getStatus() {
        // Status of the entry chosen by getData for the presented day.
        return getData().getStatus();
    }

}
