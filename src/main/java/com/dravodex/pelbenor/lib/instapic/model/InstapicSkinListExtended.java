/*
 * Tracks the sync state of one app module's skin list: the stored data version, the version the
 * server last reported, a server timestamp sent back on the next request, the download type, and a
 * status with the time it was set. mustUpdate compares the two versions to decide whether a
 * download is due. isDataDownloading and isIdle treat a non-idle status older than five minutes as
 * stale and reset it to IDLE as a side effect.
 */
package com.dravodex.pelbenor.lib.instapic.model;

import java.util.Date;

/**
 * 
 * InstapicSkinListExtended that keep status of its instapic data.<br>
 * This class is independent of any platform (Android)
 * 
 * 
 */
public class InstapicSkinListExtended {
	public static final String DOWNLOAD_TYPE_FULL = "FULL";
	public static final String DOWNLOAD_TYPE_INCREMENTAL = "INCREMENTAL";

	public static final String STATUS_IDLE = "IDLE";
	public static final String STATUS_DOWNLOADING_DATA = "DOWNLOADING_DATA";
	public static final String STATUS_UPDATING_DATA_VERSION = "UPDATING_DATA_VERSION";

	private int appModuleId;
	/**
	 * Zero means no data has been downloaded yet, and mustUpdate treats that as needing an update
	 * whatever nextDataVersion holds.
	 */
	private int currentDataVersion = 0;
	private String lastUpdatedAtTimestamp;
	private String downloadType;
	private Date lastUpdatedAt;
	private int nextDataVersion;
	private String status;
	private Date statusUpdatedAt;

	public InstapicSkinListExtended(int appModuleId, int currentDataVersion, String lastUpdatedAtTimestamp,
			String downloadType, Date lastUpdatedAt, int nextDataVersion, String status, Date statusUpdatedAt) {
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
	 * If currentDataVersion is equal to nextDataVersion sets lastUpdatedAtTimestamp
	 * @param nextDataVersion
	 * @param lastUpdatedAtTimestamp
	 */
	public void setNextDataVersion(int nextDataVersion, String lastUpdatedAtTimestamp) {
		// The timestamp is stored only when the server reports the version already held, for
		// example current 3 and next 3. For next 4, only nextDataVersion changes and the old
		// timestamp is kept.
		if (currentDataVersion == nextDataVersion) {
			this.nextDataVersion = nextDataVersion;
			this.lastUpdatedAtTimestamp = lastUpdatedAtTimestamp;	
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

	/**
	 * Returns FULL or INCREMENTAL
	 * 
	 * @return
	 */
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
		boolean ret = false;

		if (STATUS_DOWNLOADING_DATA.equals(this.status)) {

			// 1000*60*5 is five minutes in milliseconds, so a status set at 12:00:00 counts as
			// stale after 12:05:00; statusUpdatedAt must be non-null here.
			Date expiringTime = new Date((1000*60*5) + this.statusUpdatedAt.getTime());
			if (expiringTime.compareTo(new Date()) < 0) {
				setStatus(STATUS_IDLE);
				setStatusUpdatedAt(new Date());
			} else {
				ret = true;
			}
		}

		return ret;
	}

	public boolean isIdle() {
		boolean ret = false;

		if (STATUS_IDLE.equals(getStatus())) {
			ret = true;
		} else {
			// When a stale non-idle status is reset here, this call still returns false; only a
			// later call sees IDLE.
			Date expiringTime = new Date((1000*60*5) + this.statusUpdatedAt.getTime());
			if (expiringTime.compareTo(new Date()) < 0) {
				setStatus(STATUS_IDLE);
				setStatusUpdatedAt(new Date());
			} else {
				ret = false;
			}
		}

		return ret;
	}

	public boolean mustUpdate() {
		boolean ret = false;

		// Example: current 0 gives true whatever next is; current 5 with next 6 gives true;
		// current 5 with next 5 gives false.
		if ((this.currentDataVersion == 0) || (this.nextDataVersion != this.currentDataVersion)) {
			ret = true;
		} else {
			ret = false;
		}

		return ret;
	}

}
