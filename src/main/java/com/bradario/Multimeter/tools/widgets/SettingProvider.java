/*
 * Content provider that keeps the multimeter settings in one SQLite table. The nested helper
 * creates the table, and on a version change drops and recreates it and sets a flag that onCreate
 * reads to reseed a default row. onCreate also seeds a row when the database file did not exist
 * before opening. Insert fills missing columns with defaults and returns a row URI; update and
 * delete act on the row whose id is the URI's last path segment.
 */
package com.bradario.Multimeter.tools.widgets;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.util.Log;

import java.io.File;

public class SettingProvider extends ContentProvider {

	protected String TAG = "MultimeterSetttingProvider";
	protected static final boolean Debug = false;
	/**
	 * Insert appends the new row id to this as the last path segment, which update and delete
	 * later read back as the id.
	 */
	public static final Uri CONTENT_URI = Uri.parse("content://com.bradario.Multimeter.provider");
	private static final String DB_NAME = "MultimeterSetting.db";
	/**
	 * Raising this makes onUpgrade drop the table, so stored settings are replaced by a default
	 * row.
	 */
	private static final int DB_VERSION = 2;
	private static final String MULTIMETER_SETTING_DB_TABLE = "multimeter_setting";

	private DBOpenHelper mDbOpenHelper;
	private Context mContext;
	/**
	 * Set by onUpgrade while getWritableDatabase runs in onCreate, then cleared there, so the
	 * reseed happens once per upgrade.
	 */
	private boolean onUpdateDatabase = false;

	@Override
	public String getType(Uri uri) {
		return "vnd.android.cursor.item/multimeter_configuration";
	}

	@Override
	public boolean onCreate() {
		MSG_DEBUG("1.onCreate");
		mContext = this.getContext();
		mDbOpenHelper = new DBOpenHelper(mContext, DB_NAME, null, SettingProvider.DB_VERSION);
		// Looked up before the database is opened, since opening creates the file.
		File databasePath = mContext.getDatabasePath(DB_NAME);
		boolean check_file_exist = databasePath.exists();
		// Opening runs the helper's onCreate or onUpgrade as needed, which is what sets
		// onUpdateDatabase before the check below.
		SQLiteDatabase db = mDbOpenHelper.getWritableDatabase();

		// After an upgrade the table is empty, so a default row is written with a record number of
		// 30; the file already existed, so the second seed is skipped.
		if (onUpdateDatabase == true) {
			MSG_DEBUG("2.onUpdateDatabase ");
			onUpdateDatabase = false;

			if (!initMultimeterSettingDatabase(db, true)) {
				return false;
			}
		}

		// A database created just now gets its default row.
		if (!check_file_exist) {
			MSG_DEBUG("4. MultimeterSetting.db is not exists,now initDatabase");
			if (!initMultimeterSettingDatabase(db, false)) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Deletes every row, then inserts one default row; returns false only when db is null.
	 * first_boot picks the record number: 30 when true, 60 when false.
	 */
	private boolean initMultimeterSettingDatabase(SQLiteDatabase db, boolean first_boot) {
		if (db == null) {
			return false;
		} else {
			//delete original data
			db.delete(MULTIMETER_SETTING_DB_TABLE, null, null);
		}

		ContentValues initialValues = new ContentValues();
		initialValues.put(CStringPool.KEY_HI_LIMIT, "22000");
		initialValues.put(CStringPool.KEY_LOW_LIMIT, "-22000");
		initialValues.put(CStringPool.KEY_SAMPLING_INTERVAL, "500");
		// Limits and interval go in as text to match the text columns of DB_CREATE.
		initialValues.put(CStringPool.KEY_FILL_MODE, false);
		initialValues.put(CStringPool.KEY_REC_ON, false);
		initialValues.put(CStringPool.KEY_REC_NUM, first_boot ? "30" : "60");
		db.insert(MULTIMETER_SETTING_DB_TABLE, null, initialValues);

		MSG_DEBUG("3. initMultimeterSettingDatabase");

		return true;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		MSG_DEBUG("delete, uri = " + uri);
		SQLiteDatabase db = mDbOpenHelper.getWritableDatabase();
		// Selection and its arguments are not used; only the id from the URI decides the row.
		int rows = db.delete(MULTIMETER_SETTING_DB_TABLE, CStringPool.KEY_ID + "=?",
				new String[] { uri.getLastPathSegment() });
		// Observers are notified even when no row was removed.
		getContext().getContentResolver().notifyChange(uri, null);
		return rows;
	}

	@Override
	public Uri insert(Uri uri, ContentValues initialValues) {
		MSG_DEBUG("insert, uri = " + uri);
		SQLiteDatabase db = mDbOpenHelper.getWritableDatabase();

		ContentValues values;
		if (initialValues != null) {
			// Copied so the defaults below leave the caller's values unchanged.
			values = new ContentValues(initialValues);
		} else {
			values = new ContentValues();
		}

		// fill in defaults for any missing columns
		if (!values.containsKey(CStringPool.KEY_HI_LIMIT)) {
			values.put(CStringPool.KEY_HI_LIMIT, "22000");
		}
		if (!values.containsKey(CStringPool.KEY_LOW_LIMIT)) {
			values.put(CStringPool.KEY_LOW_LIMIT, "-22000");
		}
		// These defaults differ from the seeded row: interval 10 and record number 500 here,
		// against 500 and 30 or 60 in initMultimeterSettingDatabase.
		if (!values.containsKey(CStringPool.KEY_SAMPLING_INTERVAL)) {
			values.put(CStringPool.KEY_SAMPLING_INTERVAL, "10");
		}
		if (!values.containsKey(CStringPool.KEY_FILL_MODE)) {
			values.put(CStringPool.KEY_FILL_MODE, false);
		}
		if (!values.containsKey(CStringPool.KEY_REC_ON)) {
			values.put(CStringPool.KEY_REC_ON, false);
		}
		if (!values.containsKey(CStringPool.KEY_REC_NUM)) {
			values.put(CStringPool.KEY_REC_NUM, "500");
		}

		long rowId = db.insert(MULTIMETER_SETTING_DB_TABLE, null, values);
		// SQLite row ids start at 1 and insert returns -1 on failure, so a positive id means the
		// row was written.
		if (rowId > 0) {
			Uri rowUri = ContentUris.withAppendedId(CONTENT_URI, rowId);
			getContext().getContentResolver().notifyChange(rowUri, null);
			return rowUri;
		}

		throw new SQLException("Failed to insert row into " + uri);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		MSG_DEBUG("query, uri = " + uri);
		SQLiteDatabase db = mDbOpenHelper.getReadableDatabase();
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		// The URI path is not used here; all filtering comes from selection, so a row URI with no
		// selection returns every row.
		qb.setTables(MULTIMETER_SETTING_DB_TABLE);

		Cursor cursor = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);
		// Make sure that potential listeners are getting notified
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
		return cursor;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] whereArgs) {
		MSG_DEBUG("update, uri = " + uri);

		SQLiteDatabase db = mDbOpenHelper.getWritableDatabase();
		// Only columns present in values change; for example values holding just hi_limit leave
		// the other columns as stored.
		int rows = db.update(MULTIMETER_SETTING_DB_TABLE, values, CStringPool.KEY_ID + "=?", new String[] { uri
				.getLastPathSegment() });

		if (rows > 0) {
			getContext().getContentResolver().notifyChange(uri, null);
		}

		return rows;
	}

