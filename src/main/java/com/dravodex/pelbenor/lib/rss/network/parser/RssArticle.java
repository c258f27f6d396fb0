package com.dravodex.pelbenor.lib.rss.network.parser;

/**
 * One feed item as read by a FeedParser. Fields are null until their element is read; the date is
 * the feed's raw text.
 */
public class RssArticle {

	private String title = null;
	private String link = null;
	private String description = null;
	private String date = null;

	public RssArticle() {
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

}
