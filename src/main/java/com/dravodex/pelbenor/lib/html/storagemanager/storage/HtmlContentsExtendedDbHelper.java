/*
 * Persists one row per app module id in SQLite table html_contents and maps rows to and from
 * HtmlContentsExtended. Both insert and update build the same ContentValues, so every column is
 * rewritten each time. Dates are stored as epoch milliseconds in INTEGER columns and rebuilt as
 * Date on read. find returns null when the module has no row.
 */
package com.dravodex.pelbenor.lib.html.storagemanager.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dravodex.pelbenor.lib.html.model.HtmlContents;
import com.dravodex.pelbenor.lib.html.model.HtmlContentsExtended;

import java.util.Date;

public class HtmlContentsExtendedDbHelper extends SQLiteOpenHelper {
	
    private static final String  DATABASE_NAME      = "HtmlContentsExtended";
    /**
     * Raising this number makes onUpgrade drop and recreate the table, which discards all stored
     * contents.
     */
    private static final int     DATABASE_VERSION   = 1;

    private static final String  TABLE_NAME             			= "html_contents";
    private static final String  COL_APP_MODULE_ID      			= "app_module_id";
    private static final String  COL_CURRENT_DATA_VERSION      	= "current_data_version";
    private static final String  COL_CONTENTS 				    	= "contents";
    private static final String  COL_LAST_UPDATED_AT        		= "last_updated";
    private static final String  COL_NEXT_DATA_VERSION      	  	= "next_data_version";
    private static final String  COL_STATUS    			    		= "status";
    private static final String  COL_STATUS_UPDATED_AT      		= "status_updated_at";

    
    public HtmlContentsExtendedDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }


    @Override
    public void onCreate(SQLiteDatabase db) {

        // app_module_id is the INTEGER PRIMARY KEY, so each module has at most one row. The two
        // timestamp columns hold milliseconds from Date.getTime().
        String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " (" +
                COL_APP_MODULE_ID 			+ " INTEGER PRIMARY KEY, " +
                COL_CURRENT_DATA_VERSION    + " INTEGER, " +
                COL_CONTENTS 		 		+ " TEXT, " +
                COL_LAST_UPDATED_AT      	+ " INTEGER, " +
                COL_NEXT_DATA_VERSION 		+ " INTEGER, " +
                COL_STATUS    				+ " TEXT, " +
                COL_STATUS_UPDATED_AT       + " INTEGER "+
        ")";
        
        db.execSQL(CREATE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);

    }

    /**
     * Inserting an id that already has a row conflicts with the primary key.
     * HtmlContentsExtendedStorage.putContents calls find first to choose between insert and
     * update.
     */
    public void insertContents(HtmlContentsExtended htmlContentsExtended) {
        SQLiteDatabase db = this.getWritableDatabase();
        
        ContentValues cv = getContentValues(htmlContentsExtended);
        // The row id or -1 returned by insert is ignored, so a failed insert goes unreported.
        db.insert(TABLE_NAME, null, cv);
    }

    public void updateContents(HtmlContentsExtended htmlContentsExtended) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues cv = getContentValues(htmlContentsExtended);
        // The update matches on app module id. If no row exists, nothing is written and nothing is
        // reported.
        db.update(TABLE_NAME, cv, COL_APP_MODULE_ID +" = ?", new String[] {String.valueOf(htmlContentsExtended.getAppModuleId())});
    }

    public HtmlContentsExtended find(int appModuleId) {
        SQLiteDatabase db = this.getReadableDatabase();
        HtmlContentsExtended htmlContentsExtended = null;

        // The limit "1" is redundant with the primary key but stops the scan at the first match.
        // The projection lists every column that getHtmlContentsExtended reads by name.
        Cursor cursor = db.query(TABLE_NAME,
                new String[]{COL_APP_MODULE_ID, COL_CURRENT_DATA_VERSION, COL_CONTENTS, COL_LAST_UPDATED_AT, COL_NEXT_DATA_VERSION, COL_STATUS, COL_STATUS_UPDATED_AT},
                COL_APP_MODULE_ID + " = ?",
                new String[] {String.valueOf(appModuleId)},
                null, null, null, "1");

        if(!cursor.moveToFirst()) {
            //NO RESULTS
        } else {
            htmlContentsExtended = getHtmlContentsExtended(cursor);
        }

        cursor.close();
        return htmlContentsExtended;
    }


    /**
     * getHtmlContents(), getLastUpdatedAt() and getStatusUpdatedAt() must all be non-null, or this
     * throws NullPointerException. Example: a lastUpdatedAt of Date(1000) is stored as 1000.
     */
    private ContentValues getContentValues(HtmlContentsExtended htmlContentsExtended) {
        ContentValues cv = new ContentValues();

        cv.put(COL_APP_MODULE_ID		, htmlContentsExtended.getAppModuleId());
        cv.put(COL_CURRENT_DATA_VERSION	, htmlContentsExtended.getHtmlContents().getDataVersion());
        cv.put(COL_CONTENTS 		 	, htmlContentsExtended.getHtmlContents().getContents());
        cv.put(COL_LAST_UPDATED_AT 		, htmlContentsExtended.getLastUpdatedAt().getTime());
        cv.put(COL_NEXT_DATA_VERSION 	, htmlContentsExtended.getNextDataVersion());
        cv.put(COL_STATUS    			, htmlContentsExtended.getStatus());
        cv.put(COL_STATUS_UPDATED_AT 	, htmlContentsExtended.getStatusUpdatedAt().getTime());

        return cv;
    }

    /**
     * The reverse of getContentValues. Each value is looked up by column name, so it does not
     * depend on column order, and the millisecond values are wrapped back into Date objects.
     */
    private HtmlContentsExtended getHtmlContentsExtended(Cursor cursor) {
        HtmlContents htmlContents = new HtmlContents(
                cursor.getInt(cursor.getColumnIndex(COL_CURRENT_DATA_VERSION)),
                cursor.getString(cursor.getColumnIndex(COL_CONTENTS)));


        return new HtmlContentsExtended(
                cursor.getInt(cursor.getColumnIndex(COL_APP_MODULE_ID)),
                htmlContents,
                new Date(cursor.getLong(cursor.getColumnIndex(COL_LAST_UPDATED_AT))),
                cursor.getInt(cursor.getColumnIndex(COL_NEXT_DATA_VERSION)),
                cursor.getString(cursor.getColumnIndex(COL_STATUS)),
                new Date(cursor.getLong(cursor.getColumnIndex(COL_STATUS_UPDATED_AT))));
    }
}
