/*
 * Opens the SQLite database that holds saved weather locations and forecast periods. Both tables
 * are created on first use, and the period table is rebuilt when upgrading from a schema version
 * below 4. Every database returned by getWritableDatabase has its locale set to Polish first.
 */
package com.branorix.pogoda.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Locale;

public final class DBHelper extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "pogoda_onet.db";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on existing installs, and the
     * upgrade there only acts on versions below 4.
     */
    private static final int DB_VERSION = 4;

    /**
     * Constructor
     *
     * @param context Context from which to get the database
     */
    public DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        createTables(sqLiteDatabase);

    }

    private void createTables(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS WEATHER_LOCATION (_id INTEGER PRIMARY KEY, city TEXT, country TEXT, "
                + "favourite INTEGER, region TEXT, was_presented_as_last INTEGER, latitude REAL, longitude REAL);  ");
        sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS period (_id INTEGER PRIMARY KEY AUTOINCREMENT, date TEXT, humidity INTEGER, period_name TEXT, period_type TEXT, "
                + "pressure INTEGER, pressure_tend INTEGER, rainfall_amount REAL, rainfall_prob INTEGER, snow REAL, snowfall_amount REAL, "
                + "snowfall_prob INTEGER, status TEXT, sunrise TEXT, sunset TEXT, temp_max REAL, temp_min REAL, "
                + "temp_real_feel INTEGER, water_temp REAL, location_id INTEGER, wind_dir INTEGER, wind_speed INTEGER); ");

    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // Only forecast periods are dropped. WEATHER_LOCATION is created with IF NOT EXISTS, so a
        // version 3 database keeps its saved locations and gets an empty period table.
        if (oldVersion < 4) {
            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS period");
            onCreate(sqLiteDatabase);
        }
    }

    @Override
    public SQLiteDatabase getWritableDatabase() {
        SQLiteDatabase db = super.getWritableDatabase();
        prepare(db);
        return db;
    }

    private void prepare(SQLiteDatabase db) {
        // The locale governs LOCALIZED collation, so sorting follows Polish rules; it is set on
        // every call, not only at creation.
        Locale locale = new Locale("pl", "PL");
        db.setLocale(locale);
    }

}
