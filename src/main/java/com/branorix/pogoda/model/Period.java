/*
 * Holds one weather forecast period. It is filled either by Gson from the JSON keys named in the
 * SerializedName annotations or from a database row through the Cursor constructor, and it is
 * turned back into ContentValues rows for storage. A parsed top-level period may carry nested
 * child periods, and prepareListOfContentValues flattens the parent and its children into one list
 * of rows that all share the parent's locationId. Sunrise and sunset strings are parsed into Time
 * values for the night-time check, and the date string is parsed once into a cached timestamp.
 * Equality and hashing use only the database id.
 */
package com.branorix.pogoda.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.annotations.SerializedName;
import com.branorix.pogoda.utils.CursorHelper;
import com.branorix.pogoda.utils.DateProvider;
import com.branorix.pogoda.utils.Time;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class Period implements Serializable {

    private static final String TAG = Period.class.getSimpleName();

    private static final long serialVersionUID = 1L;

    /**
     * Database row id. equals and hashCode compare only this, so two periods built from JSON
     * before any id is set are equal, because both ids are 0.
     */
    private long id;
    private long locationId;
    @SerializedName("date")
    private String date;
    @SerializedName("humidity")
    private Integer humidity;
    @SerializedName("periodName")
    private PeriodName periodName = PeriodName.NONE;
    @SerializedName("periodType")
    private PeriodType periodType = PeriodType.NONE;
    @SerializedName("pressure")
    private Integer pressure;
    @SerializedName("pressureTend")
    private Integer pressureTend;
    @SerializedName("rainfallAmount")
    private Float rainfallAmount;
    @SerializedName("rainfallProb")
    private Integer rainfallProb;
    @SerializedName("snow")
    private Float snow;
    @SerializedName("snowfallAmount")
    private Float snowfallAmount;
    @SerializedName("snowfallProb")
    private Integer snowfallProb;
    @SerializedName("status")
    private String status;
    @SerializedName("tempMax")
    private Float tempMax;
    @SerializedName("tempMin")
    private Float tempMin;
    @SerializedName("tempRealFeel")
    private Integer tempRealFeel;
    @SerializedName("waterTemp")
    private Float waterTemp;
    @SerializedName("windDir")
    private Integer windDir;
    @SerializedName("windSpeed")
    private Integer windSpeed;
    @SerializedName("sunrise")
    private String sunrise;
    @SerializedName("sunset")
    private String sunset;

    /**
     * Nested child periods from the JSON. The Cursor constructor never sets this, so a period
     * loaded from the database has none.
     */
    @SerializedName("periods")
    private Period[] periods;

    /**
     * Cached result of parsing date, filled by getTimestamp. Being transient, it is carried by
     * neither Java serialization nor Gson, so a deserialized copy parses again on first use.
     */
    transient private Long timestamp = null;

    public Period() {
    }

    /**
     * Reads the row at the cursor's current position, so the caller must already have moved the
     * cursor onto a row. Every PeriodContract column except ID is read, so id stays 0 until setId
     * is called. The period name is read as its label and the type as its enum name, matching what
     * prepareContentValues writes.
     */
    public Period(Cursor data) {
        CursorHelper cursorHelper = new CursorHelper(data);

        date = data.getString(data.getColumnIndex(PeriodContract.DATE));
        humidity = data.getInt(data.getColumnIndex(PeriodContract.HUMIDITY));
        locationId = data.getLong(data.getColumnIndex(PeriodContract.LOCATION_ID));
        periodName = PeriodName.fromName(data.getString(data.getColumnIndex(PeriodContract.PERIOD_NAME)));
        periodType = PeriodType.fromName(data.getString(data.getColumnIndex(PeriodContract.PERIOD_TYPE)));
        pressure = data.getInt(data.getColumnIndex(PeriodContract.PRESSURE));
        pressureTend = data.getInt(data.getColumnIndex(PeriodContract.PRESSURE_TEND));
        rainfallAmount = data.getFloat(data.getColumnIndex(PeriodContract.RAINFALL_AMOUNT));
        rainfallProb = data.getInt(data.getColumnIndex(PeriodContract.RAINFALL_PROB));
        snow = data.getFloat(data.getColumnIndex(PeriodContract.SNOW));
        snowfallAmount = data.getFloat(data.getColumnIndex(PeriodContract.SNOWFALL_AMOUNT));
        snowfallProb = data.getInt(data.getColumnIndex(PeriodContract.SNOWFALL_PROB));
        status = data.getString(data.getColumnIndex(PeriodContract.STATUS));
        sunrise = data.getString(data.getColumnIndex(PeriodContract.SUNRISE));
        sunset = data.getString(data.getColumnIndex(PeriodContract.SUNSET));
        tempMax = data.getFloat(data.getColumnIndex(PeriodContract.TEMP_MAX));
        tempMin = data.getFloat(data.getColumnIndex(PeriodContract.TEMP_MIN));
        tempRealFeel = data.getInt(data.getColumnIndex(PeriodContract.TEMP_REAL_FEEL));
        waterTemp = data.getFloat(data.getColumnIndex(PeriodContract.WATER_TEMP));
        windDir = data.getInt(data.getColumnIndex(PeriodContract.WIND_DIR));
        windSpeed = data.getInt(data.getColumnIndex(PeriodContract.WIND_SPEED));
    }

    /**
     * isSnowing and isRaining return true only for a strictly positive amount, so 0.0 reads as
     * none.
     */
    public boolean isSnowing() {
        return snowfallAmount > 0;
    }

    public boolean isRaining() {
        return rainfallAmount > 0;
    }

    /**
     * Checks the device's current local hour and minute against this period's sunset and sunrise.
     * Both strings must be set, because the time getters throw otherwise.
     */
    public boolean isNightTime() {
        Calendar c = Calendar.getInstance();
        return isNightTime(c);
    }

    /**
     * Sunset is passed as the start of the range and sunrise as its end, the order that spans
     * midnight. Only the hour and minute of the calendar are used; seconds are dropped.
     */
    @SuppressWarnings("boxing")
    private boolean isNightTime(Calendar c) {
        Time sunset = getSunsetTime();
        Time sunrise = getSunriseTime();
        Time now = new Time(c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));

        return now.isInRange(sunset, sunrise);
    }

    private ContentValues prepareContentValues() {
        return prepareContentValues(locationId);
    }

    /**
     * The first row is this period itself, followed by one row per nested child in array order.
     * For example, a parent with four children gives five rows. Children are written with this
     * period's locationId rather than their own. A null periods array yields a single row.
     */
    public List<ContentValues> prepareListOfContentValues() {
        List<ContentValues> list = new ArrayList<ContentValues>();

        list.add(prepareContentValues());

        if (periods != null) {
            for (Period period : periods) {
                list.add(period.prepareContentValues(locationId));
            }
        }

        return list;
    }

    /**
     * Writes every PeriodContract column except ID. The locationId argument, not the field, fills
     * LOCATION_ID, which lets children take their parent's location. Unset wrapper fields go in as
     * null values.
     */
    private ContentValues prepareContentValues(long locationId) {
        ContentValues cValues = new ContentValues();
        cValues.put(PeriodContract.DATE, date);
        cValues.put(PeriodContract.HUMIDITY, humidity);
        cValues.put(PeriodContract.PERIOD_NAME, periodName.getPeriodName());
        cValues.put(PeriodContract.PERIOD_TYPE, periodType.name());
        cValues.put(PeriodContract.PRESSURE, pressure);
        cValues.put(PeriodContract.PRESSURE_TEND, pressureTend);
        cValues.put(PeriodContract.RAINFALL_AMOUNT, rainfallAmount);
        cValues.put(PeriodContract.RAINFALL_PROB, rainfallProb);
        cValues.put(PeriodContract.SNOW, snow);
        cValues.put(PeriodContract.SNOWFALL_AMOUNT, snowfallAmount);
        cValues.put(PeriodContract.SNOWFALL_PROB, snowfallProb);
        cValues.put(PeriodContract.STATUS, status);
        cValues.put(PeriodContract.SUNRISE, sunrise);
        cValues.put(PeriodContract.TEMP_MAX, tempMax);
        cValues.put(PeriodContract.TEMP_MIN, tempMin);
        cValues.put(PeriodContract.TEMP_REAL_FEEL, tempRealFeel);
        cValues.put(PeriodContract.WATER_TEMP, waterTemp);
        cValues.put(PeriodContract.LOCATION_ID, locationId);
        cValues.put(PeriodContract.WIND_DIR, windDir);
        cValues.put(PeriodContract.WIND_SPEED, windSpeed);
        cValues.put(PeriodContract.SUNSET, sunset);
        return cValues;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getLocationId() {
        return locationId;
    }

    public void setLocationId(long locationId) {
        this.locationId = locationId;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public PeriodName getPeriodName() {
        return periodName;
    }

    public void setPeriodName(PeriodName periodName) {
        this.periodName = periodName;
    }

    public PeriodType getPeriodType() {
        return periodType;
    }

    public void setPeriodType(PeriodType periodType) {
        this.periodType = periodType;
    }

    public Integer getPressure() {
        return pressure;
    }

    public void setPressure(Integer pressure) {
        this.pressure = pressure;
    }

    public Float getRainFallAmount() {
        return rainfallAmount;
    }

    public void setRainFallAmount(Float rainFallAmount) {
        this.rainfallAmount = rainFallAmount;
    }

    public Float getSnow() {
        return snow;
    }

    public void setSnow(Float snow) {
        this.snow = snow;
    }

    public Float getSnowFallAmount() {
        return snowfallAmount;
    }

    public void setSnowFallAmount(Float snowFallAmount) {
        this.snowfallAmount = snowFallAmount;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public Float getTempMax() {
        return tempMax;
    }

    public void setTempMax(Float tempMax) {
        this.tempMax = tempMax;
    }

    public Float getTempMin() {
        return tempMin;
    }

    public void setTempMin(Float tempMin) {
        this.tempMin = tempMin;
    }

    public Integer getHumidity() {
        return humidity;
    }

    public void setHumidity(Integer humidity) {
        this.humidity = humidity;
    }

    public Integer getTempRealFeel() {
        return tempRealFeel;
    }

    public void setTempRealFeel(Integer tempRealFeel) {
        this.tempRealFeel = tempRealFeel;
    }

    public Float getWaterTemp() {
        return waterTemp;
    }

    public void setWaterTemp(Float waterTemp) {
        this.waterTemp = waterTemp;
    }

    public Integer getWindDir() {
        return windDir;
    }

    public void setWindDir(Integer windDir) {
        this.windDir = windDir;
    }

    public String getSunrise() {
        return sunrise;
    }

    public void setSunrise(String sunrise) {
        this.sunrise = sunrise;
    }

    /**
     * Expects hour:minute form. For example, "06:45" splits into "06" and "45" and becomes Time(6,
     * 45). A value without a colon fails with ArrayIndexOutOfBoundsException, and non-digits fail
     * with NumberFormatException.
     */
    @SuppressWarnings("boxing")
    public Time getSunriseTime() {
        if (sunrise == null) {
            throw new NullPointerException("sunrise is null. This may happen if periodType is HOUR");
        }
        String[] sunriseTab = sunrise.split(":");
        return new Time(Integer.valueOf(sunriseTab[0]), Integer.valueOf(sunriseTab[1]));
    }

    /**
     * Same parsing as getSunriseTime; for example, "20:10" gives Time(20, 10).
     */
    @SuppressWarnings("boxing")
    public Time getSunsetTime() {
        if (sunset == null) {
            throw new NullPointerException("sunset is null. This may happen if periodType is HOUR");
        }
        String[] sunsetTab = sunset.split(":");
        return new Time(Integer.valueOf(sunsetTab[0]), Integer.valueOf(sunsetTab[1]));
    }

    /**
     * Returns 0 when no tendency was set, unlike the other wrapper getters, which return the
     * stored value even when it is null.
     */
    public int getPressureTend() {
        return pressureTend==null ? 0 : pressureTend;
    }

    public void setPressureTend(Integer pressureTend) {
        this.pressureTend = pressureTend;
    }

    public Integer getRainFallProb() {
        return rainfallProb;
    }

    public void setRainFallProb(Integer rainFallProb) {
        this.rainfallProb = rainFallProb;
    }

    public Integer getSnowFallProb() {
        return snowfallProb;
    }

    public void setSnowFallProb(Integer snowFallProb) {
        this.snowfallProb = snowFallProb;
    }

    public Integer getWindSpeed() {
        return windSpeed;
    }

    public void setWindSpeed(Integer windSpeed) {
        this.windSpeed = windSpeed;
    }

    public String getSunset() {
        return sunset;
    }

    public void setSunset(String sunset) {
        this.sunset = sunset;
    }

    public Period[] getPeriods() {
        return periods;
    }

    public void setPeriods(Period[] periods) {
        this.periods = periods;
    }

    /**
     * Parses date through DateProvider on the first call and keeps the milliseconds in timestamp.
     * The value is computed once per object, so it reflects the date held at that first call.
     */
    @SuppressWarnings("boxing")
    public long getTimestamp() {
        if (timestamp == null) {
            DateProvider dp = new DateProvider();
            Date d = dp.parseDate(this.getDate());
            timestamp = d.getTime();
        }
        return timestamp;
    }

    /**
     * Identity is the database id alone and ignores every weather value, so an edited copy of a
     * stored row still equals the original.
     */
    @Override
    public boolean equals(Object other) {
        boolean result = false;
        if (other instanceof Period) {
            Period that = (Period) other;
            result = (this.id == that.id);
        }
        return result;
    }

    /**
     * Folds the 64-bit id into an int. For example, id 4294967297 has high word 1 and low word 1,
     * which XOR to 0. Using only id keeps this consistent with equals.
     */
    @Override
    public int hashCode() {
        return (int) (id ^ (id >>> 32));
    }

    @Override
    public String toString() {
        return "Period [" + "id=" + id + ", locationId=" + locationId + ", date=" + date + ", humidity=" + humidity + ", periodName=" + periodName + ", periodType=" + periodType
                + ", pressure=" + pressure + ", pressureTend=" + pressureTend + ", rainfallAmount=" + rainfallAmount + ", rainfallProb=" + rainfallProb + ", snow=" + snow
                + ", snowfallAmount=" + snowfallAmount + ", snowfallProb=" + snowfallProb + ", status=" + status + ", tempMax=" + tempMax + ", tempMin=" + tempMin + ", tempRealFeel="
                + tempRealFeel + ", waterTemp=" + waterTemp + ", windDir=" + windDir + ", windSpeed=" + windSpeed + ", sunrise=" + sunrise + ", sunset=" + sunset + "]";
    }
}
