// Stand-in for Google Play Services (maps, com.google.android.gms.maps.model.MarkerOptions): not
// served by any registry here. Only the members the map fragments use, and the getters the map
// reads.
package com.google.android.gms.maps.model;

/**
 * What a new marker looks like: position, title, snippet and icon.
 */
public final class MarkerOptions {

	private LatLng position = null;
	private String title = null;
	private String snippet = null;
	private BitmapDescriptor icon = null;

	public MarkerOptions() {
	}

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public MarkerOptions title(String title) {
		this.title = title;
		return this;
	}

	public MarkerOptions snippet(String snippet) {
		this.snippet = snippet;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		this.icon = icon;
		return this;
	}

	public LatLng getPosition() {
		return position;
	}

	public String getTitle() {
		return title;
	}

	public String getSnippet() {
		return snippet;
	}

	public BitmapDescriptor getIcon() {
		return icon;
	}
}
