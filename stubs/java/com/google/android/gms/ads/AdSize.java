// Stand-in for the ad service (Google Mobile Ads, com.google.android.gms.ads): not served by any
// registry here. Only the members AdsView calls.
package com.google.android.gms.ads;

/**
 * Size of a banner in dp. A width of -1 means the full width of the screen.
 */
public final class AdSize {

	public static final AdSize BANNER = new AdSize(320, 50);
	public static final AdSize SMART_BANNER = new AdSize(-1, 50);

	private final int width;
	private final int height;

	public AdSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
}
