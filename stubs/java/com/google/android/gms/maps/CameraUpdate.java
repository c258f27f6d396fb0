// Stand-in for Google Play Services (maps, com.google.android.gms.maps.CameraUpdate): not served
// by any registry here. Made only by CameraUpdateFactory.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

/**
 * A change of camera, worked out against the map it is applied to (some updates need its size).
 */
public abstract class CameraUpdate {

	CameraUpdate() {
	}

	/**
	 * The camera after this update, from the current one, on a map of the given size in pixels;
	 * density is pixels per dp.
	 */
	abstract CameraPosition apply(CameraPosition current, int mapWidth, int mapHeight,
			float density);
}
