// Stand-in for Google Play Services (maps, com.google.android.gms.maps.GoogleMap): not served by
// any registry here. Only the members the map fragments and activities call.
package com.google.android.gms.maps;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * The map behind a SupportMapFragment: it keeps the camera and the markers, draws them through
 * its view, and, with the my-location layer on, follows the device position from the platform
 * LocationManager (GPS and network providers). Used on the main thread only.
 */
public class GoogleMap {

	static final float MIN_ZOOM = 2f;
	static final float MAX_ZOOM = 21f;

	private static final long LOCATION_INTERVAL_MS = 1000;
	private static final String[] LOCATION_PROVIDERS = {
			LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER };

	public interface OnMyLocationChangeListener {
		void onMyLocationChange(Location location);
	}

	public interface OnMarkerClickListener {
		/**
		 * True when the click was handled; false lets the map centre on the marker and open its
		 * info window.
		 */
		boolean onMarkerClick(Marker marker);
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	private final Context context;
	private final UiSettings uiSettings = new UiSettings();
	private final List<Marker> markers = new ArrayList<Marker>();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final MapCanvasView view;

	private CameraPosition camera = CameraPosition.fromLatLngZoom(new LatLng(0, 0), MIN_ZOOM);
	private Marker infoWindowMarker = null;
	private int nextMarkerId = 0;

	private boolean myLocationEnabled = false;
	private Location myLocation = null;
	/** Set while location updates are requested from it. */
	private LocationManager locationManager = null;

	private OnMyLocationChangeListener onMyLocationChangeListener = null;
	private OnMarkerClickListener onMarkerClickListener = null;
	private OnInfoWindowClickListener onInfoWindowClickListener = null;

	private final Marker.Host markerHost = new Marker.Host() {
		@Override
		public void onMarkerChanged(Marker marker) {
			if (marker.isInfoWindowShown()) {
				// One info window at a time: opening one closes the other.
				if (infoWindowMarker != marker) {
					Marker previous = infoWindowMarker;
					infoWindowMarker = marker;
					if (previous != null) {
						previous.hideInfoWindow();
					}
				}
			} else if (infoWindowMarker == marker) {
				infoWindowMarker = null;
			}
			view.onMapChanged();
		}

		@Override
		public void onMarkerRemoved(Marker marker) {
			markers.remove(marker);
			if (infoWindowMarker == marker) {
				infoWindowMarker = null;
			}
			view.onMapChanged();
		}
	};

	private final LocationListener locationListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			if (myLocationEnabled && location != null) {
				myLocation = location;
				view.onMapChanged();
				notifyMyLocation(location);
			}
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};

	GoogleMap(Context context) {
		this.context = context;
		this.view = new MapCanvasView(context, this);
	}

	MapCanvasView getView() {
		return view;
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public CameraPosition getCameraPosition() {
		return camera;
	}

	public void moveCamera(CameraUpdate update) {
		float density = context.getResources().getDisplayMetrics().density;
		CameraPosition next = update.apply(camera, view.getWidth(), view.getHeight(), density);
		float zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, next.zoom));
		camera = CameraPosition.fromLatLngZoom(next.target, zoom);
		view.onMapChanged();
	}

	/**
	 * The stand-in does not animate: the camera gets there at once.
	 */
	public void animateCamera(CameraUpdate update) {
		moveCamera(update);
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(markerHost, "m" + nextMarkerId++, options);
		markers.add(marker);
		view.onMapChanged();
		return marker;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		onMarkerClickListener = listener;
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		onInfoWindowClickListener = listener;
	}

	public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
		onMyLocationChangeListener = listener;
	}

	public void setMyLocationEnabled(boolean enabled) {
		if (enabled == myLocationEnabled) {
			return;
		}
		myLocationEnabled = enabled;
		if (enabled) {
			startLocationUpdates();
		} else {
			stopLocationUpdates();
			myLocation = null;
		}
		view.onMapChanged();
	}

	/**
	 * The last device position the layer has, or null before the first fix. As with the real map,
	 * asking while the my-location layer is off is an error.
	 */
	public Location getMyLocation() {
		if (!myLocationEnabled) {
			throw new IllegalStateException("the my-location layer is not enabled");
		}
		return myLocation;
	}

	/***** For the map's view and fragment *****/

	List<Marker> getMarkers() {
		return markers;
	}

	Marker getInfoWindowMarker() {
		return infoWindowMarker;
	}

	Location getShownMyLocation() {
		return myLocationEnabled ? myLocation : null;
	}

	/**
	 * A tap on the view: an open info window is on top, then the markers, the last added first.
	 */
	void onTap(float x, float y) {
		Marker windowMarker = infoWindowMarker;
		if (windowMarker != null && view.infoWindowContains(windowMarker, x, y)) {
			if (onInfoWindowClickListener != null) {
				onInfoWindowClickListener.onInfoWindowClick(windowMarker);
			}
			return;
		}

		Marker tapped = view.markerAt(x, y);
		if (tapped == null) {
			return;
		}
		boolean handled = onMarkerClickListener != null && onMarkerClickListener.onMarkerClick(tapped);
		if (!handled) {
			moveCamera(CameraUpdateFactory.newLatLng(tapped.getPosition()));
			tapped.showInfoWindow();
		}
	}

	/**
	 * The fragment's view is gone: the device position is no longer followed.
	 */
	void release() {
		myLocationEnabled = false;
		stopLocationUpdates();
	}

	/***** Device position *****/

	private void startLocationUpdates() {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if (manager == null) {
			Log.e("PelbeNor", "Map stand-in: no LocationManager, my location stays unknown");
			return;
		}

		List<String> providers = manager.getAllProviders();
		Location lastKnown = null;
		for (String provider : LOCATION_PROVIDERS) {
			if (providers == null || !providers.contains(provider)) {
				continue;
			}
			try {
				Location fix = manager.getLastKnownLocation(provider);
				if (fix != null && (lastKnown == null || fix.getTime() > lastKnown.getTime())) {
					lastKnown = fix;
				}
				manager.requestLocationUpdates(provider, LOCATION_INTERVAL_MS, 0f, locationListener,
						Looper.getMainLooper());
				locationManager = manager;
			} catch (SecurityException e) {
				Log.e("PelbeNor", "Map stand-in: no permission for the " + provider + " provider", e);
			} catch (IllegalArgumentException e) {
				Log.e("PelbeNor", "Map stand-in: " + provider + " provider not usable", e);
			}
		}

		if (lastKnown != null) {
			myLocation = lastKnown;
			final Location fix = lastKnown;
			// Posted, because callers set the change listener just after turning the layer on.
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					if (myLocationEnabled && myLocation == fix) {
						notifyMyLocation(fix);
					}
				}
			});
		}
	}

	private void stopLocationUpdates() {
		mainHandler.removeCallbacksAndMessages(null);
		if (locationManager != null) {
			locationManager.removeUpdates(locationListener);
			locationManager = null;
		}
	}

	private void notifyMyLocation(Location location) {
		if (onMyLocationChangeListener != null) {
			onMyLocationChangeListener.onMyLocationChange(location);
		}
	}
}
