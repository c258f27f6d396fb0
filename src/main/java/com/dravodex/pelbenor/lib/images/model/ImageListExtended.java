/*
 * Holds one module's download bookkeeping: the locally stored data version, the version announced
 * next, a timestamp, the download type, and a status together with the time it was set. The status
 * checks treat a non-idle status older than five minutes as expired, resetting it to idle with a
 * fresh time as a side effect of the query. mustUpdate compares the stored and announced versions
 * to decide whether data must be fetched. The setters do no validation.
 */
package com.dravodex.pelbenor.lib.images.model;

import java.util.Date;

public class ImageListExtended {
    public static final String STATUS_IDLE = "IDLE";
    public static final String STATUS_UPDATING_DATA_VERSION = "UPDATING_DATA_VERSION";
    public static final String STATUS_DOWNLOADING_DATA = "DOWNLOADING_DATA";

    public static final String DOWNLOAD_TYPE_FULL = "FULL";
    public static final String DOWNLOAD_TYPE_INCREMENTAL = "INCREMENTAL";

    private int appModuleId;

    private Date lastUpdatedAt;
    /**
     * 0 means no data stored yet, which makes mustUpdate return true.
     */
    private int currentDataVersion = 0;
    private String lastUpdatedAtTimestamp;

    private int nextDataVersion;
    private String downloadType;
    private String status;
    private Date statusUpdatedAt;


    public ImageListExtended(int appModuleId, int currentDataVersion, String lastUpdatedAtTimestamp,
                             String downloadType, Date lastUpdatedAt,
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
     * Sets the nextDataVersion; the lastUpdatedAtTimestamp is also taken when the given
     * version equals the current data version.
     * @param nextDataVersion   The next data version
     * @param lastUpdatedAtTimestamp    The last updated at timestamp
     */
    public void setNextDataVersion(int nextDataVersion,
                                   String lastUpdatedAtTimestamp) {
        // The timestamp is taken only when the announced version equals the stored one: with
        // current 4, calling with 4 updates both fields, while calling with 5 stores the version
        // and keeps the old timestamp.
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
        // Only DOWNLOADING_DATA counts, and statusUpdatedAt must be non-null whenever that status
        // is set, since its time is read below.
        boolean ret = STATUS_DOWNLOADING_DATA.equals(status);

        // expiring time: 5 mins
        if (ret) {
            // BUILD EXPIRING DATE
            Date expiringDate = new Date(300000L + statusUpdatedAt.getTime());

            // compare
            if (expiringDate.compareTo(new Date()) < 0) {
                // 1) silently assign the idle value (since it's trivial)
                this.setStatus(STATUS_IDLE);
                // The reset restamps the status time, so the next change starts a new five-minute
                // window.
                this.setStatusUpdatedAt(new Date());

                //  2) report it as not downloading
                ret = false;
            }
        }
        // For a status set at time t, a check before t plus 300000 ms returns true; a later check
        // returns false and leaves the status idle.
        return ret;
    }

    /**
     * Any status other than IDLE, including UPDATING_DATA_VERSION or null, falls through to the
     * same five-minute expiry, which reads statusUpdatedAt.
     */
    public boolean isIdle() {
        boolean ret = false;

        // check the current status
        if (STATUS_IDLE.equals(getStatus())) {
            ret = true;
        } else {
            // BUILD EXPIRING DATE
            Date expiringDate = new Date(300000L + statusUpdatedAt.getTime());

            // compare
            if (expiringDate.compareTo(new Date()) < 0) {
                // 1) silently assign the idle value (since it's trivial)
                this.setStatus(STATUS_IDLE);
                this.setStatusUpdatedAt(new Date());

                //  2) report it as idle
                ret = true;
            }
        }

        // True either when already idle or when an older non-idle status has just been reset.
        return ret;
    }

    public boolean mustUpdate() {
        // With current 3, next 3 gives false and next 4 gives true; current 0 gives true whatever
        // the next version is.
        return ((currentDataVersion == 0) ||
                (nextDataVersion != currentDataVersion));
    }
}
