/*
 * Maps a ParserType to a new FeedParser for the given URL, and the one-argument overload picks
 * ANDROID_SAX.
 */
package com.dravodex.pelbenor.lib.rss.network.parser;

public abstract class FeedParserFactory {

    public static FeedParser getParser(String feedUrl) {
        return getParser(ParserType.ANDROID_SAX, feedUrl);
    }

    @SuppressWarnings("incomplete-switch")
    public static FeedParser getParser(ParserType type, String feedUrl) {
        FeedParser returnValue = null;

        // A null type makes the switch throw NullPointerException rather than return null.
        switch (type) {
            case SAX:
                returnValue = new SaxFeedParser(feedUrl);
                break;
            case DOM:
                returnValue = new DomFeedParser(feedUrl);
                break;
            case ANDROID_SAX:
                returnValue = new AndroidSaxFeedParser(feedUrl);
                break;
            case XML_PULL:
                returnValue = new XmlPullFeedParser(feedUrl);
                break;
        }

        return returnValue;
    }
}
