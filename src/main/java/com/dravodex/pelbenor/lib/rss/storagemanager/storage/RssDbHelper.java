/*
 * Stores RSS feed metadata and feed entries in a two-table SQLite database, and converts rows to
 * and from FeedExtended and FeedEntry objects. Feeds are keyed by url and entries by code. Each
 * entry row also keeps the url of its feed, and the two list queries filter on it and walk the
 * rows newest first. Dates are stored as epoch milliseconds via Date.getTime and rebuilt with new
 * Date. Writes use getWritableDatabase and reads use getReadableDatabase, so SQLiteOpenHelper runs
 * onCreate the first time either is called.
 */
package com.dravodex.pelbenor.lib.rss.storagemanager.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dravodex.pelbenor.lib.rss.model.FeedEntry;
import com.dravodex.pelbenor.lib.rss.model.FeedExtended;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RssDbHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "Rss";
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade, which drops both tables, so every stored
	 * feed and entry is lost.
	 */
	private static final int DATABASE_VERSION = 1;

	private static final String FEEDS_TABLE_NAME = "feeds";
	private static final String FEED_COL_URL = "url";
	private static final String FEED_COL_LAST_UPDATED_AT = "last_updated_at";
	private static final String FEED_COL_STATUS = "status";
	private static final String FEED_COL_STATUS_UPDATED_AT = "status_updated_at";

	private static final String ENTRIES_TABLE_NAME = "entries";
	/**
	 * In the entries table this column holds the url of the owning feed, not the entry's own link,
	 * which goes in ENTRY_COL_LINK.
	 */
	private static final String ENTRY_COL_URL = "url";
	private static final String ENTRY_COL_CODE = "code";
	private static final String ENTRY_COL_DATE = "date";
	private static final String ENTRY_COL_AUTHOR = "author";
	private static final String ENTRY_COL_TITLE = "title";
	private static final String ENTRY_COL_CONTENT = "content";
	private static final String ENTRY_COL_LINK = "link";
	private static final String ENTRY_COL_IMAGE_URL = "image_url";
	private static final String ENTRY_COL_SUMMARY = "summary";

	public RssDbHelper(Context _context) {
		super(_context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase _db) {
		// The only constraints are the two primary keys. SQLiteDatabase.insert returns -1 on a
		// conflict instead of throwing, so a duplicate insert writes nothing and no error is
		// raised.
		_db.execSQL("CREATE TABLE " + FEEDS_TABLE_NAME + " (" + FEED_COL_URL
			+ " TEXT PRIMARY KEY, " + FEED_COL_LAST_UPDATED_AT + " INTEGER, "
			+ FEED_COL_STATUS + " TEXT, " + FEED_COL_STATUS_UPDATED_AT
			+ " INTEGER " + ")");

		_db.execSQL("CREATE TABLE " + ENTRIES_TABLE_NAME + " ("
				+ ENTRY_COL_CODE + " TEXT PRIMARY KEY, " + ENTRY_COL_URL
				+ " TEXT, " + ENTRY_COL_AUTHOR + " TEXT, " + ENTRY_COL_DATE
				+ " INTEGER, " + ENTRY_COL_TITLE + " TEXT, " + ENTRY_COL_CONTENT
				+ " TEXT, " + ENTRY_COL_LINK + " TEXT, " + ENTRY_COL_IMAGE_URL
				+ " TEXT, " + ENTRY_COL_SUMMARY + " TEXT " + ")");
	}

	@Override
	public void onUpgrade(SQLiteDatabase _db, int _oldVersion, int _newVersion) {
		_db.execSQL("DROP TABLE IF EXISTS " + FEEDS_TABLE_NAME);
		_db.execSQL("DROP TABLE IF EXISTS " + ENTRIES_TABLE_NAME);
		onCreate(_db);
	}

	/**
	 * Inserting a url that already exists is silently ignored. RssStorage.putFeedExtended checks
	 * with findFeed first and calls updateFeed instead.
	 */
	public void insertFeed(final FeedExtended _feed) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues cv = getFeedContentValues(_feed);
		db.insert(FEEDS_TABLE_NAME, null, cv);
	}

	/**
	 * Rewrites all four columns of the row with the same url. If no row matches, nothing is
	 * written.
	 */
	public void updateFeed(final FeedExtended _feed) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues cv = getFeedContentValues(_feed);
		db.update(FEEDS_TABLE_NAME, cv, FEED_COL_URL + " = ?",
			new String[] { _feed.getUrl() });
	}

	/**
	 * Returns null when no feed has this url. The limit of "1" matches the primary key, which
	 * allows at most one row.
	 */
	public FeedExtended findFeed(String _feedUrl) {
		FeedExtended result = null;
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.query(FEEDS_TABLE_NAME, new String[] { FEED_COL_URL,
			FEED_COL_LAST_UPDATED_AT, FEED_COL_STATUS,
			FEED_COL_STATUS_UPDATED_AT }, FEED_COL_URL + " = ?",
			new String[] { _feedUrl }, null, null, null, "1");
		if (cursor.moveToFirst()) {
			result = getFeedExtended(cursor);
		}
		cursor.close();
		return result;
	}

	private ContentValues getFeedContentValues(FeedExtended _feed) {
		ContentValues cv = new ContentValues();
		cv.put(FEED_COL_URL, _feed.getUrl());
		// getLastUpdatedAt and getStatusUpdatedAt must be non-null, because getTime is called on
		// both.
		cv.put(FEED_COL_LAST_UPDATED_AT, _feed.getLastUpdatedAt().getTime());
		cv.put(FEED_COL_STATUS, _feed.getStatus());
		cv.put(FEED_COL_STATUS_UPDATED_AT, _feed.getStatusUpdatedAt().getTime());
		return cv;
	}

	/**
	 * Columns are looked up by name, so this also works for any projection that contains these
	 * four columns in a different order.
	 */
	private FeedExtended getFeedExtended(Cursor _cursor) {
		return new FeedExtended(_cursor.getString(_cursor
			.getColumnIndex(FEED_COL_URL)), new Date(_cursor.getLong(_cursor
			.getColumnIndex(FEED_COL_LAST_UPDATED_AT))),
			_cursor.getString(_cursor.getColumnIndex(FEED_COL_STATUS)), new Date(
				_cursor.getLong(
					_cursor.getColumnIndex(FEED_COL_STATUS_UPDATED_AT))));
	}

	/**
	 * No duplicate check is made here, so callers look up the code with findEntry first.
	 */
	public void insertEntry(FeedEntry _entry) {
		SQLiteDatabase db = getWritableDatabase();

		ContentValues cv = getEntryContentValues(_entry);

		db.insert(ENTRIES_TABLE_NAME, null, cv);
	}

	public FeedEntry findEntry(String _entryCode) {
		FeedEntry result = null;
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.query(ENTRIES_TABLE_NAME, new String[] {
			ENTRY_COL_CODE, ENTRY_COL_URL, ENTRY_COL_AUTHOR, ENTRY_COL_DATE,
			ENTRY_COL_TITLE, ENTRY_COL_CONTENT, ENTRY_COL_LINK,
			ENTRY_COL_IMAGE_URL, ENTRY_COL_SUMMARY }, ENTRY_COL_CODE + " = ?",
			new String[] { _entryCode }, null, null, null, "1");
		if (cursor.moveToFirst()) {
			result = getFeedEntry(cursor);
		}
		cursor.close();
		return result;
	}

	/**
	 * Walks the feed's entries newest first and collects them until the row whose code equals
	 * _newerThanEntryCode, which is excluded. For example, dates E5 to E1 with code E3 give [E5,
	 * E4]. A null code, or a code that is not found, returns every entry. Rows with equal dates
	 * may come back in any order.
	 */
	public List<FeedEntry> getNewerEntriesThan(String _feedUrl,
			String _newerThanEntryCode) {
		List<FeedEntry> result = new ArrayList<FeedEntry>();

		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.query(ENTRIES_TABLE_NAME, new String[] {
			ENTRY_COL_CODE, ENTRY_COL_URL, ENTRY_COL_AUTHOR, ENTRY_COL_DATE,
			ENTRY_COL_TITLE, ENTRY_COL_CONTENT, ENTRY_COL_LINK,
			ENTRY_COL_IMAGE_URL, ENTRY_COL_SUMMARY }, ENTRY_COL_URL + " = ?",
			new String[] { _feedUrl }, null, null, ENTRY_COL_DATE + " DESC",
			null);
		while (cursor.moveToNext()) {
			FeedEntry entry = getFeedEntry(cursor);
			if ((_newerThanEntryCode != null)
					&& (_newerThanEntryCode.equals(entry.getCode()))) {
				// Newer than this entry
				break;
			}

			result.add(entry);
		}
		cursor.close();

		// Callers get null rather than an empty list when nothing is newer.
		if (result.size() == 0) {
			result = null;
		}

		return result;
	}

	/**
	 * Skips rows newest first until the one with _olderThanEntryCode, then collects the rows after
	 * it. For example, E5 to E1 with code E4 and maxCount 2 give [E3, E2]. A code that is not
	 * found gives an empty list, never null.
	 */
	public List<FeedEntry> getOlderEntriesThan(String _feedUrl,
			String _olderThanEntryCode, int maxCount) {
		List<FeedEntry> result = new ArrayList<FeedEntry>();

		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.query(ENTRIES_TABLE_NAME, new String[] {
			ENTRY_COL_CODE, ENTRY_COL_URL, ENTRY_COL_AUTHOR, ENTRY_COL_DATE,
			ENTRY_COL_TITLE, ENTRY_COL_CONTENT, ENTRY_COL_LINK,
			ENTRY_COL_IMAGE_URL, ENTRY_COL_SUMMARY }, ENTRY_COL_URL + " = ?",
			new String[] { _feedUrl }, null, null, ENTRY_COL_DATE + " DESC",
			null);
		// A null code starts picking at the newest row.
		boolean mustPickEntry = (_olderThanEntryCode == null);
		while (cursor.moveToNext()) {
			FeedEntry entry = getFeedEntry(cursor);
			if (mustPickEntry) {
				result.add(entry);
				// The size is checked only after an add, so a maxCount of zero or less still
				// returns one entry when any row is picked.
				if (result.size() >= maxCount) {
					// No more
					break;
				}
			} else if ((_olderThanEntryCode != null)
					&& (_olderThanEntryCode.equals(entry.getCode()))) {
				// Older than this entry
				mustPickEntry = true;
			}
		}
		cursor.close();

		return result;
	}

	private ContentValues getEntryContentValues(FeedEntry _entry) {
		ContentValues cv = new ContentValues();
		cv.put(ENTRY_COL_CODE, _entry.getCode());
		cv.put(ENTRY_COL_URL, _entry.getFeedUrl());
		cv.put(ENTRY_COL_AUTHOR, _entry.getAuthor());
		// getDate must be non-null, because getTime is called on it.
		cv.put(ENTRY_COL_DATE, _entry.getDate().getTime());
		cv.put(ENTRY_COL_TITLE, _entry.getTitle());
		cv.put(ENTRY_COL_CONTENT, _entry.getContent());
		cv.put(ENTRY_COL_LINK, _entry.getLink());
		cv.put(ENTRY_COL_IMAGE_URL, _entry.getImageUrl());
		cv.put(ENTRY_COL_SUMMARY, _entry.getSummary());
		return cv;
	}

	/**
	 * FeedEntry's constructor takes the feed url first and the code second, an order that differs
	 * from the column list. Keep these arguments in step with that constructor.
	 */
	private FeedEntry getFeedEntry(Cursor _cursor) {
		return new FeedEntry(_cursor.getString(_cursor
			.getColumnIndex(ENTRY_COL_URL)), _cursor.getString(_cursor
			.getColumnIndex(ENTRY_COL_CODE)), new Date(_cursor.getLong(_cursor
			.getColumnIndex(ENTRY_COL_DATE))), _cursor.getString(_cursor
			.getColumnIndex(ENTRY_COL_AUTHOR)), _cursor.getString(_cursor
			.getColumnIndex(ENTRY_COL_TITLE)), _cursor.getString(_cursor
			.getColumnIndex(ENTRY_COL_CONTENT)), _cursor.getString(_cursor
			.getColumnIndex(ENTRY_COL_LINK)), _cursor.getString(_cursor
			.getColumnIndex(ENTRY_COL_IMAGE_URL)), _cursor.getString(_cursor
			.getColumnIndex(ENTRY_COL_SUMMARY)));
	}
}
