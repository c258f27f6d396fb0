/*
 * Shows a Google map that cannot be panned or zoomed and acts as one large button. A clickable
 * view laid over the map reports taps, and the map's location updates are forwarded too.
 * onCreateView lets the base fragment build the map view, configures the map, then wraps both
 * views in a gray layout. If the map is not available at that moment, all map configuration is
 * skipped. Both kinds of event go to one optional listener, so nothing is reported until a
 * listener is set.
 */
package com.dravodex.pelbenor.lib.core.view.map;

import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.dravodex.pelbenor.lib.core.drawable.DrawableUtils;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

public class MapButtonFragment extends SupportMapFragment {

	/***** Listener *****/

	public interface MapButtonFragmentListener {
		public void onMapButtonClicked();

		public void onUserLocationChanged(Location userLocation);
	}

	/**
	 * Null until set; each callback checks it and drops the event while it is null.
	 */
	private MapButtonFragmentListener mapButtonFragmentListener = null;

	/***** Initialization and configuration *****/

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View mapView = super.onCreateView(inflater, container, savedInstanceState);

		configureMapButton();

		return buildUi(mapView);
	}

	private void configureMapButton() {
		// getMap() can return null when the map is not ready. In that case no settings, location
		// layer or location listener are applied, and nothing in this class tries again later.
		if (getMap() != null) {
			// Default Map Settings
			UiSettings settings = getMap().getUiSettings();
			settings.setAllGesturesEnabled(false);
			settings.setCompassEnabled(false);
			settings.setMyLocationButtonEnabled(false);
			settings.setZoomControlsEnabled(false);
			getMap().setMyLocationEnabled(true);

			// GoogleMap Listener
			getMap().setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {
				@Override
				public void onMyLocationChange(Location userLocation) {
					// Forwards every location update unchanged; the map drives how often this
					// runs.
					if (mapButtonFragmentListener != null) {
						mapButtonFragmentListener.onUserLocationChanged(userLocation);
					}
				}
			});
		}
	}

	private View buildUi(View mapView) {

		RelativeLayout containerView = new RelativeLayout(getActivity());
		containerView.setBackgroundColor(Color.GRAY);

		containerView.addView(mapView);

		View buttonView = new View(getActivity());
		buttonView.setClickable(true);
		DrawableUtils.setViewBackgroundDrawable(buttonView, DrawableUtils.colorStateListDrawable(Color.TRANSPARENT, Color.parseColor("#77000000")));
		buttonView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mapButtonFragmentListener != null) {
					mapButtonFragmentListener.onMapButtonClicked();
				}
			}
		});
		// The button view is added after the map, so it is drawn above it and receives the taps
		// instead of the map.
		containerView.addView(buttonView);

		return containerView;
	}

	/***** Helpers *****/

	public void setMapButtonCenter(LatLng center, float zoom) {
		if (getMap() != null){
			getMap().moveCamera(CameraUpdateFactory.newLatLngZoom(center, zoom));
			// Each call adds another marker, and markers from earlier calls stay on the map.
			getMap().addMarker(new MarkerOptions().position(center));
		}
	}

	/***** Getters ans Setters *****/

	public void setMapButtonFragmentListener(MapButtonFragmentListener _mapButtonFragmentListener) {
		this.mapButtonFragmentListener = _mapButtonFragmentListener;
	}
}
