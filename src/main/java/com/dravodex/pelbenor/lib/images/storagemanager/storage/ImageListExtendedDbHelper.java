/*
 * Persists image lists and their images in a local SQLite database with two tables: one row per
 * list in "lists", keyed by app module id, and one row per image in "images", keyed by the image's
 * string id and tagged with the owning list id, a position and the image as a JSON string. Write
 * methods build ContentValues from the model objects, and read methods rebuild them from cursors.
 * Inserts and updates are separate calls with no upsert here, so callers must decide which one to
 * use, as ImageListExtendedStorage does by looking the row up first. Images are read back a page
 * at a time, highest position first.
 */
package com.dravodex.pelbenor.lib.images.storagemanager.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import com.dravodex.pelbenor.lib.images.model.Image;
import com.dravodex.pelbenor.lib.images.model.ImageListExtended;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ImageListExtendedDbHelper extends SQLiteOpenHelper {

    // Database Version
    private static final int DATABASE_VERSION = 1;

    // Database Name
    private static final String DATABASE_NAME = "ImageListExtended";

    // Table Names
    private static final String LISTS_TABLE_NAME = "lists";
    private static final String IMAGES_TABLE_NAME = "images";

    // Column names of IMAGE table
    private static final String IMAGES_COL_ID = "id";
    /**
     * Holds the app module id of the owning list; no foreign key is declared, so image rows are
     * not tied to a row in the lists table.
     */
    private static final String IMAGES_COL_LIST_ID = "list_id";
    /**
     * Sort key for paging: getImages returns images in descending order of this value.
     */
    private static final String IMAGES_COL_POSITION = "position";
    private static final String IMAGES_COL_IMAGE_JSON = "image_json";

    // Column names of LIST table
    private static final String LIST_COL_APP_MODULE_ID = "app_module_id";
    private static final String LIST_COL_CURRENT_DATA_VERSION = "current_data_version";
    /**
     * Two kinds of time value are kept: last_updated_at_timestamp stores the model's string as
     * TEXT, while last_updated_at and status_updated_at store Dates as epoch milliseconds in
     * INTEGER columns.
     */
    private static final String LIST_COL_LAST_UPDATED_AT_TIMESTAMP = "last_updated_at_timestamp";
    private static final String LIST_COL_DOWNLOAD_TYPE = "download_type";
    private static final String LIST_COL_LAST_UPDATED_AT = "last_updated_at";
    private static final String LIST_COL_NEXT_DATA_VERSION = "next_data_version";
    private static final String LIST_COL_STATUS = "status";
    private static final String LIST_COL_STATUS_UPDATED_AT = "status_updated_at";

    /**
     * The database file is opened or created lazily, on the first getWritableDatabase or
     * getReadableDatabase call, not in the constructor.
     */
    public ImageListExtendedDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * app_module_id is an INTEGER PRIMARY KEY, so there can be only one list row per module; image
     * ids are a TEXT PRIMARY KEY, so an id is unique across all lists, not just within one.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

        // lists table creation sql statement
        String CREATE_LISTS_TABLE = "CREATE TABLE " + LISTS_TABLE_NAME + " ("
                + LIST_COL_APP_MODULE_ID + " INTEGER PRIMARY KEY, "
                + LIST_COL_CURRENT_DATA_VERSION + " INTEGER, "
                + LIST_COL_LAST_UPDATED_AT_TIMESTAMP + " TEXT, "
                + LIST_COL_DOWNLOAD_TYPE + " TEXT, "
                + LIST_COL_LAST_UPDATED_AT + " INTEGER, "
                + LIST_COL_NEXT_DATA_VERSION + " INTEGER, "
                + LIST_COL_STATUS + " TEXT, "
                + LIST_COL_STATUS_UPDATED_AT + " INTEGER "
                + ")";

        // lists table creation
        db.execSQL(CREATE_LISTS_TABLE);

        // images table creation sql statement
        String CREATE_IMAGES_TABLE = "CREATE TABLE " + IMAGES_TABLE_NAME + " ("
                + IMAGES_COL_ID + " TEXT PRIMARY KEY, "
                + IMAGES_COL_LIST_ID + " INTEGER, "
                + IMAGES_COL_POSITION + " INTEGER, "
                + IMAGES_COL_IMAGE_JSON + " TEXT "
                + ")";

        // image table creation
        db.execSQL(CREATE_IMAGES_TABLE);
    }

    /**
     * There is no migration path: both tables are dropped and rebuilt empty, so all cached data is
     * lost on any version change.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // on upgrade drop older tables
        db.execSQL("DROP TABLE IF EXISTS " + LISTS_TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + IMAGES_TABLE_NAME);

        // create new tables
        onCreate(db);
    }

    /**
     * Inserts a new list row
     */
    public void insertList(ImageListExtended imageList) {
        SQLiteDatabase db = this.getWritableDatabase();

        // insert imageList to db
        ContentValues cv = getListContentValues(imageList);
        // The row id returned by insert is ignored, so a second insert for an existing
        // app_module_id fails on the primary key without reaching the caller.
        db.insert(LISTS_TABLE_NAME, null, cv);
    }

    public void updateList(ImageListExtended imageList) {
        SQLiteDatabase db = this.getWritableDatabase();

        // update imageList on db
        ContentValues cv = getListContentValues(imageList);
        // Rewrites every column of the row matching the list's app module id; if no such row
        // exists, nothing is written and no row is inserted.
        db.update(LISTS_TABLE_NAME, cv, LIST_COL_APP_MODULE_ID + " = ?", new String[] { Integer.toString(imageList.getAppModuleId()) });
    }

    public ImageListExtended findList(int appModuleId) {
        SQLiteDatabase db = this.getReadableDatabase();

        // select imageList
        String[] fields = new String[] {
                LIST_COL_APP_MODULE_ID,
                LIST_COL_CURRENT_DATA_VERSION,
                LIST_COL_LAST_UPDATED_AT_TIMESTAMP,
                LIST_COL_DOWNLOAD_TYPE,
                LIST_COL_LAST_UPDATED_AT,
                LIST_COL_NEXT_DATA_VERSION,
                LIST_COL_STATUS,
                LIST_COL_STATUS_UPDATED_AT

        };
        // The limit of "1" is redundant with the primary key but stops the scan early; the columns
        // are read by name later, so their order in fields does not matter.
        Cursor cursor = db.query(LISTS_TABLE_NAME, fields, LIST_COL_APP_MODULE_ID + " = ?", new String[] { Integer.toString(appModuleId) }, null, null, null, "1");

        // if found, instantiate entity
        ImageListExtended result = null;
        // An empty cursor leaves result null, which tells callers that the list has not been
        // stored yet.
        if (cursor.moveToFirst()) {
            result = getImageListExtended(cursor);
        }
        cursor.close();

        return result;
    }

    /**
     * getLastUpdatedAt() and getStatusUpdatedAt() must both be non-null, since getTime() is called
     * on them to store milliseconds.
     */
    private ContentValues getListContentValues(ImageListExtended imageList) {
        ContentValues cv = new ContentValues();
        cv.put(LIST_COL_APP_MODULE_ID, imageList.getAppModuleId());
        cv.put(LIST_COL_CURRENT_DATA_VERSION, imageList.getCurrentDataVersion());
        cv.put(LIST_COL_LAST_UPDATED_AT_TIMESTAMP, imageList.getLastUpdatedAtTimestamp());
        cv.put(LIST_COL_DOWNLOAD_TYPE, imageList.getDownloadType());
        cv.put(LIST_COL_LAST_UPDATED_AT, imageList.getLastUpdatedAt().getTime());
        cv.put(LIST_COL_NEXT_DATA_VERSION, imageList.getNextDataVersion());
        cv.put(LIST_COL_STATUS, imageList.getStatus());
        cv.put(LIST_COL_STATUS_UPDATED_AT, imageList.getStatusUpdatedAt().getTime());

        return cv;
    }

    /**
     * Each column is found by name with getColumnIndex, and the two INTEGER millisecond columns
     * are wrapped back into Date objects.
     */
    private ImageListExtended getImageListExtended(Cursor cursor) {
        return new ImageListExtended(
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

    // --------------------------------------------------------------------------------------------
    // --                                   INSERT/UPDATE IMAGES                                 --
    // --------------------------------------------------------------------------------------------

    public void insertImage(int appModuleId, Image image) {
        SQLiteDatabase db = this.getWritableDatabase();

        // insert image to db
        ContentValues cv = getImageContentValues(appModuleId, image);
        db.insert(IMAGES_TABLE_NAME, null, cv);
    }

    public void updateImage(int appModuleId, Image image) {
        SQLiteDatabase db = this.getWritableDatabase();

        // update image on db
        ContentValues cv = getImageContentValues(appModuleId, image);
        // The update matches on the image id alone and writes appModuleId into list_id, so
        // updating an id stored under another list moves that row into this one.
        db.update(IMAGES_TABLE_NAME, cv, IMAGES_COL_ID + " = ?", new String[] { image.getId() });
    }

    public List<Image> getImages(int appModuleId, int offset, int limit) {
        SQLiteDatabase db = this.getReadableDatabase();

        String[] fields = new String[] {
            IMAGES_COL_ID,
            IMAGES_COL_LIST_ID,
            IMAGES_COL_POSITION,
            IMAGES_COL_IMAGE_JSON
        };

        String whereClause = IMAGES_COL_LIST_ID + " = ?";
        String[] whereArgs = { Integer.toString(appModuleId) };

        // The highest position comes first; for example, positions 1 to 30 with offset 0 and limit
        // 10 return 30 down to 21.
        String orderBy = IMAGES_COL_POSITION + " DESC";
        // Builds SQLite's "LIMIT offset, count" form, e.g. offset 20 and limit 11 give "20, 11",
        // which skips 20 rows and returns up to 11.
        String limitText = Integer.toString(offset) + ", " + Integer.toString(limit);

        Cursor cursor = db.query(IMAGES_TABLE_NAME, fields, whereClause, whereArgs, null, null, orderBy, limitText);

        List<Image> imageList = new ArrayList<Image>();
        // No match leaves the list empty rather than null.
        while (cursor.moveToNext()) {
            // if found, instantiate entity
            Image image = getImage(cursor);
            imageList.add(image);
        }
        cursor.close();

        return imageList;
    }

    public Image findImage(String imageId) {
        SQLiteDatabase db = this.getReadableDatabase();

        // select image
        String[] fields = new String[] {
                IMAGES_COL_ID,
                IMAGES_COL_LIST_ID,
                IMAGES_COL_POSITION,
                IMAGES_COL_IMAGE_JSON
        };

        // Looks up the id across all lists, because ids are unique table-wide.
        Cursor cursor = db.query(IMAGES_TABLE_NAME, fields, IMAGES_COL_ID + " = ?", new String[] { imageId }, null, null, null, "1");

        // if found, instantiate entity
        Image result = null;
        if (cursor.moveToFirst()) {
            result = getImage(cursor);
        }
        cursor.close();

        return result;
    }

    public void removeImage(String imageId) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(IMAGES_TABLE_NAME, IMAGES_COL_ID + " = ?", new String[] { imageId });
    }

    public void removeAllImagesFromList(int appModuleId) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Removes only the image rows; the list's own row in the lists table is left in place.
        db.delete(IMAGES_TABLE_NAME, IMAGES_COL_LIST_ID + " = ?", new String[] { Integer.toString(appModuleId) });
    }

    public int getImagesCount(int appModuleId) {
        SQLiteDatabase db = this.getReadableDatabase();

        // count items
        SQLiteStatement statement = db.compileStatement("select count(*) from " + IMAGES_TABLE_NAME + " where " + IMAGES_COL_LIST_ID + " = " + appModuleId);
        // count(*) comes back as a long and is narrowed to int.
        int count = (int)statement.simpleQueryForLong();
        statement.close();
        return count;
    }

    public Image findImageByPosition(int appModuleId, int position) {
        SQLiteDatabase db = this.getReadableDatabase();

        // select image by appModuleId and position
        String[] fields = new String[] {
                IMAGES_COL_ID,
                IMAGES_COL_LIST_ID,
                IMAGES_COL_POSITION,
                IMAGES_COL_IMAGE_JSON
        };

        String whereClause = IMAGES_COL_LIST_ID + " = ? AND " + IMAGES_COL_POSITION + " = ?";
        String[] whereArgs = { Integer.toString(appModuleId), Integer.toString(position) };

        // With no ORDER BY, if several rows share the same list and position, which one is
        // returned is not defined.
        Cursor cursor = db.query(IMAGES_TABLE_NAME, fields, whereClause, whereArgs, null, null, null, "1");

        // if found, instantiate entity
        Image result = null;
        if (cursor.moveToFirst()) {
            result = getImage(cursor);
        }
        cursor.close();

        return result;
    }

    private ContentValues getImageContentValues(int appModuleId, Image image) {
        ContentValues cv = new ContentValues();
        cv.put(IMAGES_COL_ID, image.getId());
        cv.put(IMAGES_COL_LIST_ID, appModuleId);
        cv.put(IMAGES_COL_POSITION, image.getPosition());
        cv.put(IMAGES_COL_IMAGE_JSON, image.getImageJsonString());

        return cv;
    }

    /**
     * Only the JSON column is used to rebuild the Image; the id, list_id and position columns that
     * the queries select are not read here.
     */
    private Image getImage(Cursor cursor) {
        String imageJsonString = cursor.getString(cursor.getColumnIndex(IMAGES_COL_IMAGE_JSON));
        return Image.safeParse(imageJsonString);
    }

}
