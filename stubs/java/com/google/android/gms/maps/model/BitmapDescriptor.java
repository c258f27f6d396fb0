// Stand-in for Google Play Services (maps, com.google.android.gms.maps.model.BitmapDescriptor):
// not served by any registry here. Made only by BitmapDescriptorFactory.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/**
 * A marker's image: a bitmap, or none for the default marker (drawn as a red dot).
 */
public final class BitmapDescriptor {

	private final Bitmap bitmap;

	BitmapDescriptor(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	/**
	 * Stand-in plumbing for the map view: the image to draw, null for the default marker.
	 */
	public Bitmap getBitmap() {
		return bitmap;
	}
}
