/*
 * Keeps list metadata and events in a local SQLite database with two tables. The lists table is
 * keyed by app module id. The events table is keyed by a text event id, and each row carries its
 * owning module id in list_id. Each public method opens the helper's readable or writable
 * database. Model objects become rows through the private get...ContentValues methods, and rows
 * become objects again through getEventListExtended or getEvent. Insert and update are separate
 * calls, so the caller must pick the right one, as EventListExtendedStorage does with a find
 * first. Dates are stored as epoch milliseconds so queries can filter and sort them numerically.
 */
package com.dravodex.pelbenor.lib.events.storagemanager.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dravodex.pelbenor.lib.events.model.Event;
import com.dravodex.pelbenor.lib.events.model.EventListExtended;
import com.dravodex.pelbenor.lib.events.storagemanager.EventsStorageManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class EventListExtendedDbHelper extends SQLiteOpenHelper {
	private final static String DATABASE_NAME = "EventListExtended";
	/**
	 * Raising this makes the platform call onUpgrade on existing databases, which drops and
	 * rebuilds both tables and so discards every stored list and event.
	 */
	private final static int DATABASE_VERSION = 1;
	
	private final static String LISTS_TABLE_NAME = "lists";
	private final static String LIST_COL_APP_MODULE_ID = "app_module_id";
	private final static String LIST_COL_CURRENT_DATA_VERSION = "current_data_version";
	private final static String LIST_COL_LAST_UPDATED_AT_TIMESTAMP = "last_updated_at_timestamp";
	private final static String LIST_COL_DOWNLOAD_TYPE = "download_type";
	private final static String LIST_COL_LAST_UPDATED_AT = "last_updated_at";
	private final static String LIST_COL_NEXT_DATA_VERSION = "next_data_version";
	private final static String LIST_COL_STATUS = "status";
	private final static String LIST_COL_STATUS_UPDATED_AT = "status_updated_at";

	private final static String EVENTS_TABLE_NAME = "events";
	private final static String EVENTS_COL_ID = "id";
	private final static String EVENTS_COL_LIST_ID = "list_id";
	/**
	 * Holds Date.getTime() milliseconds; getEvents compares and orders on this column, so it has
	 * to stay numeric.
	 */
	private final static String EVENTS_COL_EVENT_DATETIME_UTC = "event_datetime_utc";
	private final static String EVENTS_COL_LATITUDE = "latitude";
	private final static String EVENTS_COL_LONGITUDE = "longitude";
	/**
	 * The whole event as JSON; getEvent rebuilds an Event from this column alone, so the other
	 * event columns serve only for lookup, filtering and ordering.
	 */
	private final static String EVENTS_COL_EVENT_JSON = "event_json";

	public EventListExtendedDbHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// app_module_id is the primary key, so at most one row exists per module; a second insert
		// with the same id fails, and SQLiteDatabase.insert reports that by returning -1 instead
		// of throwing.
		db.execSQL(
			"CREATE TABLE " + LISTS_TABLE_NAME + " (" +
				LIST_COL_APP_MODULE_ID + " INTEGER PRIMARY KEY, " +
				LIST_COL_CURRENT_DATA_VERSION + " INTEGER, " +
				LIST_COL_LAST_UPDATED_AT_TIMESTAMP + " TEXT, " +
				LIST_COL_DOWNLOAD_TYPE + " TEXT, " +
				LIST_COL_LAST_UPDATED_AT + " INTEGER, " +
				LIST_COL_NEXT_DATA_VERSION + " INTEGER, " +
				LIST_COL_STATUS + " TEXT, " +
				LIST_COL_STATUS_UPDATED_AT + " INTEGER " +
			")"
		);
		
		// id is a primary key across all lists, so one event id can belong to only one module at a
		// time; list_id is a plain column, so removing a list's events is done explicitly with
		// removeAllEventsFromList.
		db.execSQL(
			"CREATE TABLE " + EVENTS_TABLE_NAME + " (" +
				EVENTS_COL_ID + " TEXT PRIMARY KEY, " +
				EVENTS_COL_LIST_ID + " INTEGER, " +
				EVENTS_COL_EVENT_DATETIME_UTC + " INTEGER, " +
				EVENTS_COL_LATITUDE + " REAL, " +
				EVENTS_COL_LONGITUDE + " REAL, " +
				EVENTS_COL_EVENT_JSON + " TEXT " +
			")"
		);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// oldVersion and newVersion are not consulted: any upgrade drops both tables and recreates
		// them empty.
		db.execSQL("DROP TABLE IF EXISTS " + LISTS_TABLE_NAME);
		db.execSQL("DROP TABLE IF EXISTS " + EVENTS_TABLE_NAME);		
		onCreate(db);
	}

	// ====================================================================
	// insert list
	// ====================================================================
	public void insertList(EventListExtended eventListExtended) {
		SQLiteDatabase db = getWritableDatabase();
		
		// insertList and updateList both build their values here, so they always write the same
		// eight columns.
		ContentValues cv = getListContentValues(eventListExtended);	
		db.insert(LISTS_TABLE_NAME, null, cv);
	}
	
	// ====================================================================
	// update list
	// ====================================================================
	public void updateList(EventListExtended eventListExtended) {
		SQLiteDatabase db = getWritableDatabase();
		
		ContentValues cv = getListContentValues(eventListExtended);			
		// Matches on the module id carried by the object; if no row has that id, nothing is
		// written and the affected-row count is discarded.
		db.update(LISTS_TABLE_NAME, cv, LIST_COL_APP_MODULE_ID + " = ?", new String[] { Integer.toString(eventListExtended.getAppModuleId()) });
	}

	// ====================================================================
	// find list
	// ====================================================================
	public EventListExtended findList(int appModuleId) {
		SQLiteDatabase db = getReadableDatabase();
		// The limit of "1" matches the primary key on module id; every list column is projected
		// because getEventListExtended reads each one by name.
		Cursor cursor = db.query(
			LISTS_TABLE_NAME, 
			new String[] { 
				LIST_COL_APP_MODULE_ID,
				LIST_COL_CURRENT_DATA_VERSION,
				LIST_COL_LAST_UPDATED_AT_TIMESTAMP,
				LIST_COL_DOWNLOAD_TYPE,
				LIST_COL_LAST_UPDATED_AT,
				LIST_COL_NEXT_DATA_VERSION,
				LIST_COL_STATUS,
				LIST_COL_STATUS_UPDATED_AT
			}, 					
			LIST_COL_APP_MODULE_ID + " = ?",
			new String[] { Integer.toString(appModuleId) },
			null, 
			null, 
			null,
			"1"); 
            
		EventListExtended eventListExtended;
		// An empty cursor means no list is stored for this module, and the null result is what
		// EventListExtendedStorage uses to choose insert over update.
		if(!cursor.moveToFirst()) {
			eventListExtended = null;
		} else {
			eventListExtended = getEventListExtended(cursor);
		}	
		
		// The cursor is closed on both the found and not-found paths before returning.
		cursor.close();
		return eventListExtended;
	}

	/**
	 * Both dates are stored through getTime(), so getLastUpdatedAt and getStatusUpdatedAt must be
	 * non-null or this throws a NullPointerException.
	 */
	private ContentValues getListContentValues(EventListExtended eventListExtended) {
		ContentValues cv = new ContentValues();
		cv.put(LIST_COL_APP_MODULE_ID, eventListExtended.getAppModuleId());		
		cv.put(LIST_COL_CURRENT_DATA_VERSION, eventListExtended.getCurrentDataVersion());
		cv.put(LIST_COL_LAST_UPDATED_AT_TIMESTAMP, eventListExtended.getLastUpdatedAtTimestamp());
		cv.put(LIST_COL_DOWNLOAD_TYPE, eventListExtended.getDownloadType());	
		cv.put(LIST_COL_LAST_UPDATED_AT, eventListExtended.getLastUpdatedAt().getTime());			
		cv.put(LIST_COL_NEXT_DATA_VERSION, eventListExtended.getNextDataVersion());	
		cv.put(LIST_COL_STATUS, eventListExtended.getStatus());
		cv.put(LIST_COL_STATUS_UPDATED_AT, eventListExtended.getStatusUpdatedAt().getTime());
		return cv;
	}
	
	/**
	 * Columns are looked up by name, so the cursor must include all eight list columns, as the
	 * findList projection does; the two millisecond columns are wrapped back into Date objects.
	 */
	private EventListExtended getEventListExtended(Cursor cursor) {		
		return new EventListExtended(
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
	
	// ====================================================================
	// insert event
	// ====================================================================
	public void insertEvent(int appModuleId, Event event) {
		SQLiteDatabase db = getWritableDatabase();
		
		ContentValues cv = getEventContentValues(appModuleId, event);	
		db.insert(EVENTS_TABLE_NAME, null, cv);
	}
	
	// ====================================================================
	// update event
	// ====================================================================
	public void updateEvent(int appModuleId, Event event) {
		SQLiteDatabase db = getWritableDatabase();
		
		ContentValues cv = getEventContentValues(appModuleId, event);			
		// Matches only on event id, and the values include list_id, so an update can move an
		// existing event to the given module.
		db.update(EVENTS_TABLE_NAME, cv, EVENTS_COL_ID + " = ?", new String[] { event.getId() });
	}

	// ====================================================================
	// get events
	// ====================================================================
	public List<Event> getEvents(
		int appModuleId, Date referenceDate, int getEventsMode, int offset, int limit) {
		
		SQLiteDatabase db = getReadableDatabase();
		
		String where;
		String[] whereParams;
		String orderBy;
		// GET_EVENTS_MODE_FUTURE reads forward from the reference date, any other mode reads backward
		if(getEventsMode == EventsStorageManager.GET_EVENTS_MODE_FUTURE) {
			where = "(" + EVENTS_COL_LIST_ID + " = ?) AND (" + EVENTS_COL_EVENT_DATETIME_UTC + " >= ?)";
			// Example: with a reference date of 1,000,000 ms, future mode selects this module's
			// events at or after 1,000,000 ms, earliest first; the other branch selects events at
			// or before it, latest first, so an event exactly at the reference time appears in
			// both modes.
			whereParams = new String[] { Integer.toString(appModuleId), Long.toString(referenceDate.getTime()) };
			orderBy = EVENTS_COL_EVENT_DATETIME_UTC + " ASC";			
		} else {
			where = "(" + EVENTS_COL_LIST_ID + " = ?) AND (" + EVENTS_COL_EVENT_DATETIME_UTC + " <= ?)";
			whereParams = new String[] { Integer.toString(appModuleId), Long.toString(referenceDate.getTime()) };
			orderBy = EVENTS_COL_EVENT_DATETIME_UTC + " DESC";
		}
			            
		// The limit string uses SQLite's "offset, count" form: offset 20 and limit 11 give "20,
		// 11", which skips 20 rows and returns up to 11.
		Cursor cursor = db.query(
			EVENTS_TABLE_NAME, 
			new String[] {
				EVENTS_COL_ID,
				EVENTS_COL_LIST_ID,
				EVENTS_COL_EVENT_DATETIME_UTC,
				EVENTS_COL_LATITUDE,
				EVENTS_COL_LONGITUDE,
				EVENTS_COL_EVENT_JSON
			}, 					
			where,
			whereParams,
			null, 
			null, 
			orderBy,
			Integer.toString(offset) + ", " + Integer.toString(limit));
		
		List<Event> eventList = new ArrayList<Event>();
		// The cursor starts before the first row, so moveToNext visits every returned row; no rows
		// gives an empty list, not null.
		while(cursor.moveToNext()) {
			Event event = getEvent(cursor);
			eventList.add(event);
		}	
		cursor.close();
				
		return eventList;
	}
	
	// ====================================================================
	// find event
	// ====================================================================
	public Event findEvent(String eventId) {
		SQLiteDatabase db = getReadableDatabase();
		// Looks up by id across all lists, because the id alone is the primary key.
		Cursor cursor = db.query(
			EVENTS_TABLE_NAME, 
			new String[] {
				EVENTS_COL_ID,
				EVENTS_COL_LIST_ID,
				EVENTS_COL_EVENT_DATETIME_UTC,
				EVENTS_COL_LATITUDE,
				EVENTS_COL_LONGITUDE,
				EVENTS_COL_EVENT_JSON
			}, 					
			EVENTS_COL_ID + " = ?",
			new String[] { eventId },
			null, 
			null, 
			null,
			"1");
            
		Event event;
		if(!cursor.moveToFirst()) {
			event = null;
		} else {
			event = getEvent(cursor);
		}		
		cursor.close();
		
		return event;
	}

	// ====================================================================
	// remove event
	// ====================================================================
	public void removeEvent(String eventId) {
		SQLiteDatabase db = getWritableDatabase();
		// Deletes by id whatever list the event belongs to.
		db.delete(EVENTS_TABLE_NAME, EVENTS_COL_ID + " = ?", new String[] { eventId });
	}

	// ====================================================================
	// remove all events from list
	// ====================================================================
	public void removeAllEventsFromList(int appModuleId) {
		SQLiteDatabase db = getWritableDatabase();
		// Only event rows are deleted; the module's lists row is left in place.
		db.delete(EVENTS_TABLE_NAME, EVENTS_COL_LIST_ID + " = ?", new String[] { Integer.toString(appModuleId) });
	}
	
	private ContentValues getEventContentValues(int appModuleId, Event event) {		
		ContentValues cv = new ContentValues();
		cv.put(EVENTS_COL_ID, event.getId());
		cv.put(EVENTS_COL_LIST_ID, appModuleId);
		// getEventDatetime must be non-null here, since its milliseconds feed the column that
		// getEvents filters on.
		cv.put(EVENTS_COL_EVENT_DATETIME_UTC, event.getEventDatetime().getTime());		
		cv.put(EVENTS_COL_LATITUDE, event.getLatitude());		
		cv.put(EVENTS_COL_LONGITUDE, event.getLongitude());		
		cv.put(EVENTS_COL_EVENT_JSON, event.getEventJsonString());		
		return cv;
	}
	
	/**
	 * Only the JSON column is read, so the result is whatever Event.safeParse returns for it; the
	 * id, date and coordinate columns play no part.
	 */
	private Event getEvent(Cursor cursor) {
		return Event.safeParse(
			cursor.getString(cursor.getColumnIndex(EVENTS_COL_EVENT_JSON)));
	}
		
}
