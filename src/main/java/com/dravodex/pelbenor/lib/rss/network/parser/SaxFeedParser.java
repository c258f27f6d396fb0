/*
 * Parses an RSS 2.0 feed with the javax SAX parser and a handler that keeps the names of the open
 * elements on a stack. On every end tag the parent name on that stack decides where the collected
 * text goes: to the current item's article, to the channel's own fields, or nowhere. A finished
 * item is appended to the article list when its end tag is met under channel. parse() makes a new
 * handler per call and copies its fields into the RssChannel; failures are logged and rethrown,
 * and the stream is always closed.
 */
package com.dravodex.pelbenor.lib.rss.network.parser;

import android.util.Log;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * RSS 2.0 parser on the javax.xml.parsers SAX parser.
 */
public class SaxFeedParser extends BaseFeedParser {

	public SaxFeedParser(String feedUrl) {
		super(feedUrl);
	}

	@Override
	public RssChannel parse() {
		// A new handler per call, so the parser instance keeps no state between feeds.
		RssHandler handler = new RssHandler();
		InputStream inputStream = null;
		try {
			inputStream = getInputStream();
			// The default factory is not namespace aware, so the handler compares the tags'
			// qualified names.
			SAXParserFactory.newInstance().newSAXParser().parse(inputStream, handler);
		} catch (Exception e) {
			Log.e("PelbeNor", "Error parsing feed (SAX)", e);
			throw new RuntimeException(e);
		} finally {
			closeQuietly(inputStream);
		}
		// Only reached when the whole document parsed without an exception.
		return new RssChannel(handler.title, handler.link, handler.description, handler.articles);
	}

	/**
	 * Keeps the open elements on a stack so that a title is told apart by its parent: the
	 * channel's own, an item's, or another's (such as the channel image's), which is ignored.
	 */
	private static class RssHandler extends DefaultHandler {

		String title = null;
		String link = null;
		String description = null;
		final List<RssArticle> articles = new ArrayList<RssArticle>();

		/**
		 * Innermost open element at the head: push and peek both work on the front of the list.
		 */
		private final LinkedList<String> openElements = new LinkedList<String>();
		private final StringBuilder text = new StringBuilder();
		private RssArticle currentArticle = null;

		@Override
		public void startElement(String uri, String localName, String qName, Attributes attributes) {
			// Checked before the push, so isChild sees the item's parent; an item outside channel
			// starts no article.
			if (qName.equalsIgnoreCase(ITEM) && isChild(CHANNEL)) {
				currentArticle = new RssArticle();
			}
			openElements.push(qName);
			// Text restarts at each tag, so a leaf element collects exactly its own text.
			text.setLength(0);
		}

		@Override
		public void characters(char[] ch, int start, int length) {
			text.append(ch, start, length);
		}

		@Override
		public void endElement(String uri, String localName, String qName) {
			// Popped first so that isChild looks at the parent: for an item's title the stack
			// [title, item, channel, rss] becomes [item, channel, rss].
			openElements.pop();
			String value = text.toString().trim();
			// An item's own end tag does not take this branch: after the pop its parent is
			// channel, so it reaches the append below.
			if (currentArticle != null && isChild(ITEM)) {
				if (qName.equalsIgnoreCase(TITLE)) {
					currentArticle.setTitle(value);
				} else if (qName.equalsIgnoreCase(LINK)) {
					currentArticle.setLink(value);
				} else if (qName.equalsIgnoreCase(DESCRIPTION)) {
					currentArticle.setDescription(value);
				} else if (qName.equalsIgnoreCase(PUB_DATE)) {
					currentArticle.setDate(value);
				}
			} else if (isChild(CHANNEL)) {
				if (qName.equalsIgnoreCase(ITEM) && currentArticle != null) {
					articles.add(currentArticle);
					currentArticle = null;
				} else if (qName.equalsIgnoreCase(TITLE)) {
					title = value;
				} else if (qName.equalsIgnoreCase(LINK)) {
					link = value;
				} else if (qName.equalsIgnoreCase(DESCRIPTION)) {
					description = value;
				}
			}
			// Cleared so that the text between this end tag and the next tag is the only text the
			// parent's end tag collects.
			text.setLength(0);
		}

		/**
		 * Whether the innermost open element (the parent of the one at hand) is named parent.
		 */
		private boolean isChild(String parent) {
			// The empty check covers the root's end tag, when the pop has emptied the stack.
			return !openElements.isEmpty() && openElements.peek().equalsIgnoreCase(parent);
		}
	}
}
