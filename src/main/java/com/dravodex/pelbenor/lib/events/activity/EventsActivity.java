/*
 * Lists a module's events page by page from a local store that a background download keeps filled.
 * onPostCreateActivity registers with the shared EventsStorageManager, starts the download and
 * asks for the first page. Each async query returns a token, and a reply is accepted only when its
 * token, module id and current Status all match, so replies to superseded queries are dropped.
 * When the download finishes, the first page is queried again so the list reflects the new data.
 * onDestroy unregisters the listener.
 */
package com.dravodex.pelbenor.lib.events.activity;

import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.dravodex.pelbenor.lib.R;
import com.dravodex.pelbenor.lib.core.activity.AppModuleStartBaseActivity;
import com.dravodex.pelbenor.lib.events.model.AppModuleEvents;
import com.dravodex.pelbenor.lib.events.model.Event;
import com.dravodex.pelbenor.lib.events.storagemanager.EventsStorageManager;
import com.dravodex.pelbenor.lib.events.view.EventListView;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class EventsActivity extends AppModuleStartBaseActivity implements
		EventsStorageManager.EventsStorageManagerListener, EventListView.EventListViewListener {

	/**
	 * Idle means no query is pending. A reply in RetrievingFirstPage replaces the list, and one in
	 * RetrievingNewPage appends to it.
	 */
	private enum Status {
		Idle,
		RetrievingFirstPage,
		RetrievingNewPage
	};

	/*
	 * Internals
	 */
	private AppModuleEvents appModuleEvents;
	private EventsStorageManager eventsStorageManager;
	private Status status = Status.Idle;
	/**
	 * Token of the most recent query. Replies carrying any older token fail the check in the
	 * callbacks.
	 */
	private int storageManagerAsyncToken = 0;
	private EventListView eventListView;
	/**
	 * Replaced in onPreCreateActivity by a date in 1900.
	 */
	private Date referenceDate = new Date();

	/*
	 * Configuration (Constants)
	 */
	public static int EventsActivity_EVENTS_PER_PAGE = 40;

	/*
	 * Activity Lifecycle
	 */
	@Override
	protected void onPreCreateActivity(Bundle savedInstanceState) {
		super.onPreCreateActivity(savedInstanceState);
		appModuleEvents = new AppModuleEvents(appModule);

		// For getting all events (also events from the past)
		Calendar cal = Calendar.getInstance();
		// Month 0 is January. The time of day is kept from the current clock. Using such an early
		// reference makes the "future events" query return past events too.
		cal.set(1900, 0, 1);
		referenceDate = cal.getTime();
	}

	@Override
	protected void onCreateActivity(Bundle savedInstanceState) {
		super.onCreateActivity(savedInstanceState);
		buildUi();
	}

	@Override
	protected void onPostCreateActivity(Bundle savedInstanceState) {
		super.onPostCreateActivity(savedInstanceState);

		// Register to EventsStorageManager and start
		// downloading data
		eventsStorageManager = EventsStorageManager.getInstance();
		eventsStorageManager.registerListener(this);
		// Shows the spinner at once when a download for this module is already running.
		if (eventsStorageManager.isDataDownloading(appModuleId))
			onUpdateDataStarted(appModuleId);
		// Both URLs come from the module's custom_parameters, and a missing one throws before any
		// download starts.
		eventsStorageManager.startDownloadData(appModuleId, appModuleEvents.getVersionServiceUrl(),
				appModuleEvents.getDataServiceUrl());

		// Retrieve first page
		startRetrievingFirstPage();
	}

	@Override
	protected void onDestroy() {
		// The manager may still be null if the activity is destroyed before onPostCreateActivity
		// ran.
		if (eventsStorageManager != null)
			eventsStorageManager.unregisterListener(this);
		super.onDestroy();
	}

	/*
	 * Private Internals
	 */
	private void buildUi() {
		eventListView = new EventListView(this, this);
		appModuleBaseActivityMainContainer.addView(eventListView);
	}

	private void startRetrievingFirstPage() {
		// Unlike a new page, the first page is requested even while another query is pending.
		// Overwriting the token makes the earlier reply be ignored.
		status = Status.RetrievingFirstPage;
		storageManagerAsyncToken = eventsStorageManager.asyncGetFutureEvents(appModuleId, referenceDate, 0,
				EventsActivity_EVENTS_PER_PAGE);
	}

	private void startRetrievingNewPage(int eventsOffset) {
		// Requests for more events that arrive while a query is pending are dropped, not queued.
		// With 40 per page the view would ask for offset 40 next, then 80.
		if (status == Status.Idle) {
			status = Status.RetrievingNewPage;
			storageManagerAsyncToken = eventsStorageManager.asyncGetFutureEvents(appModuleId, referenceDate,
					eventsOffset, EventsActivity_EVENTS_PER_PAGE);
		}
	}

	/*
	 * EventsStorageManager Listener
	 */
	@Override
	public void onGetFutureEventsOk(int token, int appModuleId, List<Event> eventList, boolean thereAreMoreEvents) {
		// Stale tokens, other modules' replies, and replies arriving while Idle are all ignored.
		if (token == storageManagerAsyncToken && appModuleId == this.appModuleId
				&& (status == Status.RetrievingFirstPage || status == Status.RetrievingNewPage)) {
			if (status == Status.RetrievingFirstPage)
				eventListView.replaceEvents(eventList, thereAreMoreEvents);
			else if (status == Status.RetrievingNewPage)
				eventListView.addMoreEvents(eventList, thereAreMoreEvents);

			// Back to Idle so the next "more events" request can be served.
			status = Status.Idle;
		}
	}

	@Override
	public void onGetFutureEventsError(int token, int appModuleId) {
		if (token == storageManagerAsyncToken && appModuleId == this.appModuleId
				&& (status == Status.RetrievingFirstPage || status == Status.RetrievingNewPage)) {
			// Also returns to Idle, so a later page request can retry.
			status = Status.Idle;
			// TODO: What to do here?
			Log.e("PelbeNor", "EventsActivity: Error retrieving events from local storage");
		}
	}

	@Override
	public void onUpdateDataStarted(int appModuleId) {
		if (appModuleId == this.appModuleId)
			actionBar.showSpinningWheel(null);
	}

	@Override
	public void onUpdateDataFinished(int appModuleId) {
		if (appModuleId == this.appModuleId) {
			actionBar.hideSpinningWheel();
			// Reloads from offset 0 so the list shows the freshly downloaded data.
			startRetrievingFirstPage();
		}
	}

	@Override
	public void onUpdateDataError(int appModuleId) {
		if (appModuleId == this.appModuleId) {
			actionBar.hideSpinningWheel();
			// The toast appears only when this module has no downloaded data yet. With older data
			// on hand, the failure stays silent.
			if (eventsStorageManager != null && !eventsStorageManager.hasDataDownloaded(appModuleId))
				Toast.makeText(this, R.string.generic_network_error, Toast.LENGTH_SHORT).show();
		}
	}

	/*
	 * Event List View Listener
	 */
	@Override
	public void onEventClicked(Event event) {
		// A null bundle makes start() create a fresh one.
		EventDetailsActivity.start(this, appCode, appModuleId, event, null);
	}

	@Override
	public void onMoreEventsRequested(int eventsOffset) {
		startRetrievingNewPage(eventsOffset);
	}
}
