/*
 * Reads JSON server responses from a Reader and turns them into model objects: a single Place,
 * lists of Places, map weather entries and per-location Periods. Each public parser opens the
 * outer object, calls skipTo to stop on the value under "result", and reads that value with Gson.
 * Weather and map parsing use the Gson built by prepareGson, which has adapters for numbers and
 * the period enums, while place parsing uses a default Gson. A missing "result" member surfaces as
 * the unchecked ParserException rather than an IOException.
 */
package com.branorix.pogoda.parser;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.stream.JsonReader;
import com.branorix.pogoda.model.MapDataWeather;
import com.branorix.pogoda.model.Period;
import com.branorix.pogoda.model.PeriodName;
import com.branorix.pogoda.model.PeriodType;
import com.branorix.pogoda.model.Place;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;

public class DataParser {

    private static final String TAG = DataParser.class.getSimpleName();

    /**
     * Name of the outer member whose value holds the payload in every response parsed here.
     */
    private static final String RESULT = "result";

    public DataParser() {

    }

    public boolean getSubscriptionStatus(Reader in) throws IOException {
        JsonReader reader = new JsonReader(in);
        reader.beginObject();

        skipTo(reader, RESULT);

        return false;
    }

    public Place getLocation(Reader in) throws IOException {
        Gson gson = new Gson();
        JsonReader reader = new JsonReader(in);
        reader.beginObject();

        skipTo(reader, RESULT);

        // Gson consumes exactly one value, the Place object, and leaves the reader on the next
        // outer member.
        Place location = gson.fromJson(reader, Place.class);

        // endObject throws unless "result" was the last member of the outer object.
        reader.endObject();
        reader.close();
        return location;
    }

    /**
     * Both city lists share getCities, since each response carries an array of places under
     * "result".
     */
    public ArrayList<Place> getAllCities(Reader in) throws IOException {
        return getCities(in);
    }

    public ArrayList<Place> getPopularCities(Reader in) throws IOException {
        return getCities(in);
    }

    public ArrayList<MapDataWeather> getMapData(Reader in) throws IOException {
        ArrayList<MapDataWeather> mapDataList = new ArrayList<>();
        Gson gson = prepareGson();
        JsonReader reader = new JsonReader(in);
        reader.beginObject();
        skipTo(reader, RESULT);
        reader.beginArray();
        // One MapDataWeather per array element; an empty array gives an empty list.
        while (reader.hasNext()) {
            MapDataWeather mapData = gson.fromJson(reader, MapDataWeather.class);
            mapDataList.add(mapData);
        }
        reader.close();
        return mapDataList;
    }

    public ArrayList<Period> getWeatherData(Reader in) throws IOException {
        Gson gson = prepareGson();
        JsonReader reader = new JsonReader(in);
        reader.beginObject();
        skipTo(reader, RESULT);

        // The result value is an object keyed by location id, not an array.
        reader.beginObject();
        ArrayList<Period> periods = new ArrayList<>();
        while (reader.hasNext()) {
            // Fresh maps for each location keep one location's sun times off another location's
            // hours.
            HashMap<String, String> sunsets = new HashMap<>();
            HashMap<String, String> sunrises = new HashMap<>();
            // A member name such as "123" becomes 123L; a non-numeric name makes Long.valueOf
            // throw NumberFormatException.
            long id = Long.valueOf(reader.nextName());
            Period period = gson.fromJson(reader, Period.class);
            period.setLocationId(id);
            Period[] nextPeriods = period.getPeriods();
            if (nextPeriods != null) {
                for (Period p : nextPeriods) {
                    // First pass collects sunrise and sunset from DAY periods keyed by date; a
                    // second DAY period with the same date overwrites the first.
                    if (p.getPeriodType() == PeriodType.DAY) {
                        sunrises.put(p.getDate(), p.getSunrise());
                        sunsets.put(p.getDate(), p.getSunset());
                    }
                }

                // Second pass copies those times onto HOUR periods with the same date, so a day
                // may come before or after its hours in the array; an hour whose date has no DAY
                // period gets null.
                for (Period p : nextPeriods) {
                    if (p.getPeriodType() == PeriodType.HOUR) {
                        p.setSunrise(sunrises.get(p.getDate()));
                        p.setSunset(sunsets.get(p.getDate()));
                    }
                }
            }
            periods.add(period);
        }
        reader.close();
        return periods;
    }

    /**
     * Gson looks up adapters by exact type, so the primitive and boxed forms of int and float are
     * registered separately.
     */
    private Gson prepareGson() {
        GsonBuilder b = new GsonBuilder();

        b.registerTypeAdapter(int.class, new IntTypeAdapter());
        b.registerTypeAdapter(Integer.class, new IntTypeAdapter());

        b.registerTypeAdapter(Float.class, new FloatTypeAdapter());
        b.registerTypeAdapter(float.class, new FloatTypeAdapter());

        b.registerTypeAdapter(PeriodType.class, new PeriodTypeAdapter());
        b.registerTypeAdapter(PeriodName.class, new PeriodNameAdapter());

        return b.create();
    }

    /**
     * Reads the result array one Place at a time; an empty array yields an empty list.
     */
    private ArrayList<Place> getCities(Reader in) throws IOException {
        Gson gson = new Gson();
        ArrayList<Place> locationList = new ArrayList<>();
        JsonReader reader = new JsonReader(in);
        reader.beginObject();

        skipTo(reader, RESULT);

        reader.beginArray();
        while (reader.hasNext()) {
            Place location = gson.fromJson(reader, Place.class);
            locationList.add(location);
        }
        reader.endArray();
        reader.close();
        return locationList;
    }

    // Advances the reader to the value of the given name, throws if the name is absent
    private void skipTo(JsonReader jsonReader, String name) throws IOException {
        // Only members at the reader's current object level are scanned, and skipValue passes over
        // whole nested values, so a "result" nested inside them is never matched; the reader must
        // already be inside an object.
        while (jsonReader.hasNext()) {
            String nextName = jsonReader.nextName();
            if (nextName.equals(name)) {
                return;
            }
            jsonReader.skipValue();
        }
        throw new ParserException(name);
    }
}
