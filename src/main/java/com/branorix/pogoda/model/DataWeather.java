/*
 * Holds one period of weather values and moves them between Android components as a Parcelable.
 * The Parcel constructor reads fields in exactly the order writeToParcel writes them (temp,
 * allergy, clouds, rainfallAmount, drive, status, date, periodName, tempMax), so the two must
 * change together. The numeric fields are boxed types in memory but travel through the parcel as
 * primitive int and float values.
 */
package com.branorix.pogoda.model;

import android.os.Parcel;
import android.os.Parcelable;

public class DataWeather implements Parcelable {

    /**
     * Parcel uses this creator to rebuild instances, for example when MapDataWeather reads its
     * entry with readParcelable; newArray only allocates an empty array.
     */
    @SuppressWarnings("rawtypes")
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public DataWeather createFromParcel(Parcel in) {
            return new DataWeather(in);
        }

        @Override
        public DataWeather[] newArray(int size) {
            return new DataWeather[size];
        }
    };

    private Integer temp;

    private Integer allergy;

    private Integer clouds;

    private Float rainfallAmount;

    private Integer drive;

    private String status;

    private String date;

    private String periodName;

    private Float tempMax;

    /**
     * Parcel values carry no field tags, so a read order that differs from writeToParcel silently
     * puts values into the wrong fields; swapping the allergy and clouds reads would give each
     * field the other's number.
     */
    public DataWeather(Parcel in) {
        temp = in.readInt();
        allergy = in.readInt();
        clouds = in.readInt();
        rainfallAmount = in.readFloat();
        drive = in.readInt();
        status = in.readString();
        date = in.readString();
        periodName = in.readString();
        tempMax = in.readFloat();
    }

    /**
     * Leaves every field null; MapDataWeather uses this for its placeholder entry.
     */
    public DataWeather() {
    }

    /**
     * @return the temp
     */
    public Integer getTemp() {
        return temp;
    }

    /**
     * @param temp the temp to set
     */
    public void setTemp(Integer temp) {
        this.temp = temp;
    }

    /**
     * @return the allergy
     */
    public Integer getAllergy() {
        return allergy;
    }

    /**
     * @param allergy the allergy to set
     */
    public void setAllergy(Integer allergy) {
        this.allergy = allergy;
    }

    /**
     * @return the clouds
     */
    public Integer getClouds() {
        return clouds;
    }

    /**
     * @param clouds the clouds to set
     */
    public void setClouds(Integer clouds) {
        this.clouds = clouds;
    }

    /**
     * @return the rainfallAmount
     */
    public Float getRainfallAmount() {
        return rainfallAmount;
    }

    /**
     * @param rainfallAmount the rainfallAmount to set
     */
    public void setRainfallAmount(Float rainfallAmount) {
        this.rainfallAmount = rainfallAmount;
    }

    /**
     * @return the drive
     */
    public Integer getDrive() {
        return drive;
    }

    /**
     * @param drive the drive to set
     */
    public void setDrive(Integer drive) {
        this.drive = drive;
    }

    /**
     * @return the status
     */
    public String getStatus() {
        return status;
    }

    /**
     * @param status the status to set
     */
    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * date, periodName and tempMax have no setters; in this class only the Parcel constructor
     * assigns them. MapDataWeather parses date as dd.MM.yyyy.
     */
    public String getDate() {
        return date;
    }

    public String getPeriodName() {
        return periodName;
    }

    public Float getTempMax() {
        return tempMax;
    }

    @Override
    public int describeContents() {
        // No field holds a file descriptor, so no content flags are reported.
        return 0;
    }

    @Override
    public String toString() {
        return "DataWeather [temp=" + temp + ", allergy=" + allergy
                + ", clouds=" + clouds + ", rainfallAmount=" + rainfallAmount
                + ", drive=" + drive + ", status=" + status + ", date=" + date
                + ", periodName=" + periodName + ", tempMax=" + tempMax + "]";
    }

    /**
     * Write order is the read order in the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(temp);
        dest.writeInt(allergy);
        dest.writeInt(clouds);
        dest.writeFloat(rainfallAmount);
        dest.writeInt(drive);
        dest.writeString(status);
        dest.writeString(date);
        dest.writeString(periodName);
        dest.writeFloat(tempMax);
    }

}
