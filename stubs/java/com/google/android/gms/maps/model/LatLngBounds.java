// Stand-in for Google Play Services (maps, com.google.android.gms.maps.model.LatLngBounds): not
// served by any registry here. Only the members LocationsMapFragment and the map use.
package com.google.android.gms.maps.model;

/**
 * A box from its south-west to its north-east corner. It may cross the 180th meridian, when the
 * south-west longitude is greater than the north-east one.
 */
public final class LatLngBounds {

	public final LatLng southwest;
	public final LatLng northeast;

	public LatLngBounds(LatLng southwest, LatLng northeast) {
		if (southwest.latitude > northeast.latitude) {
			throw new IllegalArgumentException("southern latitude exceeds northern latitude ("
					+ southwest.latitude + " > " + northeast.latitude + ")");
		}
		this.southwest = southwest;
		this.northeast = northeast;
	}

	public LatLng getCenter() {
		double latitude = (southwest.latitude + northeast.latitude) / 2.0;
		double west = southwest.longitude;
		double east = northeast.longitude;
		// Across the 180th meridian the east edge is counted one turn further on.
		if (west > east) {
			east += 360.0;
		}
		return new LatLng(latitude, (west + east) / 2.0);
	}

	@Override
	public String toString() {
		return "LatLngBounds{southwest=" + southwest + ", northeast=" + northeast + "}";
	}
}
