// Stand-in for Google Play Services (maps, com.google.android.gms.maps.UiSettings): not served by
// any registry here. Only the members the map fragments call.
package com.google.android.gms.maps;

/**
 * The map's user controls. Of the gestures, the stand-in map view has dragging (scroll); it never
 * rotates, so, as on the real map, there is no compass to show, and it draws no zoom or
 * my-location buttons.
 */
public final class UiSettings {

	private boolean scrollGesturesEnabled = true;
	private boolean zoomGesturesEnabled = true;
	private boolean tiltGesturesEnabled = true;
	private boolean rotateGesturesEnabled = true;
	private boolean compassEnabled = true;
	private boolean myLocationButtonEnabled = true;
	private boolean zoomControlsEnabled = true;

	UiSettings() {
	}

	public void setAllGesturesEnabled(boolean enabled) {
		scrollGesturesEnabled = enabled;
		zoomGesturesEnabled = enabled;
		tiltGesturesEnabled = enabled;
		rotateGesturesEnabled = enabled;
	}

	public void setCompassEnabled(boolean enabled) {
		compassEnabled = enabled;
	}

	public void setMyLocationButtonEnabled(boolean enabled) {
		myLocationButtonEnabled = enabled;
	}

	public void setZoomControlsEnabled(boolean enabled) {
		zoomControlsEnabled = enabled;
	}

	boolean isScrollGesturesEnabled() {
		return scrollGesturesEnabled;
	}
}
