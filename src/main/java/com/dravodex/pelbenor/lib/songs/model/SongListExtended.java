/*
 * Holds the per-module sync record for the song list: the stored data version, the version the
 * server announced, the server timestamp sent with requests, and a status with the time it was
 * set. The two services set a busy status, persist the record and set it back to IDLE when done.
 * isIdle and areSongsDownloading treat a busy status older than five minutes as stale. mustUpdate
 * compares stored and announced versions to decide whether a download is due.
 */
package com.dravodex.pelbenor.lib.songs.model;

import java.util.Date;

public class SongListExtended {
	public static final String DOWNLOAD_TYPE_FULL = "FULL";
	public static final String DOWNLOAD_TYPE_INCREMENTAL = "INCREMENTAL";
	
	public static final String STATUS_IDLE = "IDLE";
	public static final String STATUS_UPDATING_DATA_VERSION = "UPDATING_DATA_VERSION";
	public static final String STATUS_DOWNLOADING_SONGS = "DOWNLOADING_SONGS";
	
	
	private int appModuleId;
	/**
	 * Zero means nothing has been downloaded yet, and mustUpdate then reports true whatever
	 * nextDataVersion holds.
	 */
	private int currentDataVersion = 0; 
	/**
	 * Server-supplied timestamp string sent as last_updated_at on version and download requests;
	 * new records start with an empty string.
	 */
	private String lastUpdatedAtTimestamp;
	private String downloadType;

	private Date lastUpdatedAt;
	private int nextDataVersion;
	private String status; //IDLE, UPDATING_DATA_VERSION, DOWNLOADING_SONGS
	private Date statusUpdatedAt; //ignore status if timeout exceeds, reset to IDLE

	public SongListExtended(int appModuleId, int currentDataVersion, String lastUpdatedAtTimestamp, String downloadType, Date lastUpdatedAt, int nextDataVersion, String status, Date statusUpdatedAt) {
		this.appModuleId = appModuleId;
		this.currentDataVersion = currentDataVersion;
		this.lastUpdatedAtTimestamp = lastUpdatedAtTimestamp;
		this.downloadType = downloadType;
		this.lastUpdatedAt = lastUpdatedAt;
		this.nextDataVersion = nextDataVersion;
		this.status = status;
		this.statusUpdatedAt = statusUpdatedAt;
	}
	
	public int getAppModuleId() {
		return appModuleId;
	}
	
	public void setAppModuleId(int appModuleId) {
		this.appModuleId = appModuleId;
	}
	
	public Date getLastUpdatedAt() {
		return lastUpdatedAt;
	}
	
	public void setLastUpdatedAt(Date lastUpdatedAt) {
		this.lastUpdatedAt = lastUpdatedAt;
	}
	
	public int getNextDataVersion() {
		return nextDataVersion;
	}
	
	public void setNextDataVersion(int nextDataVersion) {
		this.nextDataVersion = nextDataVersion;
	}
	
	//the timestamp is only taken over when the version did not change
	public void setNextDataVersion(int dataVersion, String currentTimestamp) {
		// Example: current 4 and announced 4 stores 4 and the new timestamp; announced 5 stores 5
		// and keeps the old timestamp, which the following download request still sends.
		if(currentDataVersion == dataVersion) {
			this.nextDataVersion = dataVersion;
			lastUpdatedAtTimestamp = currentTimestamp; 
		}
		else {
			this.nextDataVersion = dataVersion;
		}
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

	public String getDownloadType() {
		return downloadType;
	}
	
	public void setDownloadType(String downloadType) {
		this.downloadType = downloadType;
	}
	
	public String getLastUpdatedAtTimestamp() {
		return lastUpdatedAtTimestamp;
	}
	
	public void setLastUpdatedAtTimestamp(String lastUpdatedAtTimestamp) {
		this.lastUpdatedAtTimestamp = lastUpdatedAtTimestamp;
	}
	
	public int getCurrentDataVersion() {
		return currentDataVersion;
	}
	
	public void setCurrentDataVersion(int currentDataVersion) {
		this.currentDataVersion = currentDataVersion;
	}
	
	public boolean areSongsDownloading() {
		boolean result = false;
		
		// Only DOWNLOADING_SONGS counts here, so UPDATING_DATA_VERSION gives false;
		// statusUpdatedAt must be non-null in this branch or getTime throws.
		if(STATUS_DOWNLOADING_SONGS.equals(status)) { 
			//songs are downloading but is it valid? (status can become inconsistent on error, crash, etc)
			Date expiringTime = new Date(statusUpdatedAt.getTime() + 5 * 60 * 1000); //5 minutes timeout!
			if(expiringTime.compareTo(new Date()) < 0 ) {
				//status expired, set status to idle
				setStatus(SongListExtended.STATUS_IDLE);
				setStatusUpdatedAt(new Date());
			}
			else {
				result = true;
			}
		}
		
		return result;
	}
	
	public boolean isIdle() {
		boolean result = true;
		
		// Any non-idle status blocks here, including UPDATING_DATA_VERSION; a status set at 10:00
		// still blocks at 10:04 and is reset at 10:06.
		if(!STATUS_IDLE.equals(getStatus())) {
			//check if status can still be treated valid or is it expired?
			Date expiringTime = new Date(statusUpdatedAt.getTime() + 5 * 60 * 1000); //5 minutes timeout!
			if(expiringTime.compareTo(new Date()) < 0 ) {
				//status expired, set status to idle
				setStatus(SongListExtended.STATUS_IDLE);
				setStatusUpdatedAt(new Date());
			}
			else {
				result = false;  //another operation is still in progress
			}
		}
		
		return result;
	}
	
	public boolean mustUpdate() {
		// Example: current 0 gives true; current 3 with next 3 gives false; current 3 with next 5,
		// or next 2, gives true.
		return 
				currentDataVersion == 0 ||
				nextDataVersion != currentDataVersion;
	}
}
