/*
 * Keeps the events still waiting for delivery in one SQLite table, so they outlive the process
 * until sent. createEvent writes an event's JSON form, its timestamp and its delivery
 * configuration as one row. getEvents rebuilds every row into an event that carries its row id,
 * and deleteEvent removes a row by that id, so an event has to be read back through getEvents
 * before it can be deleted. deleteExpiredEvents drops rows by age, and the helper passed in
 * supplies the database and runs CREATE_TABLE when the database is created.
 */
package com.garvevo.mobilesdk.analytics.persistence;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteOpenHelper;

import com.garvevo.mobilesdk.analytics.configuration.GarvevoMobileAnalyticsConfiguration;
import com.garvevo.mobilesdk.analytics.events.AnalyticsEvent;
import com.garvevo.mobilesdk.analytics.events.AnalyticsEventType;
import com.garvevo.mobilesdk.commons.persistence.DAOException;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stored queue of the events waiting to be delivered: each row holds the event's JSON form,
 * the time it happened and the configuration to deliver it with.
 */
public class AnalyticsEventDAO {

	/** Events older than this are outdated and no longer delivered: 7 days */
	private static final long EXPIRY_MILLISECONDS = 7L * 24 * 60 * 60 * 1000;

	private static final String TABLE = "analytics_event";
	private static final String COLUMN_ID = "_id";
	private static final String COLUMN_EVENT = "event";
	private static final String COLUMN_TIMESTAMP = "timestamp";
	private static final String COLUMN_SCHEME = "scheme";
	private static final String COLUMN_DOMAIN = "domain";
	private static final String COLUMN_PORT = "port";
	private static final String COLUMN_LOCATION_ENABLED = "location_enabled";

	/**
	 * The configuration is spread over its own columns so each stored event keeps the server
	 * settings it was logged with; IF NOT EXISTS lets the statement run even when the table
	 * already exists.
	 */
	static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE + " (" + COLUMN_ID
			+ " INTEGER PRIMARY KEY AUTOINCREMENT, " + COLUMN_EVENT + " TEXT, " + COLUMN_TIMESTAMP
			+ " INTEGER, " + COLUMN_SCHEME + " TEXT, " + COLUMN_DOMAIN + " TEXT, " + COLUMN_PORT
			+ " INTEGER, " + COLUMN_LOCATION_ENABLED + " INTEGER)";

	private final SQLiteOpenHelper helper;

	AnalyticsEventDAO(SQLiteOpenHelper helper) {
		this.helper = helper;
	}

	/**
	 * Stores an event.
	 */
	public void createEvent(AnalyticsEvent event) throws DAOException {
		GarvevoMobileAnalyticsConfiguration configuration = event.getConfiguration();
		ContentValues values = new ContentValues();
		values.put(COLUMN_EVENT, event.toString());
		values.put(COLUMN_TIMESTAMP, event.getTimestamp());
		values.put(COLUMN_SCHEME, configuration.getScheme());
		values.put(COLUMN_DOMAIN, configuration.getDomain());
		values.put(COLUMN_PORT, configuration.getPort());
		// SQLite has no boolean type, so the flag is stored as 1 or 0, and readEvent treats only 1
		// as true.
		values.put(COLUMN_LOCATION_ENABLED, configuration.isLocationEnabled() ? 1 : 0);
		try {
			// Unlike insert, insertOrThrow raises SQLException instead of returning -1, which is
			// what turns a failed write into a DAOException.
			helper.getWritableDatabase().insertOrThrow(TABLE, null, values);
		} catch (SQLException e) {
			throw new DAOException("Could not store event " + event.getType(), e);
		}
	}

	/**
	 * @return The stored events, oldest first.
	 */
	public List<AnalyticsEvent> getEvents() throws DAOException {
		List<AnalyticsEvent> events = new ArrayList<AnalyticsEvent>();
		Cursor cursor = null;
		try {
			// Ordering by timestamp and then by id keeps events from the same millisecond in
			// insertion order, since AUTOINCREMENT ids grow with each insert.
			cursor = helper.getWritableDatabase().query(TABLE, null, null, null, null, null,
					COLUMN_TIMESTAMP + ", " + COLUMN_ID);
			while (cursor.moveToNext()) {
				events.add(readEvent(cursor));
			}
		} catch (SQLException e) {
			throw new DAOException("Could not read stored events.", e);
		} catch (JSONException e) {
			// A row whose stored JSON cannot be parsed ends the whole read, and the events already
			// read are not returned.
			throw new DAOException("Could not read stored event.", e);
		} finally {
			// Closes the cursor on every path, including both exceptions above.
			if (cursor != null) {
				cursor.close();
			}
		}
		return events;
	}

	private AnalyticsEvent readEvent(Cursor cursor) throws JSONException {
		JSONObject json = new JSONObject(cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_EVENT)));
		JSONObject params = json.getJSONObject(AnalyticsEvent.PARAMS_KEY);
		Map<String, String> parameters = new LinkedHashMap<String, String>();
		Iterator<String> keys = params.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			// The isNull check keeps a JSON null as a null value instead of the text "null" that
			// getString would return for it.
			parameters.put(key, params.isNull(key) ? null : params.getString(key));
		}
		// The configuration comes from the row rather than from the current one, so the event
		// still goes to the server it was logged for.
		GarvevoMobileAnalyticsConfiguration configuration = new GarvevoMobileAnalyticsConfiguration.Builder()
				.setScheme(cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_SCHEME)))
				.setDomain(cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_DOMAIN)))
				.setPort(cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_PORT)))
				.setLocationEnabled(cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_LOCATION_ENABLED)) == 1)
				.build();
		return new AnalyticsEvent(cursor.getLong(cursor.getColumnIndexOrThrow(COLUMN_ID)),
				cursor.getLong(cursor.getColumnIndexOrThrow(COLUMN_TIMESTAMP)),
				AnalyticsEventType.valueOf(json.getString(AnalyticsEvent.TYPE_KEY)), parameters,
				configuration);
	}

	/**
	 * Removes a stored event, as read by {@link #getEvents()}.
	 */
	public void deleteEvent(AnalyticsEvent event) throws DAOException {
		try {
			// A new, never-stored event has id -1, which matches no row, because AUTOINCREMENT ids
			// are positive.
			helper.getWritableDatabase().delete(TABLE, COLUMN_ID + " = ?",
					new String[] { String.valueOf(event.getId()) });
		} catch (SQLException e) {
			throw new DAOException("Could not delete event " + event.getType(), e);
		}
	}

	/**
	 * Removes the stored events that happened more than 7 days ago.
	 */
	public void deleteExpiredEvents() throws DAOException {
		// Seven days are 604800000 ms, so at a current time of 1000000000 the rows older than
		// 395200000 go; a row exactly seven days old stays, as the comparison is strict.
		long expiredBefore = System.currentTimeMillis() - EXPIRY_MILLISECONDS;
		try {
			helper.getWritableDatabase().delete(TABLE, COLUMN_TIMESTAMP + " < ?",
					new String[] { String.valueOf(expiredBefore) });
		} catch (SQLException e) {
			throw new DAOException("Could not delete expired events.", e);
		}
	}
}
