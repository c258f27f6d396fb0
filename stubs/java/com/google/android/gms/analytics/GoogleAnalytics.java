// Stand-in for Google Play Services (analytics, com.google.android.gms.analytics.GoogleAnalytics):
// not served by any registry here. Only the members Configuration calls.
package com.google.android.gms.analytics;

import android.content.Context;

/**
 * Process-wide analytics entry point that hands out trackers. Nothing goes to the network: each
 * tracker keeps and logs its hits.
 */
public class GoogleAnalytics {

	private static GoogleAnalytics instance = null;

	private final Context context;

	private GoogleAnalytics(Context context) {
		this.context = context;
	}

	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (instance == null) {
			// The application context outlives any activity that asks first.
			Context appContext = context.getApplicationContext();
			instance = new GoogleAnalytics(appContext != null ? appContext : context);
		}
		return instance;
	}

	/**
	 * A new tracker on every call, as the real one does; callers cache it per tracking id.
	 */
	public Tracker newTracker(String trackingId) {
		return new Tracker(trackingId);
	}
}
