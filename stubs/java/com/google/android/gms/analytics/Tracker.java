// Stand-in for Google Play Services (analytics, com.google.android.gms.analytics.Tracker): not
// served by any registry here. Only the members GoogleAnalyticsHelper calls.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Sends hits for one tracking id. A hit is the builder's fields plus the tracker's own (tracking id,
 * screen name); it is kept in memory and logged instead of being sent over the network.
 */
public class Tracker {

	/** Oldest hits are dropped past this count so a long run does not grow without end. */
	private static final int MAX_KEPT_HITS = 500;

	private final String trackingId;
	private final Map<String, String> trackerFields = new HashMap<String, String>();
	private final List<Map<String, String>> sentHits = new ArrayList<Map<String, String>>();

	Tracker(String trackingId) {
		this.trackingId = trackingId;
		trackerFields.put("&tid", trackingId);
	}

	/**
	 * Applies to every later hit, as in the measurement protocol ("&cd").
	 */
	public void setScreenName(String screenName) {
		if (screenName == null) {
			trackerFields.remove("&cd");
		} else {
			trackerFields.put("&cd", screenName);
		}
	}

	public void send(Map<String, String> hitFields) {
		// The hit's own fields win over the tracker's.
		Map<String, String> hit = new HashMap<String, String>(trackerFields);
		if (hitFields != null) {
			hit.putAll(hitFields);
		}
		hit.put("&ht", String.valueOf(System.currentTimeMillis()));

		synchronized (sentHits) {
			sentHits.add(hit);
			if (sentHits.size() > MAX_KEPT_HITS) {
				sentHits.remove(0);
			}
		}
		Log.d("PelbeNor", "Analytics hit (stand-in, not sent) " + trackingId + ": " + hit);
	}
}
