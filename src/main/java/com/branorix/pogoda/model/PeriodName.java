/*
 * Names the parts of a forecast: four parts of the day typed HOUR, and seven weekdays plus NONE
 * typed DAY. Each constant carries a label. fromName looks up both labels and hour-range strings
 * in one static map and falls back to NONE. fromCurrentTime picks the part of the day for the
 * present clock time by walking an ascending list of upper bounds.
 */
package com.branorix.pogoda.model;

import android.util.Pair;

import com.branorix.pogoda.utils.Time;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public enum PeriodName {
    NIGHT("noc", PeriodType.HOUR),
    MORNING("rano", PeriodType.HOUR),
    MIDDAY("poludnie", PeriodType.HOUR),
    EVENING("wieczor", PeriodType.HOUR),
    MONDAY("poniedziałek", PeriodType.DAY),
    TUESDAY("wtorek", PeriodType.DAY),
    WEDNESDAY("środa", PeriodType.DAY),
    THURSDAY("czwartek", PeriodType.DAY),
    FRIDAY("piątek", PeriodType.DAY),
    SATURDAY("sobota", PeriodType.DAY),
    SUNDAY("niedziela", PeriodType.DAY),
    NONE("none", PeriodType.DAY);

    private static final String TAG = PeriodName.class.getSimpleName();

    private static Map<String, PeriodName> sMap;
    private static List<Pair<Time, PeriodName>> sDefaultHourly;

    private String mName;
    private PeriodType mType;

    static {
        sMap = new HashMap<String, PeriodName>();
        for (PeriodName name : PeriodName.values()) {
            sMap.put(name.getPeriodName(), name);
        }
        sMap.put("02:00 - 08:00", NIGHT);
        sMap.put("01:00 - 07:00", NIGHT);
        sMap.put("08:00 - 14:00", MORNING);
        sMap.put("07:00 - 13:00", MORNING);
        sMap.put("14:00 - 20:00", MIDDAY);
        sMap.put("13:00 - 19:00", MIDDAY);
        sMap.put("20:00 - 02:00", EVENING);
        sMap.put("19:00 - 01:00", EVENING);

        // Upper bounds in ascending order, each paired with the part that ends there. Times up to
        // 02:00 are still EVENING, then up to 08:00 NIGHT, up to 14:00 MORNING, up to 20:00
        // MIDDAY, and the rest EVENING.
        sDefaultHourly = new ArrayList<Pair<Time, PeriodName>>();
        sDefaultHourly.add(new Pair<Time, PeriodName>(new Time(2, 0), EVENING));
        sDefaultHourly.add(new Pair<Time, PeriodName>(new Time(8, 0), NIGHT));
        sDefaultHourly.add(new Pair<Time, PeriodName>(new Time(14, 0), MORNING));
        sDefaultHourly.add(new Pair<Time, PeriodName>(new Time(20, 0), MIDDAY));
        sDefaultHourly.add(new Pair<Time, PeriodName>(new Time(23, 59), EVENING));
    }

    private PeriodName(String name, PeriodType type) {
        mName = name;
        mType = type;
    }

    /**
     * Unknown strings and null both map to NONE, since HashMap.get returns null for any absent
     * key.
     */
    public static PeriodName fromName(String name) {
        PeriodName pn = sMap.get(name);
        if (pn == null) {
            pn = NONE;
        }
        return pn;
    }

    /**
     * Uses the device's default-zone clock at minute precision. Sunrise and sunset affect the
     * result only for POLAND.
     */
    public static PeriodName fromCurrentTime(Country country, Time sunrise, Time sunset) {
        Calendar cal = Calendar.getInstance();
        Time currentTime = new Time(cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE));

        return fromTime(currentTime, country, sunrise, sunset);
    }

    public String getPeriodName() {
        return mName;
    }

    public PeriodType getType() {
        return mType;
    }

    /**
     * Returns the part paired with the first bound not earlier than the current time. For example,
     * with the default list 10:30 passes 02:00 and 08:00, is at or below 14:00, and gives MORNING.
     * Only POLAND and OTHER are handled; any other country throws, as does a time past the last
     * bound.
     */
    private static PeriodName fromTime(Time currentTime, Country country, Time sunrise, Time sunset) {
        List<Pair<Time, PeriodName>> hourly;
        switch(country) {
        case POLAND:
            hourly = getHourlyForPoland(sunrise, sunset);
            break;
        case OTHER:
            hourly = sDefaultHourly;
            break;
        default:
            throw new IllegalArgumentException("Unsupported country");
        }
        for (int i=0; i<hourly.size(); i++) {
            Pair<Time, PeriodName> pair = hourly.get(i);
            if (currentTime.compareTo(pair.first) <= 0) {
                return pair.second;
            }
        }
        throw new IllegalArgumentException("h should be in range [0,24]");
    }

    /**
     * Same shape as the default list, with sunrise in place of 08:00 and sunset in place of 20:00.
     * The walk in fromTime needs sunrise between 02:00 and 14:00 and sunset between 14:00 and
     * 23:59 so that the bounds still ascend.
     */
    private static List<Pair<Time, PeriodName>> getHourlyForPoland(Time sunrise, Time sunset) {
        Time twoAm = new Time(2, 0);
        Time twoPm = new Time(14, 0);
        Time midnight = new Time(23, 59);

        List<Pair<Time, PeriodName>> hourly = new ArrayList<Pair<Time, PeriodName>>();
        hourly.add(new Pair<Time, PeriodName>(twoAm, EVENING));
        hourly.add(new Pair<Time, PeriodName>(sunrise, NIGHT));
        hourly.add(new Pair<Time, PeriodName>(twoPm, MORNING));
        hourly.add(new Pair<Time, PeriodName>(sunset, MIDDAY));
        hourly.add(new Pair<Time, PeriodName>(midnight, EVENING));
        return hourly;
    }

}
