/*
 * Shows a paged, scrolling list of events held in memory and reports scroll-to-end and taps to a
 * required listener. replaceEvents swaps in a whole new list and scrolls to the top; addMoreEvents
 * appends a page and skips events whose id is already loaded. After either one,
 * signalItemsWithHeader recomputes which events begin a new year before the data-change
 * notification. fillItem reads that result so each row shows a year header only at those points.
 */
package com.dravodex.pelbenor.lib.events.view;

import android.content.Context;
import android.view.View;

import com.dravodex.pelbenor.lib.core.helper.DateUtil;
import com.dravodex.pelbenor.lib.core.view.list.BaseListView;
import com.dravodex.pelbenor.lib.events.model.Event;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class EventListView extends BaseListView {
	
	// ====================================================================
	// constants
	// ====================================================================
	public final static String EventListView_THEME_TABLE = "table1";

	
	// ====================================================================
	// EventListViewListener
	// ====================================================================
	public interface EventListViewListener {
		void onMoreEventsRequested(int loadedCount);
		void onEventClicked(Event event);
	}
	
	// ====================================================================
	// local variables
	// ====================================================================
	private EventListViewListener eventListViewListener;

	/**
	 * Set in the constructor so the count and item methods never see null; replaceEvents stores
	 * the caller's list itself rather than a copy.
	 */
	private List<Event> eventList = null;
	
	// this hash just signals which items 
	// should show the heading with the year
	private HashMap<String, Boolean> eventIdShowHeaderHash = new HashMap<String, Boolean>();

	// ====================================================================
	// constructor
	// ====================================================================
	public EventListView(final Context context, final EventListViewListener _eventListViewListener) {
		super(context, EventListView_THEME_TABLE);
		
		// Required because the scroll and click handlers call the listener without checking it.
		if(_eventListViewListener == null) {
			throw new RuntimeException("_eventListViewListener CANNOT be null");
		}

		eventList = new ArrayList<Event>();
		eventListViewListener = _eventListViewListener;

		configureListView();
	}
	
	// ====================================================================
	// replaceEvents
	// ====================================================================
	public void replaceEvents(List<Event> newEventList, boolean thereAreMore) {
		eventList = newEventList;
		
		if(thereAreMore) {
			notifyThereAreMoreItems();
		} else {
			notifyNoMoreItems();
		}
		
		signalItemsWithHeader();
		
		notifyDataSetChanged();
		
		// Scrolls back to the top only when the new list has rows.
		if(newEventList.size() > 0) {
			setSelectionFromTop(0, 0);
		}
	}
	
	// ====================================================================
	// addMoreEvents
	// ====================================================================
	public void addMoreEvents(List<Event> newEventList, boolean thereAreMore) {
		// A null or empty page returns before anything changes, including the more-items state.
		if(newEventList == null || newEventList.size() == 0) {
			return;
		}
		
		List<Event> mergedEventList = new ArrayList<Event>();
		mergedEventList.addAll(eventList);
		
		// Duplicates are found by a linear scan over the merged list, so n new events against m
		// loaded ones cost about n × m comparisons; repeats within the new page are dropped too,
		// because each added event joins the list being scanned.
		for(Event addedEvent : newEventList) {
			boolean found = false;
			for(Event existingEvent : mergedEventList) {
				if(addedEvent.getId().equals(existingEvent.getId())) {
					found = true;
					break;
				}
			}
			if(!found) {
				mergedEventList.add(addedEvent);
			}
		}
		
		eventList = mergedEventList;
		
		if(thereAreMore) {
			notifyThereAreMoreItems();
		} else {
			notifyNoMoreItems();
		}
				
		signalItemsWithHeader();
		
		notifyDataSetChanged();
	}
	
	private void signalItemsWithHeader() {
		eventIdShowHeaderHash.clear();
		if(eventList == null || eventList.size() == 0) {
			return;
		}
		
		// currentYear starts at 0, so the first event always gets a header; for years Y, Y, Y-1 in
		// list order, the first and third events are marked, and a year that comes back later gets
		// a second header.
		int currentYear = 0;
		for(Event event : eventList) {
			int eventYear = DateUtil.yearInt(event.getEventDatetime());
			if(currentYear != eventYear) {
				currentYear = eventYear;
				eventIdShowHeaderHash.put(event.getId(), true);
			}
		}
	}
	
	// ========================================================================
	// BaseListView implementation
	// ========================================================================
	@Override
	protected int getItemCount() {
		return eventList.size();
	}

	@Override
	protected Object getItem(int position) {
		return eventList.get(position);
	}

	@Override
	protected long getItemId(int position) {
		// Every row reports id 0; rows are addressed only by position.
		return 0;
	}

	@Override
	protected View getItemViewInstance() {
		return new EventListItemView(getContext(), EventListView_THEME_TABLE);
	}

	@Override
	protected void fillItem(View view, int position) {
		EventListItemView listItemView = (EventListItemView)view;
		Event event = eventList.get(position);		
		// The map only ever stores true, so a missing key means no header for that event.
		listItemView.fillItem(event, eventIdShowHeaderHash.get(event.getId()) != null);
	}
	
	@Override
	protected boolean onScrollForMoreItems() {
		// Passes the number of events already loaded to the listener.
		eventListViewListener.onMoreEventsRequested(eventList.size());
		return true;
	}

	@Override
	protected void onItemClicked(int position, View view) {
		// The position indexes eventList directly, the same list that getItem and fillItem read.
		eventListViewListener.onEventClicked(eventList.get(position));
	}
}
