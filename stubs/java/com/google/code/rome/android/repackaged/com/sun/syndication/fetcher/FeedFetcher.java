// Stand-in for the repackaged ROME name
// com.google.code.rome.android.repackaged.com.sun.syndication.fetcher.FeedFetcher: hands on to the
// served rome:rome-fetcher:1.0 (com.sun.syndication.fetcher.FeedFetcher). Only the member
// RssUpdateService calls.
package com.google.code.rome.android.repackaged.com.sun.syndication.fetcher;

import com.google.code.rome.android.repackaged.com.sun.syndication.feed.synd.SyndFeed;
import com.google.code.rome.android.repackaged.com.sun.syndication.io.FeedException;

import java.io.IOException;
import java.net.URL;

/**
 * Fetches and parses a feed (RSS or Atom) from a URL.
 */
public interface FeedFetcher {

	SyndFeed retrieveFeed(URL feedUrl) throws IllegalArgumentException, IOException,
			FeedException, FetcherException;
}
