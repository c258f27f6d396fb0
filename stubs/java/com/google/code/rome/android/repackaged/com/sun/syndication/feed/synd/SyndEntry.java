// Stand-in for the repackaged ROME name
// com.google.code.rome.android.repackaged.com.sun.syndication.feed.synd.SyndEntry: hands on to the
// served rome:rome:1.0 (com.sun.syndication.feed.synd.SyndEntry). Only the members FeedEntry
// calls.
package com.google.code.rome.android.repackaged.com.sun.syndication.feed.synd;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * One entry (item) of a feed.
 */
public class SyndEntry {

	private final com.sun.syndication.feed.synd.SyndEntry entry;

	public SyndEntry(com.sun.syndication.feed.synd.SyndEntry entry) {
		this.entry = entry;
	}

	public Date getPublishedDate() {
		return entry.getPublishedDate();
	}

	public Date getUpdatedDate() {
		return entry.getUpdatedDate();
	}

	public String getAuthor() {
		return entry.getAuthor();
	}

	public String getTitle() {
		return entry.getTitle();
	}

	public String getLink() {
		return entry.getLink();
	}

	/**
	 * A raw List, as in ROME; its elements are this package's SyndContent.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public List getContents() {
		List romeContents = entry.getContents();
		if (romeContents == null) {
			return null;
		}
		List contents = new ArrayList();
		for (Object content : romeContents) {
			contents.add(new SyndContent((com.sun.syndication.feed.synd.SyndContent) content));
		}
		return contents;
	}

	public SyndContent getDescription() {
		com.sun.syndication.feed.synd.SyndContent description = entry.getDescription();
		return description == null ? null : new SyndContent(description);
	}
}
