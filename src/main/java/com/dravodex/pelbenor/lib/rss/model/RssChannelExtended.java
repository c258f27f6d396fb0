/*
 * Holds a parsed RssChannel together with its source url, the time it was last updated, and a
 * status string, IDLE or UPDATING per the constants, with the time that status was set. The class
 * only stores these values, except needsUpdate, which always returns true.
 */
package com.dravodex.pelbenor.lib.rss.model;

import com.dravodex.pelbenor.lib.rss.network.parser.RssChannel;

import java.util.Date;

public class RssChannelExtended {
	/* Constants
	 */
	public final static String STATUS_IDLE = "IDLE";
	public final static String STATUS_UPDATING = "UPDATING";
	
	private String url;
	private RssChannel rssChannel;
	private Date lastUpdatedAt;
	/**
	 * Records when status last changed, kept apart from lastUpdatedAt, which tracks the channel
	 * data itself.
	 */
	private Date statusUpdatedAt;
	private String status;
	
	public RssChannelExtended(String url, RssChannel rssChannel, Date lastUpdatedAt, String status, Date statusUpdatedAt){
		this.url = url;
		this.rssChannel = rssChannel;
		this.lastUpdatedAt = lastUpdatedAt;
		this.status = status;
		this.statusUpdatedAt = statusUpdatedAt;
	}
	
	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public RssChannel getRssChannel() {
		return rssChannel;
	}

	public void setRssChannel(RssChannel rssChannel) {
		this.rssChannel = rssChannel;
	}

	public Date getLastUpdatedAt() {
		return lastUpdatedAt;
	}

	public void setLastUpdatedAt(Date lastUpdatedAt) {
		this.lastUpdatedAt = lastUpdatedAt;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public Date getStatusUpdatedAt() {
		return statusUpdatedAt;
	}

	public void setStatusUpdatedAt(Date statusUpdatedAt) {
		this.statusUpdatedAt = statusUpdatedAt;
	}

	/**
	 * No time check is made, so any caller that consults this method treats the channel as needing
	 * an update on every check.
	 */
	public boolean needsUpdate(){
		return true;
	}
}
