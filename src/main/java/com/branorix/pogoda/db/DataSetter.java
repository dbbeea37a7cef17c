/*
 * Turns query cursors into model lists. Places map one per row. Periods are grouped so that each
 * location yields one Period, whose nested periods are the later rows for that location; this
 * grouping depends on a location's rows being adjacent in the cursor.
 */
package com.branorix.pogoda.db;

import android.database.Cursor;

import com.branorix.pogoda.model.Period;
import com.branorix.pogoda.model.Place;

import java.util.ArrayList;
import java.util.List;

public class DataSetter {
    
    private static final String TAG = DataSetter.class.getSimpleName();

    /**
     * Groups consecutive rows by location; the first period of each group
     * holds the remaining periods of that group.
     */
    public static List<Period> cursor2Periods(Cursor cursor) {
        List<Period> tmp = new ArrayList<Period>();
        List<Period> result = new ArrayList<Period>();
        // With tmp still empty, a first row whose location id equals this 0 simply starts the
        // first group.
        long id = 0;

        if (cursor != null) {
            while (cursor.moveToNext()) {
                Period period = new Period(cursor);

                if (period.getLocationId() != id) {
                    if (tmp.size() > 0) {

                        result.add(extractPeriod(tmp));
                    }

                    tmp = new ArrayList<Period>();
                }
                tmp.add(period);
                // Remembers this row's location for the next comparison; locations 5, 5, 7, 5 give
                // three groups.
                id = cursor.getLong(cursor.getColumnIndex("location_id"));

            }

            if (tmp.size() > 0) {
                result.add(extractPeriod(tmp));
            }
        }
        return result;
    }

    private static Period extractPeriod(List<Period> list) {
        Period period = list.get(0);
        // Rows A, B, C give A holding [B, C]; a single row gives an empty nested array.
        period.setPeriods(list.subList(1, list.size()).toArray(new Period[list.size() - 1]));
        return period;
    }

    public static List<Place> cursor2Places(Cursor data) {
        List<Place> result = new ArrayList<Place>();
        if (data != null) {
            while (data.moveToNext()) {
                Place place = new Place(data);
                result.add(place);
            }
        }

        return result;
    }

}
