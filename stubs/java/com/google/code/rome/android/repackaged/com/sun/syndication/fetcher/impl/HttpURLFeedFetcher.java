// Stand-in for the repackaged ROME name
// com.google.code.rome.android.repackaged.com.sun.syndication.fetcher.impl.HttpURLFeedFetcher:
// hands on to the served rome:rome-fetcher:1.0 (com.sun.syndication.fetcher.impl
// .HttpURLFeedFetcher). Only the members RssUpdateService calls.
package com.google.code.rome.android.repackaged.com.sun.syndication.fetcher.impl;

import com.google.code.rome.android.repackaged.com.sun.syndication.feed.synd.SyndFeed;
import com.google.code.rome.android.repackaged.com.sun.syndication.fetcher.FeedFetcher;
import com.google.code.rome.android.repackaged.com.sun.syndication.fetcher.FetcherException;
import com.google.code.rome.android.repackaged.com.sun.syndication.io.FeedException;

import java.io.IOException;
import java.net.URL;

/**
 * Fetches a feed over HttpURLConnection with ROME's fetcher and wraps the result, translating
 * ROME's exceptions into the repackaged ones.
 */
public class HttpURLFeedFetcher implements FeedFetcher {

	private final com.sun.syndication.fetcher.impl.HttpURLFeedFetcher fetcher =
			new com.sun.syndication.fetcher.impl.HttpURLFeedFetcher();

	public HttpURLFeedFetcher() {
	}

	@Override
	public SyndFeed retrieveFeed(URL feedUrl) throws IllegalArgumentException, IOException,
			FeedException, FetcherException {
		com.sun.syndication.feed.synd.SyndFeed feed;
		try {
			feed = fetcher.retrieveFeed(feedUrl);
		} catch (com.sun.syndication.io.FeedException e) {
			throw new FeedException(e.getMessage(), e);
		} catch (com.sun.syndication.fetcher.FetcherException e) {
			throw new FetcherException(e);
		}
		return feed == null ? null : new SyndFeed(feed);
	}
}
