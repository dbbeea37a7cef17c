/*
 * Describes a place the app shows weather for: its id, city, region, country name and coordinates,
 * plus favourite and was-presented-as-last flags held as 0/1 ints. It is filled by Gson from JSON
 * keys, from a database row through the Cursor constructor, or directly through the constructors
 * and setters. prepareContentValues writes it back using the same column names the Cursor
 * constructor reads. Equality uses the id and, when both cities are known, the city; ordering uses
 * the city alone.
 */
package com.branorix.pogoda.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Place implements Serializable, Comparable<Place> {

    private static final long serialVersionUID = 1L;

    @SerializedName("id")
    private long mId;

    @SerializedName("city")
    private String mCity;

    @SerializedName("region")
    private String mRegion;

    @SerializedName("country")
    private String mCountry;

    @SerializedName("lat")
    private double mLat;

    @SerializedName("lng")
    private double mLng;

    /**
     * Stored as an int so it maps straight to the favourite column; isFavourite treats only the
     * value 1 as true.
     */
    private int mFavourite;

    // flag that indicates if this item was presented to user as last
    private int mWasPresentedAsLast;


    // flag that indicates that place is the current location
    private boolean isCurrentLocation = false;


    public Place() {
    }

    public Place(long id, String city, String region, String country, double latitude, double longitude) {
        mId = id;
        mCity = city;
        mRegion = region;
        mCountry = country;
        mLat = latitude;
        mLng = longitude;
    }

    /**
     * Expects a cursor already positioned on a row holding the columns written by
     * prepareContentValues. The column names here are literals, not constants, so both methods
     * must be changed together.
     */
    public Place(Cursor data) {
        mCountry = data.getString(data.getColumnIndex("country"));
        mCity = data.getString(data.getColumnIndex("city"));
        mLat = data.getDouble(data.getColumnIndex("latitude"));
        mLng = data.getDouble(data.getColumnIndex("longitude"));
        mRegion = data.getString(data.getColumnIndex("region"));
        mFavourite = data.getInt(data.getColumnIndex("favourite"));
        mWasPresentedAsLast = data.getInt(data.getColumnIndex("was_presented_as_last"));
        mId = data.getLong(data.getColumnIndex("_id"));

    }

    /**
     * Includes _id, so a stored row keeps the id that came from JSON or from the constructor.
     */
    public ContentValues prepareContentValues() {
        ContentValues cValues = new ContentValues();
        cValues.put("_id", mId);
        cValues.put("city", mCity);
        cValues.put("country", mCountry);
        cValues.put("favourite", mFavourite);
        cValues.put("latitude", mLat);
        cValues.put("longitude", mLng);
        cValues.put("region", mRegion);
        cValues.put("was_presented_as_last", mWasPresentedAsLast);
        return cValues;
    }

    public String getCity() {
        return mCity;
    }

    public void setCity(String city) {
        mCity = city;
    }

    /**
     * Converts the stored name through Country.fromName on every call; getCountryName returns the
     * raw string.
     */
    public Country getCountry() {
        return Country.fromName(mCountry);
    }

    public String getCountryName() {
        return mCountry;
    }

    public void setCountryName(String countryName) {
        mCountry = countryName;
    }

    public boolean isFavourite() {
        return mFavourite == 1;
    }

    public void setFavourite(int favourite) {
        mFavourite = favourite;
    }

    /**
     * Writes only 1 or 0. The int overload stores any value, and a value such as 2 then reads as
     * not favourite.
     */
    public void setFavourite(boolean favourite) {
        if (favourite) {
            mFavourite = 1;
        } else {
            mFavourite = 0;
        }
    }

    public int getFavourite() {
        return mFavourite;
    }

    public long getId() {
        return mId;
    }

    public void setId(long id) {
        mId = id;
    }

    public double getLat() {
        return mLat;
    }

    public void setLat(double lat) {
        mLat = lat;
    }

    public double getLng() {
        return mLng;
    }

    public void setLng(double lng) {
        mLng = lng;
    }

    public String getRegion() {
        return mRegion;
    }

    public void setRegion(String region) {
        mRegion = region;
    }

    public boolean isWasPresentedAsLast() {
        return mWasPresentedAsLast == 1;
    }

    public int getWasPresentedAsLast() {
        return mWasPresentedAsLast;
    }

    public void setWasPresentedAsLast(int wasPresentedAsLast) {
        this.mWasPresentedAsLast = wasPresentedAsLast;
    }

    /**
     * Like setFavourite(boolean), writes only 1 or 0, the two values isWasPresentedAsLast tells
     * apart.
     */
    public void setWasPresentedAsLast(boolean wasPresentedAsLast) {
        if (wasPresentedAsLast) {
            mWasPresentedAsLast = 1;
        } else {
            mWasPresentedAsLast = 0;
        }
    }



    /**
     * Places with different ids are never equal. With equal ids, a null city on either side makes
     * them equal; otherwise the cities must match exactly. For example, id 5 "Kraków" equals id 5
     * with a null city, but not id 5 "Krakow".
     */
    @Override
    public boolean equals(Object other) {
        boolean result = false;
        if (other instanceof Place) {
            Place that = (Place) other;

            result = (this.mId == that.mId);

            if (result == true) {
                if ( (this.getCity() == null) || (that.getCity() == null) )
                    result = true;
                else
                result = (this.getCity().equals(that.getCity()));
            }
        }
        return result;
    }

    /**
     * The id alone, as places with equal ids and a null city are equal.
     */
    @Override
    public int hashCode() {
        return (int) (mId ^ (mId >>> 32));
    }

    @Override
    public String toString() {
        return String.format("Place[ id=%s, city=%s ]", getId(), getCity());
    }

    /**
     * Neither read from a Cursor nor put into ContentValues, so this flag is never stored in the
     * database and is false for a place just loaded from it.
     */
    public boolean isCurrentLocation() {
        return isCurrentLocation;
    }

    public void setCurrentLocation(boolean isCurrentLocation) {
        this.isCurrentLocation = isCurrentLocation;
    }

    /**
     * Orders by city with String.compareTo, which is case-sensitive and ignores id, so two places
     * sharing a city name compare as 0.
     */
    @Override
    public int compareTo(Place another) {
        return this.mCity.compareTo(another.mCity);
    }
}