	private class DBOpenHelper extends SQLiteOpenHelper {

		/**
		 * Limits and interval are text not null, which the defaults filled in by insert satisfy;
		 * the record columns may be null.
		 */
		private final static String DB_CREATE = "create table " + MULTIMETER_SETTING_DB_TABLE + " ("
				+ CStringPool.KEY_ID + " integer primary key autoincrement, " + CStringPool.KEY_HI_LIMIT
				+ " text not null, " + CStringPool.KEY_LOW_LIMIT + " text not null, "
				+ CStringPool.KEY_SAMPLING_INTERVAL + " text not null, " + CStringPool.KEY_FILL_MODE + " boolean, "
				+ CStringPool.KEY_REC_NUM + " text, " + CStringPool.KEY_REC_ON + " boolean); ";

		public DBOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(DB_CREATE);
			MSG_DEBUG("SQLiteOpenHelper onCreate # execSQL() to create table ");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

			String dropTableCmd = "DROP TABLE IF EXISTS " + MULTIMETER_SETTING_DB_TABLE;
			db.execSQL(dropTableCmd);
			MSG_DEBUG(DB_NAME + " onUpgrade# DROP TABLE IF EXISTS");
			// CREAT new table
			db.execSQL(SettingProvider.DBOpenHelper.DB_CREATE);
			// This helper runs inside getWritableDatabase in the provider's onCreate, which checks
			// the flag right after opening.
			onUpdateDatabase = true;

		}
	}

	/**
	 * Debug is a constant false, so these calls write nothing.
	 */
	private void MSG_DEBUG(String s) {
		if (Debug) {
			Log.d(TAG, "[ Multimeter ][ " + TAG + " ] :: " + s);
		}
	}

	private void MSG_ERROR(String s) {
		Log.e(TAG, "[ Multimeter ][ " + TAG + " ] :: Error :: " + s);
	}

}
