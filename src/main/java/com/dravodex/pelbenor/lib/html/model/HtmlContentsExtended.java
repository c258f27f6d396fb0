/*
 * Stored per-module record pairing the downloaded HtmlContents with update bookkeeping: the next
 * data version reported by the server, the last update time, and a status with its timestamp. The
 * two network services write status, version and contents. mustUpdate compares the stored data
 * version with nextDataVersion. isIdle and areContentsDownloading read the status and let a busy
 * status expire after five minutes, so a status that was never reset cannot block updates forever.
 */
package com.dravodex.pelbenor.lib.html.model;

import java.util.Date;

public class HtmlContentsExtended {

    // Constants
    public final static String STATUS_IDLE                          = "IDLE";
    /**
     * Statuses are compared with equals, so any other string, including null, counts as not idle
     * in isIdle.
     */
    public final static String STATUS_UPDATING_DATA_VERSION         = "UPDATING_DATA_VERSION";
    public final static String STATUS_DOWNLOADING_CONTENTS          = "DOWNLOADING_CONTENTS";

    // Vars
	private int appModuleId;
    private HtmlContents htmlContents;
    private Date lastUpdatedAt;
    private int nextDataVersion;
    private String status;
    private Date statusUpdatedAt;

    // Constructor
    public HtmlContentsExtended(int appModuleId,
                                HtmlContents htmlContents,
                                Date lastUpdatedAt,
                                int nextDataVersion,
                                String status,
                                Date statusUpdatedAt) {
        super();
        this.appModuleId = appModuleId;
        this.htmlContents = htmlContents;
        this.lastUpdatedAt = lastUpdatedAt;
        this.nextDataVersion = nextDataVersion;
        this.status = status;
        this.statusUpdatedAt = statusUpdatedAt;
    }

    // Getters / Setters
    public int getAppModuleId() {
        return appModuleId;
    }
    public void setAppModuleId(int appModuleId) {
        this.appModuleId = appModuleId;
    }

    public HtmlContents getHtmlContents() {
        return htmlContents;
    }
    public void setHtmlContents(HtmlContents htmlContents) {
        this.htmlContents = htmlContents;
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

        // Class methods
	public boolean mustUpdate() {
		// Example: stored data version 3 with nextDataVersion 4 returns true, and with 3 returns
		// false; a version of 0, as in the placeholder the services create, always returns true.
		return htmlContents == null ||
                htmlContents.getDataVersion() == 0 ||
				nextDataVersion > htmlContents.getDataVersion();
	}

    // A non-idle status older than five minutes is considered stale and reset to idle
    public boolean isIdle() {
        boolean idle = true;

        if(!HtmlContentsExtended.STATUS_IDLE.equals(getStatus())) {
            // 1000 * 60 * 5 is 300000 ms. With the status set at time T, at T+300001 it resets to
            // idle and true is returned, while at exactly T+300000 compareTo gives 0 and it still
            // counts as busy. The reset only changes this object, so the caller must store it to
            // persist it. statusUpdatedAt must be non-null whenever the status isn't idle.
            Date expiringTime = new Date(statusUpdatedAt.getTime() + 1000 * 60 * 5);
            if(expiringTime.compareTo(new Date()) < 0) {
                setStatus(HtmlContentsExtended.STATUS_IDLE);
                setStatusUpdatedAt(new Date());
            } else {
                idle = false;
            }
        }

        return idle;
    }

    public boolean areContentsDownloading() {
        boolean isDownloading = false;

        // Only DOWNLOADING_CONTENTS counts; UPDATING_DATA_VERSION returns false here and is not
        // reset by this method.
        if(HtmlContentsExtended.STATUS_DOWNLOADING_CONTENTS.equals(status)) {
            Date expiringTime = new Date(statusUpdatedAt.getTime() + 1000 * 60 * 5);
            if(expiringTime.compareTo(new Date()) < 0) {
                setStatus(HtmlContentsExtended.STATUS_IDLE);
                setStatusUpdatedAt(new Date());
            } else {
                isDownloading = true;
            }
        }

        return isDownloading;
    }

    public boolean shouldCheckDataVersion() {
        return true;
    }
	
}
