package com.dravodex.pelbenor.lib.rss.network.parser;

import java.util.List;

/**
 * One parsed feed: the channel's title, link and description with its articles in feed order.
 */
public class RssChannel {

	private final String title;
	private final String link;
	private final String description;
	private final List<RssArticle> articles;

	public RssChannel(String title, String link, String description, List<RssArticle> articles) {
		this.title = title;
		this.link = link;
		this.description = description;
		this.articles = articles;
	}

	public List<RssArticle> getArticles() {
		return articles;
	}

}
