package com.dravodex.pelbenor.lib.rss.model;

import java.util.Date;

/**
 * Update bookkeeping for one feed URL. The status is STATUS_IDLE or STATUS_UPDATING, with the time
 * it last changed.
 */
public class FeedExtended {
	/* Constants
	 */
	public final static int MIN_UPDATE_INTERVAL_MINUTES = 20;
	public final static String STATUS_IDLE = "IDLE";
	public final static String STATUS_UPDATING = "UPDATING";
	
	private String url;
	private Date lastUpdatedAt;
	private Date statusUpdatedAt;
	private String status;
	
	public FeedExtended(String url, Date lastUpdatedAt, String status, Date statusUpdatedAt){
		this.url = url;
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

	public boolean needsUpdate(){
		Date now = new Date();
		
		// 20 minutes = 1,200,000 ms. lastUpdatedAt must not be null.
		return (now.getTime() - this.lastUpdatedAt.getTime()) > (MIN_UPDATE_INTERVAL_MINUTES * 60 * 1000);
	}

	/**
	 * Checks if it is updating. 
	 * If IDLE ot the status has been UPDATING for more than 10 minutes: false
	 * Otherwise: true
	 */
	public boolean isUpdating() {
		// Changes state as a side effect. An UPDATING status older than 600,000 ms (10 minutes) is
		// reset to IDLE. Any status other than IDLE counts as updating. statusUpdatedAt must not
		// be null in that case.
		if(STATUS_IDLE.equals(status)){
			// Idle: Not updating
			return false;
		} else {
			// Not idle: Updating?
			
			Date expiringTime = new Date(statusUpdatedAt.getTime()+(10 * 60 * 1000));
			
			if(expiringTime.compareTo(new Date()) < 0){
				// UPDATING has expired
				this.setStatus(STATUS_IDLE);
				this.setStatusUpdatedAt(new Date());
				return false;
			} else {
				// UPDATING has not expired yet
				return true;
			}
		}
	}
}
