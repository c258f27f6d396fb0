// Stand-in for the repackaged ROME name
// com.google.code.rome.android.repackaged.com.sun.syndication.feed.synd.SyndContent: hands on to
// the served rome:rome:1.0 (com.sun.syndication.feed.synd.SyndContent). Only the member FeedEntry
// calls.
package com.google.code.rome.android.repackaged.com.sun.syndication.feed.synd;

/**
 * A piece of an entry's text (content or description).
 */
public class SyndContent {

	private final com.sun.syndication.feed.synd.SyndContent content;

	public SyndContent(com.sun.syndication.feed.synd.SyndContent content) {
		this.content = content;
	}

	public String getValue() {
		return content.getValue();
	}
}
