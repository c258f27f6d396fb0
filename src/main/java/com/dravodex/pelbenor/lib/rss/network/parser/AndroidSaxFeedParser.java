/*
 * Parses an RSS 2.0 feed by attaching android.sax listeners to rss/channel and rss/channel/item,
 * then running a namespace-aware SAX reader over the feed's stream. The channel's title, link and
 * description go into instance fields. Each item start makes a new RssArticle, the item's child
 * listeners fill it, and the item end appends it to the list. parse() resets this state first and
 * builds the RssChannel from it once the reader is done, so two parse calls running at once on one
 * instance would mix their results. Any failure is logged and rethrown as a RuntimeException, and
 * the stream is closed in every case.
 */
package com.dravodex.pelbenor.lib.rss.network.parser;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Log;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * RSS 2.0 parser built on android.sax listeners for rss/channel and rss/channel/item.
 */
public class AndroidSaxFeedParser extends BaseFeedParser {

	/**
	 * Parse state written by the listeners below; it holds the last feed read until the next parse
	 * call resets it.
	 */
	private String title = null;
	private String link = null;
	private String description = null;
	private List<RssArticle> articles = null;
	private RssArticle currentArticle = null;

	public AndroidSaxFeedParser(String feedUrl) {
		super(feedUrl);
	}

	@Override
	public RssChannel parse() {
		// Reset so that a second parse on the same instance does not keep the previous feed's
		// channel values or articles.
		title = null;
		link = null;
		description = null;
		articles = new ArrayList<RssArticle>();
		currentArticle = null;

		// Listeners match only direct children along this path, so a title nested elsewhere, such
		// as inside channel/image, reaches no listener and cannot overwrite the channel's title.
		RootElement root = new RootElement(RSS);
		Element channel = root.getChild(CHANNEL);
		channel.getChild(TITLE).setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				title = body.trim();
			}
		});
		channel.getChild(LINK).setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				link = body.trim();
			}
		});
		channel.getChild(DESCRIPTION).setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				description = body.trim();
			}
		});

		Element item = channel.getChild(ITEM);
		// The article must exist before the child listeners call its setters; they fire only
		// inside an item, after this start.
		item.setStartElementListener(new StartElementListener() {
			public void start(Attributes attributes) {
				currentArticle = new RssArticle();
			}
		});
		// The finished article is appended in feed order and cleared, so nothing from one item
		// carries into the next.
		item.setEndElementListener(new EndElementListener() {
			public void end() {
				articles.add(currentArticle);
				currentArticle = null;
			}
		});
		item.getChild(TITLE).setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				currentArticle.setTitle(body.trim());
			}
		});
		item.getChild(LINK).setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				currentArticle.setLink(body.trim());
			}
		});
		item.getChild(DESCRIPTION).setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				currentArticle.setDescription(body.trim());
			}
		});
		item.getChild(PUB_DATE).setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				currentArticle.setDate(body.trim());
			}
		});

		InputStream inputStream = null;
		try {
			inputStream = getInputStream();
			// android.sax matches elements by namespace and local name, which only a namespace
			// aware reader reports. The reader also takes the encoding from the XML declaration.
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XMLReader reader = factory.newSAXParser().getXMLReader();
			reader.setContentHandler(root.getContentHandler());
			reader.parse(new InputSource(inputStream));
		} catch (Exception e) {
			// Logged and wrapped, so the caller gets no partial channel when the feed breaks part
			// way.
			Log.e("PelbeNor", "Error parsing feed (android.sax)", e);
			throw new RuntimeException(e);
		} finally {
			closeQuietly(inputStream);
		}
		// Channel values missing from the feed stay null; the article list is empty but never
		// null.
		return new RssChannel(title, link, description, articles);
	}
}
