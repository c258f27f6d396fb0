// Stand-in for Google Play Services (maps, com.google.android.gms.maps.model.Marker): not served
// by any registry here. Only the members the map fragments call, and the getters the map reads.
package com.google.android.gms.maps.model;

/**
 * A marker on one map. Its changes are reported to that map, which keeps at most one info window
 * open and redraws. A removed marker ignores later calls.
 */
public final class Marker {

	/**
	 * Stand-in plumbing: how a marker tells the map that holds it about a change.
	 */
	public interface Host {
		void onMarkerChanged(Marker marker);

		void onMarkerRemoved(Marker marker);
	}

	private final Host host;
	private final String id;
	private final LatLng position;
	private final String title;
	private final String snippet;
	private BitmapDescriptor icon;
	private boolean infoWindowShown = false;
	private boolean removed = false;

	public Marker(Host host, String id, MarkerOptions options) {
		if (options.getPosition() == null) {
			throw new IllegalArgumentException("a marker needs a position");
		}
		this.host = host;
		this.id = id;
		this.position = options.getPosition();
		this.title = options.getTitle();
		this.snippet = options.getSnippet();
		this.icon = options.getIcon() != null ? options.getIcon()
				: BitmapDescriptorFactory.defaultMarker();
	}

	public String getId() {
		return id;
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

	/**
	 * Stand-in plumbing for the map view: the image to draw.
	 */
	public BitmapDescriptor getIcon() {
		return icon;
	}

	public boolean isInfoWindowShown() {
		return infoWindowShown;
	}

	/**
	 * As with the real default info window, a marker with neither title nor snippet has nothing to
	 * show.
	 */
	public void showInfoWindow() {
		if (removed || (title == null && snippet == null)) {
			return;
		}
		infoWindowShown = true;
		host.onMarkerChanged(this);
	}

	public void hideInfoWindow() {
		if (removed || !infoWindowShown) {
			return;
		}
		infoWindowShown = false;
		host.onMarkerChanged(this);
	}

	public void setIcon(BitmapDescriptor icon) {
		if (removed) {
			return;
		}
		this.icon = icon != null ? icon : BitmapDescriptorFactory.defaultMarker();
		host.onMarkerChanged(this);
	}

	public void remove() {
		if (removed) {
			return;
		}
		removed = true;
		infoWindowShown = false;
		host.onMarkerRemoved(this);
	}

	@Override
	public String toString() {
		return "Marker{" + id + " at " + position + (title != null ? ", " + title : "") + "}";
	}
}
