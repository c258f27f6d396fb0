// Stand-in for the repackaged ROME name
// com.google.code.rome.android.repackaged.com.sun.syndication.feed.synd.SyndFeed: hands on to the
// served rome:rome:1.0 (com.sun.syndication.feed.synd.SyndFeed). Only the member RssUpdateService
// calls.
package com.google.code.rome.android.repackaged.com.sun.syndication.feed.synd;

import java.util.ArrayList;
import java.util.List;

/**
 * A fetched feed.
 */
public class SyndFeed {

	private final com.sun.syndication.feed.synd.SyndFeed feed;

	public SyndFeed(com.sun.syndication.feed.synd.SyndFeed feed) {
		this.feed = feed;
	}

	/**
	 * A raw List, as in ROME; its elements are this package's SyndEntry.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public List getEntries() {
		List entries = new ArrayList();
		List romeEntries = feed.getEntries();
		if (romeEntries != null) {
			for (Object entry : romeEntries) {
				entries.add(new SyndEntry((com.sun.syndication.feed.synd.SyndEntry) entry));
			}
		}
		return entries;
	}
}
