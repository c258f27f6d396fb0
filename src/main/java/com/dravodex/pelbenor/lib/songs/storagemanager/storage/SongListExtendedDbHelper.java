/*
 * Stores downloaded song lists in a local SQLite database with two tables: "lists" holds one
 * status row per module id, and "songs" holds the songs, each pointing to its module through
 * list_id. Each public method opens the database itself, turns a model object into ContentValues
 * to write, or turns a cursor row back into a model. Insert and update are separate methods, so a
 * caller must know whether the row already exists. The schema is at version 1, and an upgrade
 * discards both tables rather than migrating them.
 */
package com.dravodex.pelbenor.lib.songs.storagemanager.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dravodex.pelbenor.lib.songs.model.Song;
import com.dravodex.pelbenor.lib.songs.model.SongListExtended;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SongListExtendedDbHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "SongListExtended";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on existing installs, which
     * deletes every stored list and song.
     */
    private static final int DATABASE_VERSION = 1;

    private static final String LISTS_TABLE_NAME = "lists";
    private static final String LIST_COL_APP_MODULE_ID = "app_module_id";
    private static final String LIST_COL_CURRENT_DATA_VERSION = "current_data_version";
    private static final String LIST_COL_LAST_UPDATED_AT_TIMESTAMP = "last_updated_at_timestamp";
    private static final String LIST_COL_DOWNLOAD_TYPE = "download_type";
    private static final String LIST_COL_LAST_UPDATED_AT = "last_updated_at";
    private static final String LIST_COL_NEXT_DATA_VERSION = "next_data_version";
    private static final String LIST_COL_STATUS = "status";
    private static final String LIST_COL_STATUS_UPDATED_AT = "status_updated_at";

    private static final String SONGS_TABLE_NAME = "songs";
    private static final String SONG_COL_ID = "id";
    private static final String SONG_COL_LIST_ID = "list_id";
    private static final String SONG_COL_TITLE = "title";
    private static final String SONG_COL_URL = "url";
    private static final String SONG_COL_POSITION = "position";
    private static final String SONG_COL_DURATION_SECONDS = "duration_seconds";

    public SongListExtendedDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        // app_module_id is the primary key, so there is at most one status row per module. Both
        // date columns hold epoch milliseconds as INTEGER. last_updated_at_timestamp is a separate
        // TEXT copy, stored exactly as the model gives it.
        db.execSQL("CREATE TABLE " + LISTS_TABLE_NAME + " (" +
                SongListExtendedDbHelper.LIST_COL_APP_MODULE_ID + " INTEGER PRIMARY KEY, " +
                SongListExtendedDbHelper.LIST_COL_CURRENT_DATA_VERSION + " INTEGER, " +
                SongListExtendedDbHelper.LIST_COL_LAST_UPDATED_AT_TIMESTAMP + " TEXT, " +
                SongListExtendedDbHelper.LIST_COL_DOWNLOAD_TYPE + " TEXT, " +
                SongListExtendedDbHelper.LIST_COL_LAST_UPDATED_AT + " INTEGER, " +
                SongListExtendedDbHelper.LIST_COL_NEXT_DATA_VERSION + " INTEGER, " +
                SongListExtendedDbHelper.LIST_COL_STATUS + " TEXT, " +
                SongListExtendedDbHelper.LIST_COL_STATUS_UPDATED_AT + " INTEGER " +
                ")");

        // Song id is a TEXT primary key over the whole table, not per list, so one id can belong
        // to only one module at a time. list_id holds the module id without a foreign-key
        // constraint.
        db.execSQL("CREATE TABLE " + SONGS_TABLE_NAME + " (" +
                SongListExtendedDbHelper.SONG_COL_ID + " TEXT PRIMARY KEY, " +
                SongListExtendedDbHelper.SONG_COL_LIST_ID + " INTEGER, " +
                SongListExtendedDbHelper.SONG_COL_TITLE + " TEXT, " +
                SongListExtendedDbHelper.SONG_COL_URL + " TEXT, " +
                SongListExtendedDbHelper.SONG_COL_POSITION + " INTEGER, " +
                SongListExtendedDbHelper.SONG_COL_DURATION_SECONDS + " INTEGER " +
                ")");

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Both drops run whatever oldVersion and newVersion are, so every upgrade path loses all
        // downloaded data before the tables are recreated empty.
        db.execSQL("DROP TABLE IF EXISTS " + LISTS_TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + SONGS_TABLE_NAME);
        onCreate(db);
    }

    public void insertList(SongListExtended songListExtended) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv = getListContentValues(songListExtended);
        // If a row with this module id already exists, the primary key makes the insert fail and
        // SQLiteDatabase.insert returns -1. That result is ignored here, so callers choose between
        // insert and update themselves.
        db.insert(LISTS_TABLE_NAME, null, cv);
    }

    public void updateList(SongListExtended songListExtended) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv = getListContentValues(songListExtended);
        // Matches on the module id from the object itself; if no row exists yet, zero rows change
        // and nothing is written.
        db.update(LISTS_TABLE_NAME, cv, LIST_COL_APP_MODULE_ID + " = ?", new String[] {Integer.toString(songListExtended.getAppModuleId()) });
    }

    public SongListExtended findList(int appModuleId) {
        SQLiteDatabase db = this.getReadableDatabase();
        // The limit of "1" caps the cursor at one row, which is all the primary key allows anyway.
        Cursor cursor = db.query(LISTS_TABLE_NAME,
                new String[] {LIST_COL_APP_MODULE_ID, LIST_COL_CURRENT_DATA_VERSION, LIST_COL_LAST_UPDATED_AT_TIMESTAMP, LIST_COL_DOWNLOAD_TYPE, LIST_COL_LAST_UPDATED_AT,
                                LIST_COL_NEXT_DATA_VERSION, LIST_COL_STATUS, LIST_COL_STATUS_UPDATED_AT },
                LIST_COL_APP_MODULE_ID + " = ?", new String[] { Integer.toString(appModuleId) }, null, null, null, "1");
        // Returns null when the module has no row, which callers treat as never downloaded.
        SongListExtended songListExtended = !cursor.moveToFirst() ? null : getSongListExtended(cursor);
        cursor.close();
        return songListExtended;
    }

    private ContentValues getListContentValues(SongListExtended songListExtended) {
        ContentValues cv = new ContentValues();
        cv.put(LIST_COL_APP_MODULE_ID, songListExtended.getAppModuleId());
        cv.put(LIST_COL_CURRENT_DATA_VERSION, songListExtended.getCurrentDataVersion());
        cv.put(LIST_COL_LAST_UPDATED_AT_TIMESTAMP, songListExtended.getLastUpdatedAtTimestamp());
        cv.put(LIST_COL_DOWNLOAD_TYPE, songListExtended.getDownloadType());
        // Both dates are stored as epoch milliseconds through getTime(), so getLastUpdatedAt and
        // getStatusUpdatedAt must not return null, or this throws NullPointerException.
        cv.put(LIST_COL_LAST_UPDATED_AT, songListExtended.getLastUpdatedAt().getTime());
        cv.put(LIST_COL_NEXT_DATA_VERSION, songListExtended.getNextDataVersion());
        cv.put(LIST_COL_STATUS, songListExtended.getStatus());
        cv.put(LIST_COL_STATUS_UPDATED_AT, songListExtended.getStatusUpdatedAt().getTime());
        return cv;
    }

    /**
     * Columns are looked up by name, so the projection order in findList does not matter. The
     * constructor arguments must follow the model's parameter order. Dates are rebuilt from the
     * stored milliseconds.
     */
    private SongListExtended getSongListExtended(Cursor cursor) {
        return new SongListExtended(
                cursor.getInt(cursor.getColumnIndex(LIST_COL_APP_MODULE_ID)),
                cursor.getInt(cursor.getColumnIndex(LIST_COL_CURRENT_DATA_VERSION)),
                cursor.getString(cursor.getColumnIndex(LIST_COL_LAST_UPDATED_AT_TIMESTAMP)),
                cursor.getString(cursor.getColumnIndex(LIST_COL_DOWNLOAD_TYPE)),
                new Date(cursor.getLong(cursor.getColumnIndex(LIST_COL_LAST_UPDATED_AT))),
                cursor.getInt(cursor.getColumnIndex(LIST_COL_NEXT_DATA_VERSION)),
                cursor.getString(cursor.getColumnIndex(LIST_COL_STATUS)),
                new Date(cursor.getLong(cursor.getColumnIndex(LIST_COL_STATUS_UPDATED_AT)))
        );
    }

    public void insertSong(int appModuleId, Song song) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv = getSongContentValues(appModuleId, song);
        db.insert(SONGS_TABLE_NAME, null, cv);
    }

    public void updateSong(int appModuleId, Song song) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv = getSongContentValues(appModuleId, song);
        // Matches by song id alone, and list_id is rewritten from appModuleId, so an update can
        // move an existing song to another module's list.
        db.update(SONGS_TABLE_NAME, cv, SONG_COL_ID + " = ?", new String[] { song.getId() }) ;
    }

    public List<Song> getSongs(int appModuleId, int offset, int limit) {
        SQLiteDatabase db = this.getReadableDatabase();
        // Rows are sorted by position, and the SQLite limit clause "offset, limit" selects one
        // page. For example, offset 20 and limit 10 builds "20, 10" and returns the 21st to 30th
        // songs of that module. Songs that share a position have no fixed order between pages.
        Cursor cursor = db.query(SONGS_TABLE_NAME,
                new String[] { SONG_COL_ID, SONG_COL_LIST_ID, SONG_COL_TITLE, SONG_COL_URL, SONG_COL_POSITION, SONG_COL_DURATION_SECONDS },
                SONG_COL_LIST_ID + " = ?", new String[] { Integer.toString(appModuleId) }, null, null, SONG_COL_POSITION + " ASC", Integer.toString(offset) + ", " + Integer.toString(limit));
        List<Song> songList = new ArrayList<Song>();
        // The result is an empty list, never null, when the module has no songs or the offset is
        // past the end.
        while(cursor.moveToNext()) {
            Song song = getSong(cursor);
            songList.add(song);
        }
        cursor.close();
        return songList;
    }

    public Song findSong(String id) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(SONGS_TABLE_NAME,
                new String[] { SONG_COL_ID, SONG_COL_LIST_ID, SONG_COL_TITLE, SONG_COL_URL, SONG_COL_POSITION, SONG_COL_DURATION_SECONDS },
                SONG_COL_ID + " = ?", new String[] { id }, null, null, null, "1");
        Song song = !cursor.moveToFirst() ? null : getSong(cursor);
        cursor.close();
        return song;
    }

    public void removeSong(String id) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(SONGS_TABLE_NAME, SONG_COL_ID + " = ?", new String[] { id }) ;
    }

    public void removeAllSongsFromList(int appModuleId) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Deletes only the songs of that module; its row in the lists table stays.
        db.delete(SONGS_TABLE_NAME, SONG_COL_LIST_ID + " = ?", new String[] { Integer.toString(appModuleId) }) ;
    }

    private ContentValues getSongContentValues(int appModuleId, Song song) {
        ContentValues cv = new ContentValues();
        cv.put(SONG_COL_ID, song.getId());
        cv.put(SONG_COL_LIST_ID, appModuleId);
        cv.put(SONG_COL_TITLE, song.getTitle());
        cv.put(SONG_COL_URL, song.getUrl());
        cv.put(SONG_COL_POSITION, song.getPosition());
        cv.put(SONG_COL_DURATION_SECONDS, song.getDurationSeconds());
        return cv;
    }



    /**
     * list_id is not read back, so a Song built here does not record which module it belongs to.
     */
    private Song getSong(Cursor cursor) {
        return new Song(
                cursor.getString(cursor.getColumnIndex(SONG_COL_ID)),
                cursor.getString(cursor.getColumnIndex(SONG_COL_TITLE)),
                cursor.getString(cursor.getColumnIndex(SONG_COL_URL)),
                cursor.getInt(cursor.getColumnIndex(SONG_COL_POSITION)),
                cursor.getInt(cursor.getColumnIndex(SONG_COL_DURATION_SECONDS))
        );
    }

}
