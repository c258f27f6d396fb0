/*
 * Refreshes one feed in the background and records the refresh in the feed's stored record. start
 * puts the URL into a Bundle under "url", which onExecuteService reads back. The service marks the
 * record as updating, creating it if absent, then fetches the feed over HTTP with the ROME fetcher
 * and stores its entries. It then stamps the last-update time. The finally block sets the record
 * back to idle when the fetch or store fails as well as when it succeeds.
 */
package com.dravodex.pelbenor.lib.rss.network;

import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Log;

import com.dravodex.pelbenor.lib.core.network.BaseService;
import com.dravodex.pelbenor.lib.rss.model.FeedExtended;
import com.dravodex.pelbenor.lib.rss.storagemanager.storage.RssStorage;
import com.google.code.rome.android.repackaged.com.sun.syndication.feed.synd.SyndFeed;
import com.google.code.rome.android.repackaged.com.sun.syndication.fetcher.FeedFetcher;
import com.google.code.rome.android.repackaged.com.sun.syndication.fetcher.impl.HttpURLFeedFetcher;

import java.net.URL;
import java.util.Date;

public class RssUpdateService extends BaseService {

	/**
	 * The "url" key must match the one read in onExecuteService; the receiver gets the outcome
	 * through BaseService.
	 */
	public static void start(String url, ResultReceiver receiver) {
		Bundle bundle = new Bundle();
		bundle.putString("url", url);
		startHelper(RssUpdateService.class, bundle, receiver);
	}


	@Override
	protected Bundle onExecuteService(Bundle input) throws Throwable {

		String url = input.getString("url");

		try {
			FeedExtended feedExtended = RssStorage.getFeedExtended(url);
			if (feedExtended == null) {
				// A feed never seen before gets a new record with both dates set to now, so the
				// status is saved before any network work starts.
				feedExtended = new FeedExtended(url, new Date(), FeedExtended.STATUS_UPDATING, new Date());
				RssStorage.putFeedExtended(feedExtended);
			} else {
				feedExtended.setStatus(FeedExtended.STATUS_UPDATING);
				feedExtended.setStatusUpdatedAt(new Date());
				RssStorage.putFeedExtended(feedExtended);
			}

			// Use this class's loader as the thread's context class loader
			try {
				// Any failure here is swallowed so the refresh still goes ahead with the default
				// loader.
				Thread.currentThread().setContextClassLoader(getClass().getClassLoader());
			} catch (Throwable ignored) {
			}

			long start = new Date().getTime();


			FeedFetcher feedFetcher = new HttpURLFeedFetcher();
			SyndFeed feed = feedFetcher.retrieveFeed(new URL(url));


			if (feed == null) {
				// A null feed is turned into an exception so the finally block still resets the
				// status and the error reaches BaseService.
				throw new Exception("Could not read feed");
			}

			long duration = new Date().getTime() - start;
			Log.d("PelbeNor", "Feed READ in: " + duration + "ms");
			start = new Date().getTime();

			RssStorage.putEntries(url, feed.getEntries());

			duration = new Date().getTime() - start;
			Log.d("PelbeNor", "Feed STORED in: " + duration + "ms");

			// The record is read again from storage rather than reusing the local object.
			feedExtended = RssStorage.getFeedExtended(url);
			if (feedExtended != null) {
				feedExtended.setLastUpdatedAt(new Date());
				RssStorage.putFeedExtended(feedExtended);
			} else {
				throw new Exception("feedExtended should already exist in DB");
			}

		} finally {
			// Without this reset, isUpdating would stay true and RssStorageManager.startUpdateRss
			// would refuse every later refresh of this URL, even a forced one.
			FeedExtended feedExtended = RssStorage.getFeedExtended(url);
			if (feedExtended != null) {
				feedExtended.setStatus(FeedExtended.STATUS_IDLE);
				feedExtended.setStatusUpdatedAt(new Date());
				RssStorage.putFeedExtended(feedExtended);
			}
		}

		// The caller learns only the result code; no data is returned.
		return Bundle.EMPTY;
	}
}
