/*
 * Keeps one SQLite row per app code, holding the name of the app description's JSON file, two
 * timestamps, a next version and a status. insert and update turn a model into column values
 * through getContentValues. find and all read rows back through getAppDescriptionExtended, which
 * rebuilds the description from its JSON file only while that file still exists in FileStorage,
 * and yields null otherwise. A schema version change drops the table and recreates it, so stored
 * rows do not survive an upgrade.
 */
package com.dravodex.pelbenor.lib.core.storagemanager.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dravodex.pelbenor.lib.core.model.AppDescription;
import com.dravodex.pelbenor.lib.core.model.AppDescriptionExtended;

import java.util.ArrayList;
import java.util.Date;

public class AppDescriptionExtendedDbHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "AppDescriptionExtended";
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade, which discards every stored row.
	 */
	private static final int DATABASE_VERSION = 2;
	
	private static final String TABLE_NAME = "app_descriptions";
	private static final String COL_CODE = "code";
	private static final String COL_APP_DESCRIPTION = "app_description";
	private static final String COL_LAST_UPDATED_AT = "last_updated";
	private static final String COL_NEXT_VERSION = "next_version";
	private static final String COL_STATUS = "status";
	private static final String COL_STATUS_UPDATED_AT = "status_updated_at";
	
	public AppDescriptionExtendedDbHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// code is INTEGER PRIMARY KEY, so it is unique; insert replaces a row with an existing code.
		// Both dates are stored as epoch milliseconds.
		db.execSQL("CREATE TABLE " + TABLE_NAME + " (" +
				COL_CODE + " INTEGER PRIMARY KEY , " +
				COL_APP_DESCRIPTION + " TEXT, " +
				COL_LAST_UPDATED_AT + " INTEGER, " +
				COL_NEXT_VERSION + " INTEGER, " +
				COL_STATUS + " TEXT, " +
				COL_STATUS_UPDATED_AT + " INTEGER " +
			")");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// oldVersion is ignored and no rows are migrated, so the recreated table starts empty and
		// JSON files named by the old rows are no longer referenced by any row.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		onCreate(db);
	}

	public void insert(AppDescriptionExtended appDescriptionExtended) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues cv = getContentValues(appDescriptionExtended);
		// A row left for the same code (its JSON file gone, or another thread's insert) is replaced.
		db.insertWithOnConflict(TABLE_NAME, null, cv, SQLiteDatabase.CONFLICT_REPLACE);
	}
	
	/**
	 * Matches only on code, so if no row has this code nothing is written and nothing reports it,
	 * since the affected row count is not returned.
	 */
	public void update(AppDescriptionExtended appDescriptionExtended) {
		SQLiteDatabase db = getWritableDatabase();
		
		ContentValues cv = getContentValues(appDescriptionExtended);
		db.update(TABLE_NAME, cv, COL_CODE + " = ?", new String[] { String.valueOf(appDescriptionExtended.getAppCode()) });
	}
	
	/**
	 * Stores only the JSON file name, not the description itself, and saves both dates as epoch
	 * milliseconds. getAppDescription, getLastUpdatedAt and getStatusUpdatedAt must all be
	 * non-null, or this throws NullPointerException.
	 */
	private ContentValues getContentValues(AppDescriptionExtended appDescriptionExtended) {
		ContentValues cv = new ContentValues();
		
		cv.put(COL_CODE, appDescriptionExtended.getAppCode());
		cv.put(COL_APP_DESCRIPTION, appDescriptionExtended.getAppDescription().getJsonFileName());
		cv.put(COL_LAST_UPDATED_AT, appDescriptionExtended.getLastUpdatedAt().getTime());
		cv.put(COL_NEXT_VERSION, appDescriptionExtended.getNextVersion());
		cv.put(COL_STATUS, appDescriptionExtended.getStatus());
		cv.put(COL_STATUS_UPDATED_AT, appDescriptionExtended.getStatusUpdatedAt().getTime());
		
		return cv;
	}
	
	/**
	 * The cursor must already sit on a row that includes all six columns. A null file name, or a
	 * file that FileStorage no longer finds, makes the row count as unusable, and null is returned
	 * in place of a model.
	 */
	private AppDescriptionExtended getAppDescriptionExtended(Cursor cursor) {
		AppDescriptionExtended appDescriptionExtended;
		
		String jsonFileName = cursor.getString(cursor.getColumnIndex(COL_APP_DESCRIPTION));
		
		if (jsonFileName != null && FileStorage.exists(jsonFileName)) {
			appDescriptionExtended = new AppDescriptionExtended(
					cursor.getInt(cursor.getColumnIndex(COL_CODE)),
					AppDescription.safeParse(jsonFileName),
					new Date(cursor.getLong(cursor.getColumnIndex(COL_LAST_UPDATED_AT))),
					cursor.getInt(cursor.getColumnIndex(COL_NEXT_VERSION)),
					cursor.getString(cursor.getColumnIndex(COL_STATUS)),
					new Date(cursor.getLong(cursor.getColumnIndex(COL_STATUS_UPDATED_AT)))
			);
		} else {
			appDescriptionExtended = null;
		}
		
		return appDescriptionExtended;
	}
	
	/**
	 * Returns null both when no row has the code and when the row's JSON file is missing. The
	 * limit of "1" adds nothing beyond the primary key, which already allows at most one match.
	 */
	public AppDescriptionExtended find(int appCode) {
		AppDescriptionExtended appDescriptionExtended = null;
		
		SQLiteDatabase db = this.getReadableDatabase();
		
		Cursor cursor = db.query(
				TABLE_NAME, 
				new String [] {
					COL_CODE,
					COL_APP_DESCRIPTION,
					COL_LAST_UPDATED_AT,
					COL_NEXT_VERSION,
					COL_STATUS,
					COL_STATUS_UPDATED_AT
				}, 
				COL_CODE + " = ?", 
				new String[] { 
					String.valueOf(appCode) 
				}, 
				null, null, null, 
				"1");
		
		if (cursor.moveToFirst()) {
			appDescriptionExtended = getAppDescriptionExtended(cursor);
		}
		
		cursor.close();
		
		return appDescriptionExtended;
	}

	/**
	 * Builds SQLite's "offset, count" LIMIT form; for example offset 20 and limit 10 give "20,
	 * 10", which returns the 21st to 30th rows in ascending code order.
	 */
	public ArrayList<AppDescriptionExtended> all(int offset, int limit) {
		ArrayList<AppDescriptionExtended> appDescriptionExtendedList = new ArrayList<AppDescriptionExtended>();
		
		SQLiteDatabase db = this.getReadableDatabase();
		
		Cursor cursor = db.query(TABLE_NAME, 
				new String [] {
					COL_CODE,
					COL_APP_DESCRIPTION,
					COL_LAST_UPDATED_AT,
					COL_NEXT_VERSION,
					COL_STATUS,
					COL_STATUS_UPDATED_AT
				}, 
				null, 
				null, null, null, 
				COL_CODE + " ASC", Integer.toString(offset) + ", " + Integer.toString(limit));
		
		while (cursor.moveToNext()) {
			AppDescriptionExtended appDescriptionExtended = getAppDescriptionExtended(cursor);
			
			// A row whose JSON file is gone adds null, so the list can hold nulls and its size
			// counts rows read, not usable entries.
			appDescriptionExtendedList.add(appDescriptionExtended);
		}
		
		cursor.close();
		
		return appDescriptionExtendedList;
	}
}
