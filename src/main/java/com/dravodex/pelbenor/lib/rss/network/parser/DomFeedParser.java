/*
 * Parses an RSS 2.0 feed by loading the whole document into a DOM tree and then walking the first
 * channel element's direct children. Channel title, link and description are read from those
 * children, and each item child is handed to parseItem, which reads its own direct children the
 * same way. Names are compared without regard to case, and a repeated element overwrites the
 * earlier value. Any error, including a feed with no channel, is logged and rethrown as a
 * RuntimeException, and the stream is closed in finally.
 */
package com.dravodex.pelbenor.lib.rss.network.parser;

import android.util.Log;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * RSS 2.0 parser that reads the whole feed into a DOM tree first.
 */
public class DomFeedParser extends BaseFeedParser {

	public DomFeedParser(String feedUrl) {
		super(feedUrl);
	}

	@Override
	public RssChannel parse() {
		InputStream inputStream = null;
		try {
			inputStream = getInputStream();
			Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(inputStream);
			// getElementsByTagName searches the whole document in document order, so the first
			// channel found anywhere is the one used.
			NodeList channels = document.getElementsByTagName(CHANNEL);
			if (channels.getLength() == 0) {
				// Caught by the catch below and wrapped again, so the caller sees a
				// RuntimeException whose cause is this one.
				throw new RuntimeException("The feed has no channel");
			}

			String title = null;
			String link = null;
			String description = null;
			List<RssArticle> articles = new ArrayList<RssArticle>();
			// Only the channel's direct children count, so an image's or item's title is not taken
			// for the channel's.
			NodeList channelChildren = channels.item(0).getChildNodes();
			for (int i = 0; i < channelChildren.getLength(); i++) {
				Node node = channelChildren.item(i);
				if (node.getNodeType() != Node.ELEMENT_NODE) {
					continue;
				}
				String name = node.getNodeName();
				if (name.equalsIgnoreCase(TITLE)) {
					title = text(node);
				} else if (name.equalsIgnoreCase(LINK)) {
					link = text(node);
				} else if (name.equalsIgnoreCase(DESCRIPTION)) {
					description = text(node);
				} else if (name.equalsIgnoreCase(ITEM)) {
					// The cast holds because non-element nodes were skipped above; articles keep
					// the items' order in the feed.
					articles.add(parseItem((Element) node));
				}
			}
			return new RssChannel(title, link, description, articles);
		} catch (Exception e) {
			Log.e("PelbeNor", "Error parsing feed (DOM)", e);
			throw new RuntimeException(e);
		} finally {
			closeQuietly(inputStream);
		}
	}

	/**
	 * Reads only the item's direct children; for repeated elements the last one wins, and fields
	 * with no element stay null.
	 */
	private RssArticle parseItem(Element item) {
		RssArticle article = new RssArticle();
		NodeList children = item.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node node = children.item(i);
			if (node.getNodeType() != Node.ELEMENT_NODE) {
				continue;
			}
			String name = node.getNodeName();
			if (name.equalsIgnoreCase(TITLE)) {
				article.setTitle(text(node));
			} else if (name.equalsIgnoreCase(LINK)) {
				article.setLink(text(node));
			} else if (name.equalsIgnoreCase(DESCRIPTION)) {
				article.setDescription(text(node));
			} else if (name.equalsIgnoreCase(PUB_DATE)) {
				article.setDate(text(node));
			}
		}
		return article;
	}

	/**
	 * getTextContent joins the text of all descendants; trim drops the surrounding whitespace, so
	 * "\n  News \n" becomes "News".
	 */
	private static String text(Node node) {
		String content = node.getTextContent();
		return (content == null) ? null : content.trim();
	}
}
