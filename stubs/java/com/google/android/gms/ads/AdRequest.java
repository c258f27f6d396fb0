// Stand-in for the ad service (Google Mobile Ads, com.google.android.gms.ads): not served by any
// registry here. Only the members AdsView calls.
package com.google.android.gms.ads;

/**
 * One request for an ad. The stand-in carries no targeting.
 */
public final class AdRequest {

	private AdRequest() {
	}

	public static final class Builder {

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
