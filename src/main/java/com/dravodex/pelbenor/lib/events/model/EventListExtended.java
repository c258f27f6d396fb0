/*
 * Holds one module's download bookkeeping: the current and next data versions, the last-updated
 * timestamp, the download type, and a status string with the time it was set. mustUpdate compares
 * the versions to decide whether a download is needed. isDataDownloading and isIdle treat a
 * non-idle status older than five minutes as expired and reset it to IDLE as a side effect.
 */
package com.dravodex.pelbenor.lib.events.model;

import java.util.Date;

public class EventListExtended {
	public static final String STATUS_IDLE = "IDLE";
	public static final String STATUS_UPDATING_DATA_VERSION = "UPDATING_DATA_VERSION";
	public static final String STATUS_DOWNLOADING_DATA = "DOWNLOADING_DATA";
	public static final String DOWNLOAD_TYPE_FULL = "FULL";
	public static final String DOWNLOAD_TYPE_INCREMENTAL = "INCREMENTAL";

	/**
	 * 0 means nothing has been downloaded yet; mustUpdate always returns true for it.
	 */
	private int currentDataVersion = 0;	
	private int appModuleId;
	private String lastUpdatedAtTimestamp;
	private String downloadType;
	private Date lastUpdatedAt;
	private int nextDataVersion;
	private String status;
	private Date statusUpdatedAt;
	
	
	public EventListExtended(int appModuleId, int currentDataVersion,
			String lastUpdatedAtTimestamp, String downloadType,
			Date lastUpdatedAt, int nextDataVersion, String status,
			Date statusUpdatedAt) {
		super();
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
	 * The timestamp is stored only when the announced version equals the current one. For example,
	 * with current 3, next 3 stores the timestamp, while next 4 changes only nextDataVersion.
	 */
	public void setNextDataVersion(int nextDataVersion, String lastUpdatedAtTimestamp) {
		if (currentDataVersion == nextDataVersion) {
			this.nextDataVersion = nextDataVersion;
			this.lastUpdatedAtTimestamp = lastUpdatedAtTimestamp;			
		}else{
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

	public void setLastUpdatedAtTimestamp(String lastUpdatedAtTimestamp) {
		this.lastUpdatedAtTimestamp = lastUpdatedAtTimestamp;
	}

	public int getCurrentDataVersion() {
		return currentDataVersion;
	}

	public void setCurrentDataVersion(int currentDataVersion) {
		this.currentDataVersion = currentDataVersion;
	}
	
	public boolean isDataDownloading() {
		boolean dataDownloading = false;
		if (STATUS_DOWNLOADING_DATA.equals(status)) {
			// 5*60*1000 is 300000 ms. Example: set at 10:00 and checked at 10:06, the status
			// expired at 10:05, so it is reset and false is returned. statusUpdatedAt must be
			// non-null in this state.
			Date expiringTime = new Date(statusUpdatedAt.getTime() + 5*60*1000);
			if (expiringTime.compareTo(new Date()) < 0) {
				setStatus(STATUS_IDLE);
				setStatusUpdatedAt(new Date());
			} else {
				dataDownloading = true;
			}			
		}
		return dataDownloading;
	}
	
	public boolean isIdle() {
		boolean idle = true;
		// Any status other than IDLE counts as busy here, including UPDATING_DATA_VERSION, subject
		// to the same five-minute expiry.
		if (!STATUS_IDLE.equals(getStatus())) {
			Date expiringTime = new Date(statusUpdatedAt.getTime() + 5*60*1000);
			if (expiringTime.compareTo(new Date()) < 0) {
				setStatus(STATUS_IDLE);
				setStatusUpdatedAt(new Date());
			} else {
				idle = false;
			}			
		}
		return idle;
	}
	
	public boolean mustUpdate() {
		boolean result = false;
		// For example, current 0 gives true, current 5 with next 5 gives false, and current 5 with
		// next 6 gives true.
		if (currentDataVersion == 0 || (nextDataVersion != currentDataVersion))
			result = true;
		return result;
	}
}
