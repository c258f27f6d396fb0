/*
 * Shows a map centred on one point, with a marker whose info window opens at once; the user can
 * pan, zoom and see the compass. newInstance packs the point, zoom, title and description into the
 * fragment arguments. onCreateView reads them back into fields and only then configures the map,
 * so the arguments must be set before the view is created. Taps on the info window and changes of
 * the user's location are passed to an optional listener.
 */
package com.dravodex.pelbenor.lib.core.view.map;

import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public class SinglePointMapFragment extends SupportMapFragment {

	/**
	 * Filled by loadArguments from the argument bundle; it stays null when the fragment has no
	 * arguments.
	 */
	private LatLng centerLatLng;
	private float zoom;
	private String title;
	private String description;

	/***** Listener *****/

	public interface SinglePointMapFragmentListener {
		public void onMapMarkerClicked();

		public void onUserLocationChanged(Location userLocation);
	}

	private SinglePointMapFragmentListener singlePointMapFragmentListener = null;

	/***** Initialization and configuration *****/

	public static SinglePointMapFragment newInstance(double lat, double lng, float zoom, String title, String description) {
		// These keys must match the ones read in loadArguments.
		Bundle bundle = new Bundle();
		bundle.putDouble("lat", lat);
		bundle.putDouble("lng", lng);
		bundle.putFloat("zoom", zoom);
		bundle.putString("title", title);
		bundle.putString("description", description);

		SinglePointMapFragment singlePointMapFragment = new SinglePointMapFragment();
		singlePointMapFragment.setArguments(bundle);
		return singlePointMapFragment;
	}

	public void setSinglePointMapFragmentListener(SinglePointMapFragmentListener _singlePointMapFragmentListener) {
		this.singlePointMapFragmentListener = _singlePointMapFragmentListener;
	}

	public Location getUserLocation() {
		// Returns null while the map is not available; otherwise it returns whatever location the
		// map reports.
		return getMap() != null ? getMap().getMyLocation() : null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View mapView = super.onCreateView(inflater, container, savedInstanceState);

		// Arguments are loaded first because configureMap reads centerLatLng, zoom, title and
		// description.
		loadArguments();
		configureMap();

		return mapView;
	}

	private void loadArguments() {

		if (getArguments() != null) {
			// Missing keys fall back to latitude and longitude 0 and zoom 10. A bundle built by
			// newInstance has every key, so these defaults apply only to arguments built
			// elsewhere.
			centerLatLng = new LatLng(getArguments().getDouble("lat", 0), getArguments().getDouble("lng", 0));
			zoom = getArguments().getFloat("zoom", 10);
			title = getArguments().getString("title");
			description = getArguments().getString("description");
		}
	}

	private void configureMap() {
		if (getMap() != null) {
			// Default Map Settings
			UiSettings settings = getMap().getUiSettings();
			settings.setAllGesturesEnabled(true);
			settings.setCompassEnabled(true);
			settings.setMyLocationButtonEnabled(false);
			settings.setZoomControlsEnabled(false);
			getMap().setMyLocationEnabled(true);

			getMap().moveCamera(CameraUpdateFactory.newLatLngZoom(centerLatLng, zoom));
			Marker marker = getMap().addMarker(new MarkerOptions().position(centerLatLng).title(title).snippet(description));
			// The info window is opened without waiting for a tap, so the title and description
			// show at once; tapping it reaches onMapMarkerClicked below.
			marker.showInfoWindow();

			// GoogleMap Listener
			getMap().setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
				@Override
				public void onInfoWindowClick(Marker marker) {
					if (singlePointMapFragmentListener != null) {
						singlePointMapFragmentListener.onMapMarkerClicked();
					}
				}
			});

			getMap().setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {
				@Override
				public void onMyLocationChange(Location userLocation) {
					if (singlePointMapFragmentListener != null) {
						singlePointMapFragmentListener.onUserLocationChanged(userLocation);
					}
				}
			});
		}
	}

}
