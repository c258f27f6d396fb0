package com.dravodex.pelbenor.lib.rss.network.parser;

/**
 * Simple enum to define available parser-types. When adding a new type don't forget to register it
 * to the FeedParserFactory as well
 */
public enum ParserType {
	/**
	 * Each constant needs a case in FeedParserFactory.getParser, or null is returned.
	 */
	SAX, DOM, ANDROID_SAX, XML_PULL
}
