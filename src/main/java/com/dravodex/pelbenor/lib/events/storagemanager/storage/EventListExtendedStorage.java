/*
 * Exposes the database helper through static methods backed by one instance, which is built when
 * the class initialises, using Configuration.getContext. The put methods insert or update: each
 * looks up an existing row by its key, then calls the helper's insert or update. getEvents pages
 * through results by asking for one row more than the limit to learn whether more remain.
 * putEvents applies a batch in order and deletes events flagged for incremental removal.
 */
package com.dravodex.pelbenor.lib.events.storagemanager.storage;

import android.util.Log;

import com.dravodex.pelbenor.lib.core.helper.Configuration;
import com.dravodex.pelbenor.lib.events.model.Event;
import com.dravodex.pelbenor.lib.events.model.EventListExtended;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class EventListExtendedStorage {
	
	/**
	 * Built during class initialisation, so Configuration must already hold a context when a
	 * static method is first used; a failure here reaches callers as an
	 * ExceptionInInitializerError wrapping the RuntimeException.
	 */
	private static EventListExtendedStorage _instance = new EventListExtendedStorage();

	private EventListExtendedDbHelper eventListExtendedDbHelper = null;

	private EventListExtendedStorage() {
		try {
			this.eventListExtendedDbHelper = new EventListExtendedDbHelper(Configuration.getContext());
		} catch(Throwable th) {
			Log.e("PelbeNor", "Error initializing EventListExtendedDbHelper", th);
			throw new RuntimeException(th);
		}
	}
	
	// ====================================================================
	// getListExtended
	// ====================================================================
	public static EventListExtended getListExtended(int appModuleId) {
		return _instance.eventListExtendedDbHelper.findList(appModuleId);
	}
	
	// ====================================================================
	// putListExtended
	// ====================================================================
	public static void putListExtended(EventListExtended eventListExtended) {
		// The lookup is needed because insertList would fail on an existing primary key instead of
		// overwriting it.
		EventListExtended existingListExtended = getListExtended(eventListExtended.getAppModuleId());
		if(existingListExtended == null) {
			_instance.eventListExtendedDbHelper.insertList(eventListExtended);
		} else {
			_instance.eventListExtendedDbHelper.updateList(eventListExtended);
		}		
	}
	
	// ====================================================================
	// getEvents
	// ====================================================================
	public static class GetEventsResult {
		public List<Event> eventList;
		public boolean thereAreMore;
	}
	public static GetEventsResult getEvents(
		int appModuleId, Date referenceDate, int getEventsMode, int offset, int limit) {
		
		GetEventsResult result = new GetEventsResult();		
		
		// Asking for limit + 1 rows detects more pages: with limit 10 and 11 rows back,
		// thereAreMore is true and the list is cut to the first 10; with 10 or fewer rows it is
		// false and the list is returned whole.
		List<Event> resultEventList = 
			_instance.eventListExtendedDbHelper.getEvents(
				appModuleId, referenceDate, getEventsMode, offset, limit + 1);
				
		if(resultEventList == null) {
			resultEventList = new ArrayList<Event>();
		}
		
		boolean resultThereAreMore;
		if(resultEventList.size() > limit) {
			resultThereAreMore = true;
			// subList returns a view backed by the fetched list, not a copy.
			resultEventList = resultEventList.subList(0, limit);
		} else {
			resultThereAreMore = false;
		}
		result.eventList = resultEventList;
		result.thereAreMore = resultThereAreMore;
		
		return result;
	}
	
	// ====================================================================
	// removeAllEvents
	// ====================================================================
	public static void removeAllEvents(int appModuleId) {
		_instance.eventListExtendedDbHelper.removeAllEventsFromList(appModuleId);
	}
	
	// ====================================================================
	// putEvent
	// ====================================================================
	public static void putEvent(int appModuleId, Event event) {
		// Existence is checked by event id alone, matching the events table's primary key, so an
		// event found under another module is updated and moved to appModuleId.
		Event existingEvent = _instance.eventListExtendedDbHelper.findEvent(event.getId());
		if(existingEvent == null) {
			_instance.eventListExtendedDbHelper.insertEvent(appModuleId, event);			
		} else {
			_instance.eventListExtendedDbHelper.updateEvent(appModuleId, event);			
		}		
	}
	
	// ====================================================================
	// putEvents
	// ====================================================================
	public static void putEvents(int appModuleId, List<Event> eventList) {
		// A null batch does nothing; entries are applied in list order, so a later entry for the
		// same id wins over an earlier one.
		if(eventList != null) {
			for(int i = 0; i < eventList.size(); i++) {
				Event event = eventList.get(i);
				if(event.isIncrementalTypeRemove()) {
					// Removal deletes by id from whichever list holds the event, not only from
					// appModuleId.
					_instance.eventListExtendedDbHelper.removeEvent(event.getId());
				} else {
					putEvent(appModuleId, event);
				}
			}
		}
	}
	
}
