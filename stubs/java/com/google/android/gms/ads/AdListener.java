// Stand-in for the ad service (Google Mobile Ads, com.google.android.gms.ads): not served by any
// registry here. Only the members AdsView calls.
package com.google.android.gms.ads;

/**
 * Told when an ad has loaded. Subclasses override what they need.
 */
public abstract class AdListener {

	public void onAdLoaded() {
	}
}
