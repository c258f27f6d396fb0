/*
 * Pairs an AppDescription with update bookkeeping: the app code, the version to move to, the last
 * update time, and a status string with the time it was set. mustUpdate compares the pending
 * version with the loaded one. isIdle treats a non-idle status older than 60 seconds as stale and
 * resets it to IDLE.
 */
package com.dravodex.pelbenor.lib.core.model;

import java.util.Date;

public class AppDescriptionExtended {
	
	public static final String STATUS_IDLE = "IDLE";
	public static final String STATUS_UPDATING_DESCRIPTION = "UPDATING_DESCRIPTION";
	public static final String STATUS_UPDATING_VERSION = "UPDATING_VERSION";

	private int appCode;
	private AppDescription appDescription;
	private Date lastUpdatedAt;
	private int nextVersion;
	private String status;
	private Date statusUpdatedAt;
	
	public AppDescriptionExtended(int appCode, AppDescription appDescription,
			Date lastUpdatedAt, int nextVersion, String status,
			Date statusUpdatedAt) {
		super();
		this.appCode = appCode;
		this.appDescription = appDescription;
		this.lastUpdatedAt = lastUpdatedAt;
		this.nextVersion = nextVersion;
		this.status = status;
		this.statusUpdatedAt = statusUpdatedAt;
	}
	
	public int getAppCode() {
		return appCode;
	}
	public void setAppCode(int appCode) {
		this.appCode = appCode;
	}
	public AppDescription getAppDescription() {
		return appDescription;
	}
	public void setAppDescription(AppDescription appDescription) {
		this.appDescription = appDescription;
	}
	public Date getLastUpdatedAt() {
		return lastUpdatedAt;
	}
	public void setLastUpdatedAt(Date lastUpdatedAt) {
		this.lastUpdatedAt = lastUpdatedAt;
	}
	public int getNextVersion() {
		return nextVersion;
	}
	public void setNextVersion(int nextVersion) {
		this.nextVersion = nextVersion;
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

	public boolean mustUpdate() {
		// Any difference counts, lower or higher, and appDescription must not be null.
		return this.nextVersion != this.appDescription.getVersion();
	}
	
	public boolean isIdle() {
		boolean run = true;
		// no es IDLE, si hace más de 60 segundos que está en corriendo
		if (!STATUS_IDLE.equals(this.getStatus())) {			
			Date sixtySecondsAfterCreation = new Date(this.statusUpdatedAt.getTime() + 60 * 1000);
			Date now = new Date();
			// Example: a status set 65 seconds ago is past the 60-second mark, so this call
			// changes the object to IDLE and returns true. A status set 30 seconds ago returns
			// false and stays as it is.
			if (sixtySecondsAfterCreation.compareTo(now) < 0) {
				// si hace más de 60 segundos, entonces cambio el estado a IDLE
				this.setStatus(STATUS_IDLE);
				this.setStatusUpdatedAt(new Date());
			} else {
				// si hace menos de 60 segundos, hay que esperar.
				run = false;
			}
		}
		return run;
	}
}
