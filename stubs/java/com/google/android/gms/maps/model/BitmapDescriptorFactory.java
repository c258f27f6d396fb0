// Stand-in for Google Play Services (maps,
// com.google.android.gms.maps.model.BitmapDescriptorFactory): not served by any registry here.
// Only the members LocationsMapFragment calls.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/**
 * Makes marker images.
 */
public final class BitmapDescriptorFactory {

	private BitmapDescriptorFactory() {
	}

	public static BitmapDescriptor fromBitmap(Bitmap image) {
		if (image == null) {
			throw new NullPointerException("null bitmap");
		}
		return new BitmapDescriptor(image);
	}

	public static BitmapDescriptor defaultMarker() {
		return new BitmapDescriptor(null);
	}
}
