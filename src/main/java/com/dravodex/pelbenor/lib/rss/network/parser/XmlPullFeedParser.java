package com.dravodex.pelbenor.lib.rss.network.parser;

import android.util.Log;
import android.util.Xml;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/**
 * Xml Pull Parser implementation. Uses the build in XmlPullParser available with the Android SDK.
 *
 */
public class XmlPullFeedParser extends BaseFeedParser {

  // names of the XML tags
  public static final String RSS_CHANNEL = "channel";
  public static final String RSS_PUB_DATE = "pubDate";
  public static final String RSS_DESCRIPTION = "description";
  public static final String RSS_LINK = "link";
  public static final String RSS_TITLE = "title";
  public static final String RSS_ITEM = "item";

  /**
   * Atom and RSS share the "title" and "link" names.
   */
  public static final String ATOM_TITLE = "title";
  public static final String ATOM_SUMMARY = "summary";
  public static final String ATOM_LINK = "link";
  public static final String ATOM_FEED = "feed";
  public static final String ATOM_ENTRY = "entry";
  public static final String ATOM_PUBLISHED = "published";
  public static final String ATOM_CONTENT = "content";

  public XmlPullFeedParser(String feedUrl) {
    super(feedUrl);
  }

  @Override
  public RssChannel parse() {
		RssArticle currentMessage = null;
    List<RssArticle> messages = null;
    XmlPullParser parser = Xml.newPullParser();
    InputStream inputStream = null;
    try {
      inputStream = this.getInputStream();
      // auto-detect the encoding from the stream
      parser.setInput(inputStream, null);
      int eventType = parser.getEventType();
      boolean done = false;
      
      // Stops at the closing channel or feed tag, so nothing after it is read.
      while (eventType != XmlPullParser.END_DOCUMENT && !done){
        String tagName = null;

	      //There are two possible formats: RSS & Atom.
        switch (eventType){
          case XmlPullParser.START_DOCUMENT:
            // The first event after setInput is START_DOCUMENT, so the list exists before any item
            // is added.
            messages = new ArrayList<RssArticle>();
            break;
          case XmlPullParser.START_TAG:
            tagName = parser.getName();
            if (tagIsEither(tagName, RSS_ITEM, ATOM_ENTRY)) {
              currentMessage = new RssArticle();
            } else if (currentMessage != null){
              // nextText leaves the parser on this element's end tag, which the next() below
              // skips, so END_TAG handling never sees these child tags. An Atom link is an empty
              // element whose href holds the address (its alternate or rel-less one is taken); its
              // end tag reaches END_TAG, which ignores it.
              if (tagIsEither(tagName, RSS_LINK, ATOM_LINK)){
                String href = parser.getAttributeValue(null, "href");
                String rel = parser.getAttributeValue(null, "rel");
                if (href == null) {
                  currentMessage.setLink(parser.nextText());
                } else if (rel == null || rel.equals("alternate")) {
                  currentMessage.setLink(href);
                }
              } else if (tagIsEither(tagName, RSS_DESCRIPTION, ATOM_CONTENT)){
                currentMessage.setDescription(parser.nextText());
              } else if (tagName.equalsIgnoreCase(ATOM_SUMMARY)) {

								//Only use the summary when no description has been set yet.
	              if (currentMessage.getDescription() == null)
	              {
		              currentMessage.setDescription(parser.nextText());
	              }

              } else if (tagIsEither(tagName, RSS_PUB_DATE, ATOM_PUBLISHED)){
                currentMessage.setDate(parser.nextText());
              } else if (tagIsEither(tagName, RSS_TITLE, ATOM_TITLE)){
                currentMessage.setTitle(parser.nextText());
              }
            }
            break;
          case XmlPullParser.END_TAG:
	          tagName = parser.getName();
            // An article is kept only when its closing item or entry tag is reached; one cut off
            // by the end of input is dropped.
            if (currentMessage != null && tagIsEither(tagName, RSS_ITEM, ATOM_ENTRY)){
              messages.add(currentMessage);
              currentMessage = null;
            }

						if (tagIsEither(tagName, RSS_CHANNEL, ATOM_FEED)) {
							done = true;
						}

						break;
        }
        
        eventType = parser.next();
      }
    } catch (Exception e) {
      Log.e("AndroidNews::PullFeedParser", e.getMessage(), e);
      // Any read or parse error surfaces as RuntimeException; no partial list is returned.
      throw new RuntimeException(e);
    } finally {
      closeQuietly(inputStream);
    }
    
    // The channel's title, link and description are fixed literals; only the articles come from
    // the feed.
    return new RssChannel("title", "link", "description", messages);
  }

	private boolean tagIsEither(String tag, String option1, String option2) {
		// Matching ignores case, so "PUBDATE" also matches "pubDate".
		return tag.equalsIgnoreCase(option1) || tag.equalsIgnoreCase(option2);
	}
}
