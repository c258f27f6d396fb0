package com.dravodex.pelbenor.lib.locations.model;

/**
 * The latitude/longitude box that holds a module's locations, in degrees.
 */
public class MapBoundaries {

	private double minLat;
	private double maxLat;
	private double minLng;
	private double maxLng;

	public MapBoundaries(double minLat, double maxLat, double minLng, double maxLng) {
		this.minLat = minLat;
		this.maxLat = maxLat;
		this.minLng = minLng;
		this.maxLng = maxLng;
	}

	public double getMinLat() {
		return minLat;
	}

	public double getMaxLat() {
		return maxLat;
	}

	public double getMinLng() {
		return minLng;
	}

	public double getMaxLng() {
		return maxLng;
	}

	/**
	 * Midpoint of the box; the whole-world default (-90..90, -180..180) gives 0,0.
	 */
	public double getCenterLat() {
		return (minLat + maxLat) / 2.0;
	}

	public double getCenterLng() {
		return (minLng + maxLng) / 2.0;
	}
}
