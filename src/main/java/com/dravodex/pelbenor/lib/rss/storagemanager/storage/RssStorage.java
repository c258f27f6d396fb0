/*
 * Exposes static entry and feed operations over one RssDbHelper, created when the class is
 * initialised from Configuration.getContext. Entry writes only add codes not yet stored, feed
 * writes insert or update by url, and paging of older entries reports whether more remain.
 */
package com.dravodex.pelbenor.lib.rss.storagemanager.storage;

import android.util.Log;

import com.dravodex.pelbenor.lib.core.helper.Configuration;
import com.dravodex.pelbenor.lib.core.network.proxy.WebClient;
import com.dravodex.pelbenor.lib.core.storagemanager.storage.FileStorage;
import com.dravodex.pelbenor.lib.rss.model.FeedEntry;
import com.dravodex.pelbenor.lib.rss.model.FeedExtended;
import com.google.code.rome.android.repackaged.com.sun.syndication.feed.synd.SyndEntry;

import java.util.ArrayList;
import java.util.List;

public class RssStorage {

	public static class GetOlderThanResult {
		public List<FeedEntry> feedEntryList;
		public boolean thereAreMore;
	}

	/**
	 * Created eagerly in a static initialiser. The RuntimeException thrown on failure therefore
	 * surfaces as ExceptionInInitializerError on first use of the class.
	 */
	private static RssStorage _instance = new RssStorage();

	private RssDbHelper rssDbHelper = null;
	private RssStorage() {
		try {
			rssDbHelper = new RssDbHelper(Configuration.getContext());
		} catch (Throwable e) {
			Log.e("PelbeNor", "Error initializing RssStorage", e);
			throw new RuntimeException(e);
		}
	}

	public static FeedEntry getEntry(String _entryCode) {
		return _instance.rssDbHelper.findEntry(_entryCode);
	}

	/**
	 * A null list does nothing. Entries that convert to an empty FeedEntry are skipped. A code
	 * already stored keeps its row unchanged, so refetching a feed only adds new entries.
	 */
	public static void putEntries(String _feedUrl, List<SyndEntry> _entryList)
		throws WebClient.WebClientException,
			FileStorage.FileStorageException {
		if (_entryList != null) {
			for (int i = 0; i < _entryList.size(); i++) {
				SyndEntry entry = _entryList.get(i);
				FeedEntry feedEntry = FeedEntry.fromSyndEntry(_feedUrl, entry);
				if (!feedEntry.isEmpty()) {
					if (_instance.rssDbHelper.findEntry(feedEntry.getCode()) == null) {
						_instance.rssDbHelper.insertEntry(feedEntry);
					}
				}
			}
		}
	}

	public static List<FeedEntry> getNewerThan(String _feedUrl,
			String _newestShownEntryCode) {
		return _instance.rssDbHelper.getNewerEntriesThan(_feedUrl,
			_newestShownEntryCode);
	}

	public static GetOlderThanResult getOlderThan(String _feedUrl,
			String _oldestShownEntryCode, int _maxEntries) {
		// Asks for one more than wanted, so the extra row shows whether more exist. For example,
		// _maxEntries 10 with 11 rows returned sets thereAreMore and trims the list to 10.
		List<FeedEntry> resultFeedEntryList = _instance.rssDbHelper
			.getOlderEntriesThan(_feedUrl, _oldestShownEntryCode,
				_maxEntries + 1);
		if (resultFeedEntryList == null) {
			resultFeedEntryList = new ArrayList<FeedEntry>();
		}
		boolean resultThereAreMore = (resultFeedEntryList.size() > _maxEntries);
		if (resultThereAreMore) {
			// subList returns a view backed by the list returned from the helper.
			resultFeedEntryList = resultFeedEntryList.subList(0, _maxEntries);
		}

		GetOlderThanResult result = new GetOlderThanResult();
		result.feedEntryList = resultFeedEntryList;
		result.thereAreMore = resultThereAreMore;
		return result;
	}

	public static FeedExtended getFeedExtended(String _feedUrl) {
		return _instance.rssDbHelper.findFeed(_feedUrl);
	}

	/**
	 * Upserts keyed by url: it inserts when findFeed returns null and updates otherwise.
	 */
	public static void putFeedExtended(FeedExtended _feedExtended) {
		FeedExtended existingFeedExtended = getFeedExtended(_feedExtended.getUrl());
		if (existingFeedExtended == null) {
			_instance.rssDbHelper.insertFeed(_feedExtended);
		} else {
			_instance.rssDbHelper.updateFeed(_feedExtended);
		}
	}

}
