/*
 * Stores a search history of places in a local SQLite table, each row holding a name, a city and
 * latitude and longitude kept as text, keyed by an autoincrement id. The table is created when the
 * database is first opened. Each write method opens the writable database on its own call. select
 * returns an unfiltered cursor over every row, which the caller keeps and must close.
 */
package com.bridanor.app.activity.map;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SearchHistoryDb extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "CIRLE.db";

	/**
	 * Raising this value makes onUpgrade drop the table, so all stored history is lost.
	 */
	private static final int DATABASE_VERSION = 1;

	private static final String TABLE_NAME = "search_history_table";

	public static final String SEARCH_HISTORY_PKID = "search_history_pkid";

	public static final String SEARCH_HISTORY_NAME = "search_history_name";
	
	public static final String SEARCH_HISTORY_CITY = "search_history_city";
	
	public static final String SEARCH_HISTORY_LATITUDE = "search_history_latitude";
	
	public static final String SEARCH_HISTORY_LONGITUDE = "search_history_longitude";

	public SearchHistoryDb(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Columns are created in the order pkid, name, city, latitude, longitude, so a reader of
		// the cursor gets name at index 1 and longitude at index 4; coordinates are stored as
		// text, not as numbers.
		String sql = "CREATE TABLE " + TABLE_NAME + " (" + SEARCH_HISTORY_PKID
				+ " INTEGER primary key autoincrement, " + SEARCH_HISTORY_NAME
				+ " text, " + SEARCH_HISTORY_CITY + " text, " + SEARCH_HISTORY_LATITUDE + " text, "
				+ SEARCH_HISTORY_LONGITUDE +" text"
				+ ");";
		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Upgrading keeps no rows: the table is dropped and then rebuilt empty.
		String sql = "DROP TABLE IF EXISTS " + TABLE_NAME;
		db.execSQL(sql);
		onCreate(db);
	}

	public Cursor select() {
		SQLiteDatabase db = this.getReadableDatabase();
		// Null projection, selection and ordering return every column and every row in the order
		// SQLite yields them; the cursor is left open for the caller.
		Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null, null);
		return cursor;
	}
	
	

	public long insert(String addrname, String addrcity, String latitude, String longitude) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put(SEARCH_HISTORY_NAME, addrname);
		cv.put(SEARCH_HISTORY_CITY, addrcity);
		cv.put(SEARCH_HISTORY_LATITUDE, latitude);
		cv.put(SEARCH_HISTORY_LONGITUDE, longitude);
		// SQLiteDatabase.insert returns the new row id, or -1 when the row cannot be inserted.
		long row = db.insert(TABLE_NAME, null, cv);
		return row;
	}

	public void delete(int id) {
		SQLiteDatabase db = this.getWritableDatabase();
		String where = SEARCH_HISTORY_PKID + " = ?";
		String[] whereValue = { Integer.toString(id) };
		db.delete(TABLE_NAME, where, whereValue);
	}

	public void delete(String addressname) {
		SQLiteDatabase db = this.getWritableDatabase();
		// Matches by name rather than by id, so every row that shares this name is removed at
		// once.
		String where = SEARCH_HISTORY_NAME + " = ?";
		String[] values = { addressname };
		db.delete(TABLE_NAME, where, values);
	}
	
	public void clear(){
		SQLiteDatabase db = this.getWritableDatabase();
		// A null where clause deletes every row; the autoincrement counter is not reset, so later
		// ids keep growing.
		db.delete(TABLE_NAME, null, null);
	}

	public void update(int id, String addrname, String addrcity, String latitude, String longitude) {
		SQLiteDatabase db = this.getWritableDatabase();
		String where = SEARCH_HISTORY_PKID + " = ?";
		String[] whereValue = { Integer.toString(id) };
		ContentValues cv = new ContentValues();
		cv.put(SEARCH_HISTORY_NAME, addrname);
		cv.put(SEARCH_HISTORY_CITY, addrcity);
		cv.put(SEARCH_HISTORY_LATITUDE, latitude);
		cv.put(SEARCH_HISTORY_LONGITUDE, longitude);
		// Overwrites all four data columns of the row with this id; an id with no matching row
		// changes nothing.
		db.update(TABLE_NAME, cv, where, whereValue);
	}

}
