package com.garvevo.mobilesdk.analytics.persistence;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The SDK's SQLite database, holding the events waiting to be delivered.
 */
public final class AnalyticsPersistenceClient extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "garvevo_analytics.db";
	private static final int DB_VERSION = 1;

	private static AnalyticsEventDAO analyticsEventDAO;

	private AnalyticsPersistenceClient(Context context) {
		super(context, DATABASE_NAME, null, DB_VERSION);
	}

	/**
	 * Opens the persistence on the given context's database; called when the SDK's controller
	 * is created.
	 * 
	 * @param context
	 *            Context of the application.
	 */
	public static synchronized void init(Context context) {
		analyticsEventDAO = new AnalyticsEventDAO(new AnalyticsPersistenceClient(
				context.getApplicationContext()));
	}

	/**
	 * @return DAO of the stored events; null before {@link #init(Context)}.
	 */
	public static synchronized AnalyticsEventDAO getAnalyticsEventDAO() {
		return analyticsEventDAO;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(AnalyticsEventDAO.CREATE_TABLE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// first version of the database
	}
}
