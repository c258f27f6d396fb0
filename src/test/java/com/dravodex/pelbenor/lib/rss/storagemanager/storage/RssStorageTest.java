/*
 * Stores ROME entries for one feed URL in two batches and reads them back a page at a time. The
 * first batch repeats a title and link that the second batch sends again, and includes a blank
 * title. The page reads use the code of the last entry returned as the cursor for the next page.
 */
package com.dravodex.pelbenor.lib.rss.storagemanager.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dravodex.pelbenor.lib.core.helper.Configuration;
import com.dravodex.pelbenor.lib.rss.model.FeedEntry;
import com.google.code.rome.android.repackaged.com.sun.syndication.feed.synd.SyndEntry;
import com.sun.syndication.feed.synd.SyndContentImpl;
import com.sun.syndication.feed.synd.SyndEntryImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Stored entries: one per title and link, listed newest first in pages. */
@RunWith(RobolectricTestRunner.class)
public class RssStorageTest {

	/**
	 * Every entry in this test is stored and read under this one feed URL.
	 */
	private static final String FEED = "http://feeds.example/storage";

	/** An entry as ROME gives it; its date only as updated when published is null. */
	private static SyndEntry entry(String title, Date published, Date updated, String description) {
		SyndEntryImpl e = new SyndEntryImpl();
		e.setTitle(title);
		e.setLink("http://feeds.example/" + title);
		e.setPublishedDate(published);
		e.setUpdatedDate(updated);
		SyndContentImpl content = new SyndContentImpl();
		content.setValue(description);
		e.setDescription(content);
		// The filled ROME entry is wrapped in the repackaged SyndEntry type that
		// RssStorage.putEntries accepts.
		return new SyndEntry(e);
	}

	private static List<String> titles(List<FeedEntry> entries) {
		List<String> titles = new ArrayList<String>();
		for (FeedEntry e : entries) {
			// Content is printed beside the title, so the assertions can tell which copy of a
			// repeated entry was kept.
			titles.add(e.getTitle() + ": " + e.getContent());
		}
		return titles;
	}

	@Test
	public void entriesAreKeptOnceAndListedNewestFirstInPages() throws Exception {
		Configuration.setContext(RuntimeEnvironment.getApplication());
		// First batch: "a" published at 1000, "b" with only an updated date of 3000, and a blank
		// title at 4000.
		RssStorage.putEntries(FEED, Arrays.asList(entry("a", new Date(1000), null, "primera"),
				entry("b", null, new Date(3000), "b"), entry(" ", new Date(4000), null, "sin título")));
		// Second batch: "a" again with the same link but new content, plus "c" at 2000.
		RssStorage.putEntries(FEED, Arrays.asList(entry("a", new Date(1000), null, "segunda"),
				entry("c", new Date(2000), null, "c")));

		RssStorage.GetOlderThanResult first = RssStorage.getOlderThan(FEED, null, 2);
		// Newest first, the stored entries are b (3000), c (2000) and a (1000). The blank title,
		// although the newest, is not there. A page size of 2 gives b and c, with a still left, so
		// thereAreMore is true.
		assertEquals(Arrays.asList("b: b", "c: c"), titles(first.feedEntryList));
		assertTrue(first.thereAreMore);
		// The code of c, the last entry on the first page, is the cursor, and only the entry older
		// than it is returned.
		RssStorage.GetOlderThanResult next = RssStorage.getOlderThan(FEED, first.feedEntryList.get(1).getCode(), 2);
		// "primera" shows that the first stored copy of "a" was kept, and the later duplicate did
		// not replace it.
		assertEquals(Arrays.asList("a: primera"), titles(next.feedEntryList));
		assertFalse(next.thereAreMore);
	}
}
