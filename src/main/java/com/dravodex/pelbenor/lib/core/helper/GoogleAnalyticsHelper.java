/*
 * Stores two analytics account ids as configuration strings and sends screen views and exceptions
 * through the per-id trackers that Configuration keeps. Both senders do nothing for a null or
 * empty id. They also log any failure instead of throwing it, so a broken analytics call does not
 * interrupt the caller.
 */
package com.dravodex.pelbenor.lib.core.helper;

import android.util.Log;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.StandardExceptionParser;
import com.google.android.gms.analytics.Tracker;

public class GoogleAnalyticsHelper {
	
	/**
	 * Uses its own key, independent of the general account id below.
	 */
	public static void setDraftsGoogleAnalyticsAccountId(String googleAnalyticsAccountId) {
		Configuration.setConfigurationString("drafts_google_analytics_account_id", googleAnalyticsAccountId);
	}
	
	public static String getDraftsGoogleAnalyticsAccountId() {
		return Configuration.getConfigurationString("drafts_google_analytics_account_id", null);
	}
	
	public static void setGoogleAnalyticsAccountId(String googleAnalyticsAccountId) {
		Configuration.setConfigurationString("google_analytics_account_id", googleAnalyticsAccountId);
	}
	
	public static String getGoogleAnalyticsAccountId() {
		return Configuration.getConfigurationString("google_analytics_account_id", null);
	}
	
	public static void trackPageView(String analyticsAccountId, String pageName) {
		if (!StringHelper.isNullOrEmpty(analyticsAccountId)) {
			try {
				Tracker tracker = Configuration.getGoogleAnalyticsTracker(analyticsAccountId);
				// The screen name is set on the shared tracker, so it stays in place for later
				// hits from that tracker until it is changed.
				tracker.setScreenName(pageName);
				tracker.send(new HitBuilders.AppViewBuilder().build());
			} catch (Throwable t) {
				Log.e(Configuration.TAG, "Error sending analytics info", t);
			}
		}
	}

	public static void trackException(String analyticsAccountId, String message, Throwable t, boolean fatal) {
		if (!StringHelper.isNullOrEmpty(analyticsAccountId)) {
			try {
				Tracker tracker = Configuration.getGoogleAnalyticsTracker(analyticsAccountId);
				// The description is the message followed directly by the parser's text for this
				// thread and throwable, with no separator between them.
				tracker.send(new HitBuilders.ExceptionBuilder()
						.setDescription(
								message + new StandardExceptionParser(Configuration.getContext(), null)
										.getDescription(Thread.currentThread().getName(), t))
						.setFatal(fatal)
						.build());
			} catch (Throwable e) {
				Log.e(Configuration.TAG, "Error sending analytics info", e);
			}
		}
	}
	
}
