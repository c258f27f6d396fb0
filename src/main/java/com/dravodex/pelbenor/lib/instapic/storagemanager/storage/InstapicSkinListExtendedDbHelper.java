/*
 * Persists skin lists and their skins in a local SQLite database with two tables: one row per list
 * keyed by an integer module id, and one row per skin keyed by its string id. Each skin row points
 * at its list through list_id and stores its position and its full JSON. List rows map to and from
 * the list model through a pair of private converters, and skin rows through another pair. Skins
 * are rebuilt from the stored JSON alone. All public methods open the database through the
 * inherited helper, so tables are created on first access.
 */
package com.dravodex.pelbenor.lib.instapic.storagemanager.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import com.dravodex.pelbenor.lib.instapic.model.InstapicSkin;
import com.dravodex.pelbenor.lib.instapic.model.InstapicSkinListExtended;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class InstapicSkinListExtendedDbHelper extends SQLiteOpenHelper {
	
	/**
	 * Raising this number makes the framework call onUpgrade on existing installs, which discards
	 * all stored rows.
	 */
	private static final int DATABASE_VERSION = 1;
	private static final String DATABASE_NAME = "InstapicListExtended";
	private static final String LISTS_TABLE_NAME = "lists";
	/**
	 * Primary key of the lists table, so each module id has at most one list row; the same value
	 * is written into the skins table's list_id column.
	 */
	private static final String LIST_COL_APP_MODULE_ID = "app_module_id";
	private static final String LIST_COL_CURRENT_DATA_VERSION = "current_data_version";
	private static final String LIST_COL_LAST_UPDATED_AT_TIMESTAMP = "last_updated_at_timestamp";
	private static final String LIST_COL_DOWNLOAD_TYPE = "download_type";
	private static final String LIST_COL_LAST_UPDATED_AT = "last_updated_at";
	private static final String LIST_COL_NEXT_DATA_VERSION = "next_data_version";
	private static final String LIST_COL_STATUS = "status";
	private static final String LIST_COL_STATUS_UPDATED_AT = "status_updated_at";
	
	private static final String INSTAPIC_SKINS_TABLE_NAME = "instapic_skins";
	/**
	 * A skin id is unique across the whole skins table, not per list, so one skin id can belong to
	 * only one list at a time.
	 */
	private static final String INSTAPIC_SKINS_COL_ID = "id";
	private static final String INSTAPIC_SKINS_COL_LIST_ID = "list_id";
	private static final String INSTAPIC_SKINS_COL_POSITION = "position";
	private static final String INSTAPIC_SKINS_COL_INSTAPIC_SKIN_JSON = "instapic_skin_json";
	
    public InstapicSkinListExtendedDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs once, when the database file is first created; the two tables have no declared
        // foreign key between them, and deleting a list row leaves its skins in place.
        db.execSQL("CREATE TABLE " + LISTS_TABLE_NAME
        		+ " (" + LIST_COL_APP_MODULE_ID + " INTEGER PRIMARY KEY"
        		+ ", " + LIST_COL_CURRENT_DATA_VERSION + " INTEGER"
        		+ ", " + LIST_COL_LAST_UPDATED_AT_TIMESTAMP + " TEXT"
        		+ ", " + LIST_COL_DOWNLOAD_TYPE + " TEXT"
        		+ ", " + LIST_COL_LAST_UPDATED_AT + " INTEGER"
        		+ ", " + LIST_COL_NEXT_DATA_VERSION + " INTEGER"
        		+ ", " + LIST_COL_STATUS + " TEXT"
        		+ ", " + LIST_COL_STATUS_UPDATED_AT + " INTEGER"
        		+ " )"
        );
        
        db.execSQL("CREATE TABLE " + INSTAPIC_SKINS_TABLE_NAME
        		+ " (" + INSTAPIC_SKINS_COL_ID + " TEXT PRIMARY KEY"
        		+ ", " + INSTAPIC_SKINS_COL_LIST_ID + " INTEGER"
        		+ ", " + INSTAPIC_SKINS_COL_POSITION + " INTEGER"
        		+ ", " + INSTAPIC_SKINS_COL_INSTAPIC_SKIN_JSON + " TEXT"
        		+ " )"
        );
    }

    /**
     * Drops and recreates both tables rather than migrating, so every cached list and skin is lost
     * on a version change.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + LISTS_TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + INSTAPIC_SKINS_TABLE_NAME);
        onCreate(db);
    }
    
    /**
     * Plain insert; callers must first check that no row with this module id exists, because the
     * primary key rejects a second one.
     */
    public void insertList(InstapicSkinListExtended instapicListExtended) {
    	SQLiteDatabase db = getWritableDatabase();
    	ContentValues cv = this.getListContentValues(instapicListExtended);
    	db.insert(LISTS_TABLE_NAME, null, cv);
    }
    
    /**
     * Matches on module id and rewrites every column; if no row matches, nothing is written.
     */
    public void updateList(InstapicSkinListExtended instapicListExtended) {
    	SQLiteDatabase db = getWritableDatabase();
    	ContentValues cv = this.getListContentValues(instapicListExtended);
    	db.update(LISTS_TABLE_NAME, cv, LIST_COL_APP_MODULE_ID + " = ?", new String[] { Integer.toString(instapicListExtended.getAppModuleId()) });
    }
    
    /**
     * Returns null when no list row exists for the module id; otherwise the row is converted by
     * getInstapicListExtended.
     */
    public InstapicSkinListExtended findList(int appModuleId) {
    	InstapicSkinListExtended instapicListExtended;
    	SQLiteDatabase db = getReadableDatabase();
    	
    	Cursor cursor = db.query(LISTS_TABLE_NAME
    			, new String[] { LIST_COL_APP_MODULE_ID, LIST_COL_CURRENT_DATA_VERSION, LIST_COL_LAST_UPDATED_AT_TIMESTAMP, LIST_COL_DOWNLOAD_TYPE, LIST_COL_LAST_UPDATED_AT, LIST_COL_NEXT_DATA_VERSION, LIST_COL_STATUS, LIST_COL_STATUS_UPDATED_AT }
    			, LIST_COL_APP_MODULE_ID + " = ?"
    			, new String[] { Integer.toString(appModuleId) }
    			, null
    			, null
    			, null
    			, "1"
    	);
    	if(!cursor.moveToFirst()) {
    		instapicListExtended = null;
    	} else {
    		instapicListExtended = this.getInstapicListExtended(cursor);
    	}
    	cursor.close();
    	return instapicListExtended;
    }
    
    /**
     * Both date getters must return non-null values, since getTime() is called on them directly.
     */
    private ContentValues getListContentValues(InstapicSkinListExtended instapicListExtended) {
    	ContentValues cv = new ContentValues();
    	cv.put(LIST_COL_APP_MODULE_ID, instapicListExtended.getAppModuleId());
		cv.put(LIST_COL_CURRENT_DATA_VERSION, instapicListExtended.getCurrentDataVersion());
		cv.put(LIST_COL_LAST_UPDATED_AT_TIMESTAMP, instapicListExtended.getLastUpdatedAtTimestamp());
		cv.put(LIST_COL_DOWNLOAD_TYPE, instapicListExtended.getDownloadType());
		// Dates are stored as epoch milliseconds in INTEGER columns and read back with new
		// Date(long) in getInstapicListExtended.
		cv.put(LIST_COL_LAST_UPDATED_AT, instapicListExtended.getLastUpdatedAt().getTime());
		cv.put(LIST_COL_NEXT_DATA_VERSION, instapicListExtended.getNextDataVersion());
		cv.put(LIST_COL_STATUS, instapicListExtended.getStatus());
		cv.put(LIST_COL_STATUS_UPDATED_AT, instapicListExtended.getStatusUpdatedAt().getTime());
    	return cv;
    }
    
    /**
     * Expects the cursor to be positioned on a row that includes all eight list columns; the
     * argument order must match the model constructor.
     */
    private InstapicSkinListExtended getInstapicListExtended(Cursor cursor) {
    	return new InstapicSkinListExtended(
    			cursor.getInt(cursor.getColumnIndex(LIST_COL_APP_MODULE_ID))
	    		, cursor.getInt(cursor.getColumnIndex(LIST_COL_CURRENT_DATA_VERSION))
				, cursor.getString(cursor.getColumnIndex(LIST_COL_LAST_UPDATED_AT_TIMESTAMP))
				, cursor.getString(cursor.getColumnIndex(LIST_COL_DOWNLOAD_TYPE))
				, new Date(cursor.getLong(cursor.getColumnIndex(LIST_COL_LAST_UPDATED_AT)))
				, cursor.getInt(cursor.getColumnIndex(LIST_COL_NEXT_DATA_VERSION))
				, cursor.getString(cursor.getColumnIndex(LIST_COL_STATUS))
				, new Date(cursor.getLong(cursor.getColumnIndex(LIST_COL_STATUS_UPDATED_AT)))
			);
    }
	
    /**
     * Plain insert; the id primary key makes a second insert with the same skin id fail, which is
     * why callers check with findInstapicSkin first.
     */
    public void insertInstapicSkin(int appModuleId, InstapicSkin instapicSkin) {
    	SQLiteDatabase db = getWritableDatabase();
    	ContentValues cv = this.getInstapicSkinContentValues(appModuleId, instapicSkin);
    	db.insert(INSTAPIC_SKINS_TABLE_NAME, null, cv);
    }
    
    /**
     * Matches by skin id only and writes the given module id into list_id, so updating with a
     * different module id moves the skin to that list.
     */
    public void updateInstapicSkin(int appModuleId, InstapicSkin instapicSkin) {
    	SQLiteDatabase db = getWritableDatabase();
    	ContentValues cv = this.getInstapicSkinContentValues(appModuleId, instapicSkin);
    	db.update(INSTAPIC_SKINS_TABLE_NAME, cv, INSTAPIC_SKINS_COL_ID + " = ?", new String[] { instapicSkin.getId() });
    }
    
    /**
     * Returns an empty list, never null, when nothing matches; skins come back in descending
     * position order, so the highest position comes first.
     */
    public List<InstapicSkin> getInstapicSkins(int appModuleId, int offset, int limit) {
    	SQLiteDatabase db = getReadableDatabase();
    	Cursor cursor = db.query(INSTAPIC_SKINS_TABLE_NAME
    			, new String[] { INSTAPIC_SKINS_COL_ID, INSTAPIC_SKINS_COL_LIST_ID, INSTAPIC_SKINS_COL_POSITION, INSTAPIC_SKINS_COL_INSTAPIC_SKIN_JSON }
    			, INSTAPIC_SKINS_COL_LIST_ID + " = ?"
    			, new String[] { Integer.toString(appModuleId) }
    			, null
    			, null
    			, INSTAPIC_SKINS_COL_POSITION + " DESC"
    			, Integer.toString(offset) + ", " + Integer.toString(limit)
    	);
    	List<InstapicSkin> instapicSkinList = new ArrayList<InstapicSkin>();
    	while(cursor.moveToNext()) {
    		InstapicSkin instapicSkin = this.getInstapicSkin(cursor);
    		instapicSkinList.add(instapicSkin);
    	}
    	cursor.close();
    	return instapicSkinList;
    }
    
    /**
     * Looks the skin up by id in every list; returns null when absent.
     */
    public InstapicSkin findInstapicSkin(String instapicSkinId) {
    	InstapicSkin instapicSkin;
    	SQLiteDatabase db = getReadableDatabase();
    	Cursor cursor = db.query(INSTAPIC_SKINS_TABLE_NAME
    			, new String[] { INSTAPIC_SKINS_COL_ID, INSTAPIC_SKINS_COL_LIST_ID, INSTAPIC_SKINS_COL_POSITION, INSTAPIC_SKINS_COL_INSTAPIC_SKIN_JSON }
    			, INSTAPIC_SKINS_COL_ID + " = ?"
    			, new String[] { instapicSkinId }
    			, null
    			, null
    			, null
    			, "1"
    	);
    	if(!cursor.moveToFirst()) {
    		instapicSkin = null;
    	} else {
    		instapicSkin = this.getInstapicSkin(cursor);
    	}
    	cursor.close();
    	return instapicSkin;
    }
    
    public void removeInstapicSkin(String instapicSkinId) {
    	SQLiteDatabase db = getWritableDatabase();
    	db.delete(INSTAPIC_SKINS_TABLE_NAME, INSTAPIC_SKINS_COL_ID + " = ?", new String[] { instapicSkinId });
    }
    
    /**
     * Deletes only skin rows; the list row for this module id is kept.
     */
    public void removeAllInstapicSkinsFromList(int appModuleId) {
    	SQLiteDatabase db = getWritableDatabase();
    	db.delete(INSTAPIC_SKINS_TABLE_NAME, INSTAPIC_SKINS_COL_LIST_ID + " = ?", new String[] { Integer.toString(appModuleId) });
    }
    
    /**
     * Counts the skins whose list_id equals the module id, using a compiled single-value statement
     * instead of a cursor.
     */
    public int getInstapicSkinsCount(int appModuleId) {
    	SQLiteDatabase db = getReadableDatabase();
    	SQLiteStatement ss = db.compileStatement("select count(*) from " + INSTAPIC_SKINS_TABLE_NAME + " where " + INSTAPIC_SKINS_COL_LIST_ID + " = " + appModuleId);
        // count(*) comes back as a long and is narrowed to int.
        int instapicSkinsCount = (int)ss.simpleQueryForLong();
        ss.close();
        return instapicSkinsCount;
    }
    
    /**
     * Returns the first row found with this list and position, or null; nothing in the schema
     * prevents two skins sharing a position.
     */
    public InstapicSkin findInstapicSkinByPosition(int appModuleId, int position) {
    	InstapicSkin instapicSkin;
    	SQLiteDatabase db = getReadableDatabase();
    	Cursor cursor = db.query(INSTAPIC_SKINS_TABLE_NAME
    			, new String[] { INSTAPIC_SKINS_COL_ID, INSTAPIC_SKINS_COL_LIST_ID, INSTAPIC_SKINS_COL_POSITION, INSTAPIC_SKINS_COL_INSTAPIC_SKIN_JSON }
    			, INSTAPIC_SKINS_COL_LIST_ID + " = ? AND " + INSTAPIC_SKINS_COL_POSITION + " = ?"
    			, new String[] { Integer.toString(appModuleId), Integer.toString(position) }
    			, null
    			, null
    			, null
    			, "1"
    	);
    	if(!cursor.moveToFirst()) {
    		instapicSkin = null;
    	} else {
    		instapicSkin = this.getInstapicSkin(cursor);
    	}
    	cursor.close();
    	return instapicSkin;
    }
    
    /**
     * The module id argument, not anything on the skin, decides which list the row belongs to.
     */
    private ContentValues getInstapicSkinContentValues(int appModuleId, InstapicSkin instapicSkin) {
    	ContentValues cv = new ContentValues();
    	cv.put(INSTAPIC_SKINS_COL_ID, instapicSkin.getId());
    	cv.put(INSTAPIC_SKINS_COL_LIST_ID, appModuleId);
    	cv.put(INSTAPIC_SKINS_COL_POSITION, instapicSkin.getPosition());
		cv.put(INSTAPIC_SKINS_COL_INSTAPIC_SKIN_JSON, instapicSkin.getInstapicSkinJsonString());
    	return cv;
    }
    
    /**
     * Only the JSON column is read; id, list id and position are rebuilt by InstapicSkin.safeParse
     * from the stored JSON.
     */
    private InstapicSkin getInstapicSkin(Cursor cursor) {
    	return InstapicSkin.safeParse(cursor.getString(cursor.getColumnIndex(INSTAPIC_SKINS_COL_INSTAPIC_SKIN_JSON)));
    }
}
