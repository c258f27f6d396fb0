/*
 * Process-wide singleton that starts feed refreshes through RssUpdateService and runs paged reads
 * of stored entries on a background task. Every outcome goes to each registered listener.
 * Refreshes are gated by the stored feed record: no record means refresh, an updating record means
 * skip. Update results come back through a ResultReceiver bound to a Handler created on the
 * calling thread, so startUpdateRss must run on a thread with a Looper. Paged-read results carry a
 * token and the URL so listeners can tell requests apart.
 */
package com.dravodex.pelbenor.lib.rss.storagemanager;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import com.dravodex.pelbenor.lib.core.helper.CustomAsyncTask;
import com.dravodex.pelbenor.lib.core.network.BaseService;
import com.dravodex.pelbenor.lib.rss.model.FeedEntry;
import com.dravodex.pelbenor.lib.rss.model.FeedExtended;
import com.dravodex.pelbenor.lib.rss.network.RssUpdateService;
import com.dravodex.pelbenor.lib.rss.storagemanager.storage.RssStorage;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RssStorageManager {

	/**
	 * Bundles the arguments of one paged read so they can be handed to the background task.
	 */
	private class GetEntriesOlderThanTaskInput {
		String url;
		String oldestShownEntryCode;
		int limit;
	}


	/**
	 * thereAreMore tells the listener whether another page older than this one exists.
	 */
	private class GetEntriesOlderThanTaskOutput {
		List<FeedEntry> feedEntryList;
		boolean thereAreMore;
	}
	/**
	 * Runs RssStorage.getOlderThan off the caller's thread and reports through onOk or onError.
	 */
	private class GetEntriesOlderThanTask extends CustomAsyncTask<GetEntriesOlderThanTaskInput, GetEntriesOlderThanTaskOutput> {

		@Override
		protected GetEntriesOlderThanTaskOutput executeInBackground(GetEntriesOlderThanTaskInput getEntriesOlderThanTaskInput) throws Throwable {
			GetEntriesOlderThanTaskOutput output = new GetEntriesOlderThanTaskOutput();

			output.feedEntryList = new ArrayList<FeedEntry>();
			output.thereAreMore = false;

			// A URL with no stored record, or a null result from getOlderThan, yields an empty
			// list with thereAreMore false, not an error.
			FeedExtended feedExtended =
				RssStorage.getFeedExtended(getEntriesOlderThanTaskInput.url);
			if (feedExtended != null) {

				RssStorage.GetOlderThanResult getOlderThanResult =
					RssStorage.getOlderThan(
						getEntriesOlderThanTaskInput.url,
						getEntriesOlderThanTaskInput.oldestShownEntryCode,
						getEntriesOlderThanTaskInput.limit);
				if (getOlderThanResult != null) {
					output.feedEntryList = getOlderThanResult.feedEntryList;
					output.thereAreMore = getOlderThanResult.thereAreMore;
				}
			}

			return output;
		}

		@Override
		protected void onError(int token, GetEntriesOlderThanTaskInput getEntriesOlderThanTaskInput, Throwable throwable) {
			// Listeners get only the token and URL; the throwable is dropped.
			reportListenersGetEntriesOlderThanError(token, getEntriesOlderThanTaskInput.url);
		}

		@Override
		protected void onOk(int token, GetEntriesOlderThanTaskInput getEntriesOlderThanTaskInput, GetEntriesOlderThanTaskOutput getEntriesOlderThanTaskOutput) {
			reportListenersGetEntriesOlderThanOk(
				token, getEntriesOlderThanTaskInput.url, getEntriesOlderThanTaskOutput.feedEntryList, getEntriesOlderThanTaskOutput.thereAreMore);
		}
	}


	/** *************************************************************
	 * 				RSS STORAGE MANAGER
	 */////////////////////////////////////////////////////////////

	//Singleton
	private static RssStorageManager _instance = new RssStorageManager();
	/**
	 * Reporting iterates over a copy of this list, so a listener may unregister itself inside a
	 * callback without a ConcurrentModificationException. A listener added twice is notified
	 * twice, and unregisterListener removes one occurrence.
	 */
	private ArrayList<RssStorageManagerListener> listeners = new ArrayList<RssStorageManagerListener>();

	public static RssStorageManager getInstance() {
		// The field is already set when the class loads, so this branch is only a fallback.
		if (_instance == null) {
			_instance = new RssStorageManager();
		}

		return _instance;
	}

	private RssStorageManager() {}

	/**
	 * Returns the int from executeAsync immediately; the entries arrive later through
	 * onGetEntriesOlderThanOk or onGetEntriesOlderThanError.
	 */
	public int asyncGetEntriesOlderThan(String url, String oldestShownEntryCode, int limit) {

		GetEntriesOlderThanTaskInput getEntriesOlderThanTaskInput = new GetEntriesOlderThanTaskInput();
		getEntriesOlderThanTaskInput.url = url;
		getEntriesOlderThanTaskInput.oldestShownEntryCode = oldestShownEntryCode;
		getEntriesOlderThanTaskInput.limit = limit;

		return new GetEntriesOlderThanTask().executeAsync(getEntriesOlderThanTaskInput);
	}

	public boolean isRssUpdating(String url) {
		FeedExtended feedExtended = RssStorage.getFeedExtended(url);
		// A URL with no stored record counts as not updating.
		return (feedExtended == null) ? false : feedExtended.isUpdating();
	}

	public FeedEntry getEntry(String code) {
		return RssStorage.getEntry(code);
	}

	public void registerListener(final RssStorageManagerListener listener) {
		listeners.add(listener);
	}

	public void unregisterListener(final RssStorageManagerListener listener) {
		listeners.remove(listener);
	}


	/**
	 * With no record the refresh always starts. If the record is updating, nothing happens, even
	 * when force is true. Otherwise it starts when force is true or needsUpdate says so. For
	 * example, forceUpdateRss on an idle feed starts a refresh, but updateRssIfNeeded on that feed
	 * does nothing unless needsUpdate returns true.
	 */
	public void startUpdateRss(final String url, boolean force) {
		FeedExtended feedExtended = RssStorage.getFeedExtended(url);

		if (feedExtended == null) {
			startRssUpdateService(url);
		} else {
			if (! feedExtended.isUpdating()) {
				if (force || feedExtended.needsUpdate()) {
					startRssUpdateService(url);
				}
			}
		}
	}

	public void updateRssIfNeeded(final String url) {
		startUpdateRss(url, false);
	}

	public void forceUpdateRss(final String url) {
		startUpdateRss(url, true);
	}

	private void startRssUpdateService(final String url) {
		// The started event fires synchronously on the caller's thread, before the service is
		// launched.
		reportListenersUpdateStarted(url);
		// The Handler binds to the caller's Looper, so onReceiveResult and the finished or error
		// callbacks run on that thread.
		RssUpdateService.start(url, new ResultReceiver(new Handler()) {
			@Override
			protected void onReceiveResult(int resultCode, Bundle resultData) {
				// Any result code other than STATUS_OK is reported as an error.
				if (resultCode != BaseService.STATUS_OK) {
					reportListenersUpdateError(url);

				} else {
					reportListenersUpdateFinished(url);
				}
			}
		});
	}

	private void reportListenersUpdateStarted(String url) {
		// Each report method walks a snapshot, so listeners added or removed during delivery
		// affect only later events.
		Iterator<RssStorageManagerListener> i = new ArrayList<RssStorageManagerListener>(listeners).iterator();
		while (i.hasNext()) {
			RssStorageManagerListener listener = i.next();
			listener.onRssUpdateStarted(url);
		}
	}

	private void reportListenersUpdateFinished(String url) {
		Iterator<RssStorageManagerListener> i = new ArrayList<RssStorageManagerListener>(listeners).iterator();
		while (i.hasNext()) {
			RssStorageManagerListener listener = i.next();
			listener.onRssUpdateFinished(url);
		}
	}

	private void reportListenersUpdateError(String url) {
		Iterator<RssStorageManagerListener> i = new ArrayList<RssStorageManagerListener>(listeners).iterator();
		while (i.hasNext()) {
			RssStorageManagerListener listener = i.next();
			listener.onRssUpdateError(url);
		}
	}

	private void reportListenersGetEntriesOlderThanOk(int token, String url, List<FeedEntry> feedEntryList, boolean thereAreMore) {
		Iterator<RssStorageManagerListener> i = new ArrayList<RssStorageManagerListener>(listeners).iterator();
		while (i.hasNext()) {
			RssStorageManagerListener listener = i.next();
			listener.onGetEntriesOlderThanOk(token, url, feedEntryList, thereAreMore);
		}
	}

	private void reportListenersGetEntriesOlderThanError(int token, String url) {
		Iterator<RssStorageManagerListener> i = new ArrayList<RssStorageManagerListener>(listeners).iterator();
		while (i.hasNext()) {
			RssStorageManagerListener listener = i.next();
			listener.onGetEntriesOlderThanError(token, url);
		}
	}

	/**
	 * Every listener receives events for every URL, so implementations must filter by url, and by
	 * token for paged reads.
	 */
	public static interface RssStorageManagerListener {
		public void onRssUpdateStarted(String url);
		public void onRssUpdateFinished(String url);
		public void onRssUpdateError(String url);

		public void onGetEntriesOlderThanOk(int token, String url, List<FeedEntry> feedEntryList, boolean thereAreMore);
		public void onGetEntriesOlderThanError(int token, String url);
	}
}
