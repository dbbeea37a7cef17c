/*
 * Indexes one forecast's periods for lookup: HOUR periods by date and part of day, and DAY periods
 * by date. setPeriods rebuilds both indexes from an array, and the getters read from them.
 */
package com.branorix.pogoda.model;

import com.google.common.collect.HashBasedTable;
import com.google.common.collect.Table;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WeatherData implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Guava table with date as the row key and PeriodName as the column key, so each date holds at
     * most one period per part of the day.
     */
    private Table<String, PeriodName, Period> mHourly;

    private Map<String, Period> mDaily;

    public WeatherData() {
        mHourly = HashBasedTable.create();
        mDaily = new HashMap<String, Period>();
    }

    /**
     * Clears both indexes first, so each call replaces rather than merges. Periods of type NONE
     * are skipped, and a later period with the same key overwrites an earlier one. The array must
     * not be null.
     */
    public void setPeriods(Period[] periods) {
        mHourly.clear();
        mDaily.clear();
        for (Period p : periods) {
            switch (p.getPeriodType()) {
            case DAY:
                mDaily.put(p.getDate(), p);
                break;
            case HOUR :
                mHourly.put(p.getDate(), p.getPeriodName(), p);
                break;
            default:
                break;
            }
        }
    }

    public Period getHourly(String date, PeriodName name) {
        return mHourly.get(date, name);
    }

    public Period getDaily(String date) {
        return mDaily.get(date);
    }

    // get all daily periods
    public List<Period> getLongTerm() {
        // Returns a new list, so changes to it don't reach mDaily. Its order follows HashMap
        // iteration, not date.
        return new ArrayList<Period>(mDaily.values());
    }

}
