/*
 * Serves places (table WEATHER_LOCATION) and forecast periods (table period) to content resolvers.
 * Each CRUD method maps the URI through URI_MATCHER to a table, runs the operation on the database
 * opened by DBHelper, and notifies observers of that URI. The favorites URIs build both their
 * WHERE clause and their ORDER BY from the favorite ids stored in PogodaPreferences. For the
 * current-location variant, the last place is put first. onCreate must run before any other
 * method, since every method uses the dbHelper it creates.
 */
package com.branorix.pogoda.db;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import com.branorix.pogoda.PogodaPreferences;
import com.branorix.pogoda.model.Place;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class WeatherContentProvider extends ContentProvider {

	protected static final String AUTHORITY = "com.branorix.pogoda.db";
	private static final String TAG = WeatherContentProvider.class.getSimpleName();
	protected static final String TYPE_SINGLE_RECORD_PREFIX = "vnd.android.cursor.item/vnd.com.branorix.pogoda.db";
	protected static final String TYPE_MULTIPLE_RECORD_PREFIX = "vnd.android.cursor.dir/vnd.com.branorix.pogoda.db";
	protected final static String UNSUPPORTED_URI = "Unsupported URI: ";

	private static final int PLACES = 1;
	private static final int PLACE_BY_ID = 2;
	private static final int PERIODS = 3;
	private static final int PERIOD_BY_ID = 4;
	private static final int PLACES_FILTER = 5;
	private static final int FAVORITES = 6;
	private static final int FAVORITES_AND_CURRENT_LOCATION = 7;

	/**
	 * The '#' pattern matches only a numeric segment and '*' matches any single segment; an
	 * unmatched URI yields NO_MATCH, which falls to the default branch in most methods.
	 */
	protected static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		URI_MATCHER.addURI(AUTHORITY, "places", PLACES);
		URI_MATCHER.addURI(AUTHORITY, "places/#", PLACE_BY_ID);
		URI_MATCHER.addURI(AUTHORITY, "periods", PERIODS);
		URI_MATCHER.addURI(AUTHORITY, "periods/#", PERIOD_BY_ID);
		URI_MATCHER.addURI(AUTHORITY, "places/filter/*", PLACES_FILTER);
		URI_MATCHER.addURI(AUTHORITY, "favorites", FAVORITES);
		URI_MATCHER.addURI(AUTHORITY, "favorites_and_current_location", FAVORITES_AND_CURRENT_LOCATION);
	}

	public static final Uri URI_PLACES = Uri.parse("content://" + AUTHORITY + "/places");
	public static final Uri URI_PERIODS = Uri.parse("content://" + AUTHORITY + "/periods");
	public static final Uri URI_FAVORITES = Uri.parse("content://" + AUTHORITY + "/favorites");
	public static final Uri URI_FAVORITES_AND_CURRENT_LOCATION = Uri.parse("content://" + AUTHORITY + "/favorites_and_current_location");

	private DBHelper dbHelper;

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		SQLiteDatabase sqlDb = dbHelper.getWritableDatabase();

		int deleteCount;
		String table = null;
		// Only the two collection URIs pick a table here, so which rows are removed is decided
		// entirely by the caller's selection.
		switch (URI_MATCHER.match(uri)) {
		case PLACES:
			table = "WEATHER_LOCATION";
			break;
		case PERIODS:
			table = "period";
		}
		deleteCount = sqlDb.delete(table, selection, selectionArgs);

		// Notifying with the same URI that query registers on its cursors lets open cursors for
		// that URI reload.
		getContext().getContentResolver().notifyChange(uri, null);
		return deleteCount;
	}

	@Override
	public String getType(Uri uri) {
		String type;
		// Collection URIs get the dir prefix and single-row URIs the item prefix; the filter and
		// favorites URIs have no type here and throw.
		switch (URI_MATCHER.match(uri)) {
		case PLACES:
			type = TYPE_MULTIPLE_RECORD_PREFIX + ".places";
			break;
		case PLACE_BY_ID:
			type = TYPE_SINGLE_RECORD_PREFIX + ".place_id";
			break;
		case PERIODS:
			type = TYPE_MULTIPLE_RECORD_PREFIX + ".periods";
			break;
		case PERIOD_BY_ID:
			type = TYPE_SINGLE_RECORD_PREFIX + ".period";
			break;
		default:
			throw new IllegalArgumentException(UNSUPPORTED_URI + uri);
		}
		return type;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		SQLiteDatabase sqldb = dbHelper.getWritableDatabase();

		String baseContentUri = null;
		String tableName = null;
		switch (URI_MATCHER.match(uri)) {
		case PLACES:
			baseContentUri = URI_PLACES.toString();
			tableName = "WEATHER_LOCATION";
			break;
		case PERIODS:
			baseContentUri = URI_PERIODS.toString();
			tableName = "period";
			break;
		default:
			throw new IllegalArgumentException(UNSUPPORTED_URI + uri);
		}

		long id = sqldb.insert(tableName, null, values);

		getContext().getContentResolver().notifyChange(uri, null);
		return Uri.parse(baseContentUri + "/" + id);
	}

	@Override
	public boolean onCreate() {
		dbHelper = new DBHelper(getContext());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();

		String defaultSortOrder = null;
		switch (URI_MATCHER.match(uri)) {
		case PLACES:
			queryBuilder.setTables("WEATHER_LOCATION");
			break;
		case PLACE_BY_ID:
			queryBuilder.setTables("WEATHER_LOCATION");
			// For places/7 the path segments are [places, 7], so index 1 is the row id.
			String id = uri.getPathSegments().get(1);
			queryBuilder.appendWhere("_id=" + id);
			break;
		case PERIODS:
			queryBuilder.setTables("period");
			break;
		case PERIOD_BY_ID:
			queryBuilder.setTables("period");
			// Rows are matched on location_id, so periods/5 returns every period of location 5
			// rather than the period whose _id is 5.
			String locationId = uri.getPathSegments().get(1);
			queryBuilder.appendWhere("location_id=" + locationId);
			break;
		case PLACES_FILTER:
			queryBuilder.setTables("WEATHER_LOCATION");
			// For places/filter/Kra the segments are [places, filter, Kra];
			// appendWhereEscapeString quotes the text, giving city LIKE 'Kra%'.
			String filter = uri.getPathSegments().get(2);
			// The filter is escaped so it is matched as a city name prefix
			queryBuilder.appendWhere("city LIKE ");
			queryBuilder.appendWhereEscapeString(filter + "%");
			break;
		case FAVORITES:
			queryBuilder.setTables("WEATHER_LOCATION");
			queryBuilder.appendWhere(selectFavoritePlaces());
			// A caller order is refused because the rows must come back in the order the favorites
			// are stored in preferences.
			if (sortOrder != null) {
				throw new IllegalArgumentException(uri.toString() + " use internal sort order. sortOrder should be null");
			}
			defaultSortOrder = getFavoritesSortOrder();
			break;
		case FAVORITES_AND_CURRENT_LOCATION:
			queryBuilder.setTables("WEATHER_LOCATION");
			queryBuilder.appendWhere(selectFavoriteAndCurrentLocationPlaces());
			if (sortOrder != null) {
				throw new IllegalArgumentException(uri.toString() + " use internal sort order. sortOrder should be null");
			}
			defaultSortOrder = getFavoritesAndCurrentLocationSortOrder();
			break;
		default:
			throw new IllegalArgumentException(UNSUPPORTED_URI + uri);
		}

		// Favorites queries use their internal sort order
		String orderBy = sortOrder;
		// defaultSortOrder is set only by the favorites branches, so other URIs keep the caller's
		// order. It is null when there are no favorite ids, and the query then has no ORDER BY.
		if (defaultSortOrder != null) {
			orderBy = defaultSortOrder;
		}

		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor cursor = queryBuilder.query(db, projection, selection, selectionArgs, null, null, orderBy);

		cursor.setNotificationUri(getContext().getContentResolver(), uri);
		return cursor;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int rowsUpdated = 0;
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		String tableName = null;
		switch (URI_MATCHER.match(uri)) {
		case PLACE_BY_ID:
			tableName = "WEATHER_LOCATION";
			String id = uri.getPathSegments().get(1);
			// Updates go only through a single place URI, e.g. places/3 updates the row with
			// _id=3.
			rowsUpdated = db.update(tableName, values, "_id=" + id, null);
			break;
		default:
			throw new IllegalArgumentException(UNSUPPORTED_URI + uri);
		}

		return rowsUpdated;
	}

	@Override
	public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations) {
		ContentProviderResult[] result = new ContentProviderResult[operations.size()];
		int i = 0;

		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// All operations share one transaction, which is marked successful only after every
		// operation has applied, so the endTransaction in finally rolls back the whole batch if
		// any operation throws.
		db.beginTransaction();
		try {
			for (ContentProviderOperation operation : operations) {
				result[i++] = operation.apply(this, result, i);
			}
			db.setTransactionSuccessful();
			return result;
		} catch (OperationApplicationException e) {
			// The checked exception is wrapped because this override does not declare it.
			throw new RuntimeException(e);
		} finally {
			db.endTransaction();
		}
	}

	private String selectFavoritePlaces() {
		PogodaPreferences prefs = new PogodaPreferences(getContext());
		List<Long> ids = prefs.getFavoriteCities();
		return selectPlaces(ids);
	}

	private String selectPlaces(List<Long> ids) {
		// The ids [3, 8] give the clause _id IN (3,8).
		return String.format("%s IN (%s)", "_id", StringUtils.join(ids, ","));
	}

	/**
	 * Builds the same id list as selectFavoriteAndCurrentLocationPlaces, so the rows selected and
	 * their ordering agree. The last place goes in at index 0 so it sorts first.
	 */
	public String getFavoritesAndCurrentLocationSortOrder() {
		PogodaPreferences prefs = new PogodaPreferences(getContext());
		List<Long> ids = prefs.getFavoriteCities();
		Place liveLocation = prefs.getLastPlace();
		if (liveLocation != null) {
			ids.add(0, liveLocation.getId());
		}

		return getPlacesSortOrder(ids);
	}

	private String getFavoritesSortOrder() {
		PogodaPreferences prefs = new PogodaPreferences(getContext());
		List<Long> ids = prefs.getFavoriteCities();
		return getPlacesSortOrder(ids);
	}

	private CharSequence selectFavoriteAndCurrentLocationPlaces() {
		PogodaPreferences prefs = new PogodaPreferences(getContext());
		List<Long> ids = prefs.getFavoriteCities();
		Place liveLocation = prefs.getLastPlace();
		if (liveLocation != null) {
			ids.add(0, liveLocation.getId());
		}

		return selectPlaces(ids);
	}

	/**
	 * The ids [9, 3, 8] give CASE _id WHEN 9 THEN 0 WHEN 3 THEN 1 WHEN 8 THEN 2 END, so rows sort
	 * in list order. If the last place is also a favorite, SQL uses the first matching WHEN, so it
	 * still sorts at 0. An empty list returns null, meaning no ordering.
	 */
	private String getPlacesSortOrder(List<Long> ids) {
		String result;
		if (ids.size() == 0) {
			result = null;
		} else {
			StringBuilder builder = new StringBuilder();
			builder.append("CASE ");
			builder.append("_id");
			builder.append(" ");
			for (int i = 0; i < ids.size(); i++) {
				builder.append(String.format("WHEN %d THEN %d ", ids.get(i), i));
			}
			builder.append("END");
			result = builder.toString();
		}

		return result;
	}

}
