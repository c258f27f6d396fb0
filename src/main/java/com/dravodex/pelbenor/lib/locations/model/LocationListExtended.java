/*
 * Mutable record of one module's sync state for its stored location list: data versions, download
 * type, status and timestamps. isIdle and isDataDownloading treat a non-idle status set more than
 * 300000 ms (five minutes) ago as stale. They then reset it to IDLE and restamp the time, so these
 * checks modify the object. mustUpdate compares the current and next data versions to decide
 * whether data must be fetched.
 */
package com.dravodex.pelbenor.lib.locations.model;

import java.util.Date;

public class LocationListExtended {
	public static final String DOWNLOAD_TYPE_FULL = "FULL";
	public static final String DOWNLOAD_TYPE_INCREMENTAL = "INCREMENTAL";
	
	public static final String STATUS_IDLE = "IDLE";
	public static final String STATUS_UPDATING_DATA_VERSION = "UPDATING_DATA_VERSION";
	public static final String STATUS_DOWNLOADING_DATA = "DOWNLOADING_DATA";
	
	private int appModuleId;
	private Date lastUpdatedAt;
	private int nextDataVersion;
	/**
	 * Zero means no data version is held yet, which mustUpdate treats as always needing an update.
	 */
	private int currentDataVersion = 0;
	private String status;
	private Date statusUpdatedAt;
	private String downloadType;
	private String lastUpdatedAtTimestamp;
	
	public LocationListExtended(int appModuleId, int currentDataVersion,
			String lastUpdatedAtTimestamp, String downloadType, Date lastUpdatedAt,
			int nextDataVersion, String status, Date statusUpdatedAt) {
		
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
	/**
	 * The timestamp is adopted only when the new version equals the current one. For example, with
	 * current 5, setNextDataVersion(5, t) stores both the version and t, while
	 * setNextDataVersion(6, t) stores only 6.
	 */
	public void setNextDataVersion(int nextDataVersion, String nextDataVersionTimestamp) {
		if (this.currentDataVersion == nextDataVersion) {
			this.nextDataVersion = nextDataVersion;
			this.lastUpdatedAtTimestamp = nextDataVersionTimestamp;
		} else {
			this.nextDataVersion = nextDataVersion;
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
	
	public void setLastUpdatedAtTimestamp(String localLastUpdatedTimestamp) {
		this.lastUpdatedAtTimestamp = localLastUpdatedTimestamp;
	}
	
	public int getCurrentDataVersion() {
		return currentDataVersion;
	}

	public void setCurrentDataVersion(int currentDataVersion) {
		this.currentDataVersion = currentDataVersion;
	}
	
	/**
	 * Only DOWNLOADING_DATA counts, and statusUpdatedAt must be non-null in that status. A status
	 * set four minutes ago returns true; one set six minutes ago is reset to IDLE and returns
	 * false.
	 */
	public boolean isDataDownloading() {
		boolean result = false;
		
		if (STATUS_DOWNLOADING_DATA.equals(this.status)) {
			Date statusExpiringTime = new Date(300000L + this.statusUpdatedAt.getTime());
			
			if(statusExpiringTime.compareTo(new Date()) < 0){
				//reset status since it has expired
				this.setStatus(STATUS_IDLE);
				this.setStatusUpdatedAt(new Date());
			} else {
				result = true;
			}
		}
		
		return result;
	}
	
	/**
	 * Unlike isDataDownloading, any status other than IDLE expires after the same five minutes,
	 * and statusUpdatedAt must then be non-null.
	 */
	public boolean isIdle() {
		boolean result = true;
		
		if (!STATUS_IDLE.equals(this.getStatus())) {
			Date statusExpiringTime = new Date(300000L + statusUpdatedAt.getTime());
			
			if (statusExpiringTime.compareTo(new Date()) < 0) {
				this.setStatus(STATUS_IDLE);
				this.setStatusUpdatedAt(new Date());
			} else {
				result = false;
			}
		}
		
		return result;
	}
	
	/**
	 * Current 3 with next 3 gives false. Current 3 with next 4 gives true, and current 0 gives
	 * true whatever next is.
	 */
	public boolean mustUpdate() {
		boolean result = true;
		
		if (this.currentDataVersion != 0 && (this.nextDataVersion == this.currentDataVersion)) {
			result = false;
		}
		
		return result;
	}
	
}
