package com.dravodex.pelbenor.lib.rss.network.parser;

/**
 * Parser for an XML rss feed.
 */
public interface FeedParser {

	/**
	 * Reads the whole feed and returns it as one channel with its articles.
	 */
	RssChannel parse();

}
