package com.dravodex.pelbenor.lib.rss.network.parser;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Common part of the feed parsers: the feed's URL, the RSS 2.0 element names and the stream to
 * read.
 */
public abstract class BaseFeedParser implements FeedParser {

	protected static final String RSS = "rss";
	protected static final String CHANNEL = "channel";
	protected static final String ITEM = "item";
	protected static final String TITLE = "title";
	protected static final String LINK = "link";
	protected static final String DESCRIPTION = "description";
	protected static final String PUB_DATE = "pubDate";

	private final URL feedUrl;

	protected BaseFeedParser(String feedUrl) {
		try {
			this.feedUrl = new URL(feedUrl);
		} catch (MalformedURLException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * A new stream on the feed for each call.
	 */
	protected InputStream getInputStream() {
		try {
			return feedUrl.openStream();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	protected static void closeQuietly(InputStream inputStream) {
		if (inputStream != null) {
			try {
				inputStream.close();
			} catch (Exception e) {
				// nothing left to do with it
			}
		}
	}

}
