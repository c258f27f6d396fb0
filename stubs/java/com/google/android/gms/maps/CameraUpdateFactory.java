// Stand-in for Google Play Services (maps, com.google.android.gms.maps.CameraUpdateFactory): not
// served by any registry here. Only the members the map fragments and activities call.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * Makes camera updates. Bounds are fitted in Web Mercator, as on the real map: the camera goes to
 * the bounds' centre at the largest zoom that shows the whole box inside the padding.
 */
public final class CameraUpdateFactory {

	private CameraUpdateFactory() {
	}

	public static CameraUpdate newLatLng(final LatLng latLng) {
		return new CameraUpdate() {
			@Override
			CameraPosition apply(CameraPosition current, int mapWidth, int mapHeight, float density) {
				return CameraPosition.fromLatLngZoom(latLng, current.zoom);
			}
		};
	}

	public static CameraUpdate newLatLngZoom(final LatLng latLng, final float zoom) {
		return new CameraUpdate() {
			@Override
			CameraPosition apply(CameraPosition current, int mapWidth, int mapHeight, float density) {
				return CameraPosition.fromLatLngZoom(latLng, zoom);
			}
		};
	}

	public static CameraUpdate newCameraPosition(final CameraPosition cameraPosition) {
		return new CameraUpdate() {
			@Override
			CameraPosition apply(CameraPosition current, int mapWidth, int mapHeight, float density) {
				return cameraPosition;
			}
		};
	}

	/**
	 * Uses the map's own size, so, as with the real map, applying it before the map view has been
	 * laid out throws IllegalStateException.
	 */
	public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
		return new CameraUpdate() {
			@Override
			CameraPosition apply(CameraPosition current, int mapWidth, int mapHeight, float density) {
				if (mapWidth <= 0 || mapHeight <= 0) {
					throw new IllegalStateException("Map size is 0: the map view has not been laid"
							+ " out yet; use newLatLngBounds(bounds, width, height, padding)");
				}
				return fit(bounds, mapWidth, mapHeight, padding, density);
			}
		};
	}

	public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int width,
			final int height, final int padding) {
		return new CameraUpdate() {
			@Override
			CameraPosition apply(CameraPosition current, int mapWidth, int mapHeight, float density) {
				return fit(bounds, width, height, padding, density);
			}
		};
	}

	private static CameraPosition fit(LatLngBounds bounds, int width, int height, int padding,
			float density) {
		double longitudeSpan = bounds.northeast.longitude - bounds.southwest.longitude;
		if (longitudeSpan < 0) {
			longitudeSpan += 360.0;
		}
		// Fractions of the whole world's width and height that the box covers.
		double xFraction = longitudeSpan / 360.0;
		double yFraction = MapCanvasView.worldY(bounds.southwest.latitude)
				- MapCanvasView.worldY(bounds.northeast.latitude);

		double usableWidth = Math.max(1, width - 2 * padding);
		double usableHeight = Math.max(1, height - 2 * padding);
		double tile = MapCanvasView.TILE_DP * density;

		double zoom = GoogleMap.MAX_ZOOM;
		if (xFraction > 0) {
			zoom = Math.min(zoom, log2(usableWidth / (tile * xFraction)));
		}
		if (yFraction > 0) {
			zoom = Math.min(zoom, log2(usableHeight / (tile * yFraction)));
		}
		return CameraPosition.fromLatLngZoom(bounds.getCenter(), (float) zoom);
	}

	private static double log2(double value) {
		return Math.log(value) / Math.log(2.0);
	}
}
