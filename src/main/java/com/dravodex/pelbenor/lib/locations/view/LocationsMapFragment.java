/*
 * Shows a set of Location objects as Google Map markers and reports map events back through
 * LocationsMapFragmentListener. Two hash maps hold the same pairs: one maps a location id to its
 * marker and the other maps a marker to its location. addLocationMarker and removeLocationMarker
 * keep them in step, and every add, replace, filter or clear goes through them. New locations
 * evict existing markers when the total would pass 300. A region requested before the map exists
 * is parked in the arguments bundle, and configureMap applies it when onCreateView runs. Touches
 * pass through MapViewContainer, where each touch-up restarts a short timer that reports the
 * camera center once the user stops touching.
 */
package com.dravodex.pelbenor.lib.locations.view;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.dravodex.pelbenor.lib.core.helper.Configuration;
import com.dravodex.pelbenor.lib.locations.model.Category;
import com.dravodex.pelbenor.lib.locations.model.Location;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map.Entry;
import java.util.Timer;
import java.util.TimerTask;

public class LocationsMapFragment extends SupportMapFragment {
	/**
	 * Cap used by _mergeLocations; when existing plus new markers would exceed it, existing
	 * markers are removed first.
	 */
	private static final int LocationsMapFragment_MAX_MARKER_COUNT = 300;
	/**
	 * Quiet time after the last touch-up before the camera center is reported; each new touch-up
	 * restarts it.
	 */
	private static final long LocationsMapFragment_INTER_TOUCH_DELAY_MS = 250;

	/**
	 * Set only by configureMap once the map was available. It lets showRegion tell a map not yet
	 * created (park the region in the arguments) from a map lost after setup (just log).
	 */
	private boolean initialized = false;
	private LocationsMapFragmentListener locationsMapFragmentListener = null;
	/**
	 * Marker whose info window is currently open, so that a click on another marker can close it
	 * first.
	 */
	private Marker lastVisibleMarker = null;
	/**
	 * Reverse of locationIdMarkerHash, used to find the Location behind a clicked info window and
	 * for category filtering; both maps must always hold the same pairs.
	 */
	private HashMap<Marker, Location> markerLocationHash = new HashMap<Marker, Location>();
	private HashMap<String, Marker> locationIdMarkerHash = new HashMap<String, Marker>();
	/**
	 * Replaced on each reset, because a cancelled java.util.Timer cannot schedule new tasks.
	 */
	private Timer delayTimer = new Timer();

	/**
	 * Starts with an empty arguments bundle so showRegion can add region bounds to it before the
	 * map exists.
	 */
	public static LocationsMapFragment newInstance() {
		Bundle bundle = new Bundle();

		LocationsMapFragment locationsMapFragment = new LocationsMapFragment();

		locationsMapFragment.setArguments(bundle);
		return locationsMapFragment;
	}

	public void setLocationsMapFragmentListener(
			LocationsMapFragmentListener _locationsMapFragmentListener) {
		locationsMapFragmentListener = _locationsMapFragmentListener;
	}

	public void clearLocations() {
		if (getMap() != null) {
			// Ids are gathered first and removed afterwards, since removing entries while
			// iterating locationIdMarkerHash would throw ConcurrentModificationException.
			List<String> locationIdToRemove = new ArrayList<String>();
			Iterator<Entry<String, Marker>> iterator = locationIdMarkerHash
					.entrySet().iterator();

			while (iterator.hasNext()) {
				Entry<String, Marker> kvp = iterator.next();

				locationIdToRemove.add(kvp.getKey());
			}

			removeLocationMarkerList(locationIdToRemove);
		}
	}

	public void replaceLocations(List<Location> newLocationList,
			boolean thereAreMore) {
		if (getMap() != null) {
			// Markers of locations missing from the new list go.
			clearLocations();
			// After the clear, every location in the new list is added as a fresh marker.
			_mergeLocations(newLocationList);
		}
	}

	/**
	 * Keeps existing markers: locations whose id is already shown only replace the stored
	 * Location, and the others get new markers.
	 */
	public void addLocations(List<Location> newLocationList, boolean thereAreMore) {
		if (getMap() != null) {
			_mergeLocations(newLocationList);
		}
	}

	/**
	 * newLatLng moves the center without changing the zoom level.
	 */
	public void moveTo(double lat, double lng) {
		if (getMap() != null) {
			this.getMap().animateCamera(
					CameraUpdateFactory.newLatLng(new LatLng(lat, lng)));
		}
	}

	/**
	 * If the map does not exist yet and was never configured, the bounds are stored in the
	 * arguments under min_lat, max_lat, min_lng and max_lng for configureMap to apply later;
	 * otherwise they are applied at once.
	 */
	public void showRegion(double minLat, double maxLat, double minLng,
			double maxLng) {
		if (getMap() == null) {
			if (initialized) {
				Log.e("PelbeNor",
						"LocationsMapFragment.showRegion: map is null but has already been initialized!");
			} else {
				Bundle bundle = getArguments();

				if (bundle == null) {
					bundle = new Bundle();
				}

				bundle.putDouble("min_lat", minLat);
				bundle.putDouble("max_lat", maxLat);
				bundle.putDouble("min_lng", minLng);
				bundle.putDouble("max_lng", maxLng);
				setArguments(bundle);
			}
		} else {
			_showRegion(minLat, maxLat, minLng, maxLng);
		}
	}

	/**
	 * Removes markers whose location category id is not in the given list. Locations without a
	 * category are kept, a null list changes nothing, and an empty list removes every categorized
	 * marker.
	 */
	public void filterOutInvalidCategories(List<Category> newValidCategoryList) {
		if (newValidCategoryList != null) {
			HashMap<String, Category> validCategoryHash = new HashMap<String, Category>();

			for (Category cat : newValidCategoryList) {
				validCategoryHash.put(cat.getId(), cat);
			}

			// Collected first for the same iteration reason as in clearLocations.
			List<String> locationIdToRemove = new ArrayList<String>();
			Iterator<Entry<Marker, Location>> iterator = markerLocationHash
					.entrySet().iterator();

			while (iterator.hasNext()) {
				Entry<Marker, Location> kvp = iterator.next();
				Location location = kvp.getValue();

				if (location.getCategory() != null) {
					if (!validCategoryHash.containsKey(location.getCategory()
							.getId())) {
						locationIdToRemove.add(location.getId());
					}
				}
			}

			removeLocationMarkerList(locationIdToRemove);
		}
	}

	/**
	 * Pads the box by a tenth of its span on each side, then clamps it to latitudes of ±89 and
	 * longitudes of ±179. Example: latitudes 40 to 50 give a span of 10 and a padding of 1, so 39
	 * to 51 is framed; latitudes 80 to 90 would pad to 91 and clamp to 89.
	 */
	private void _showRegion(double _minLat, double _maxLat, double _minLng,
			double _maxLng) {
		if (getMap() != null) {
			final double deltaLatitude = _maxLat - _minLat;
			final double deltaLongitude = _maxLng - _minLng;
			final double minViewableLatitude = (_minLat - (deltaLatitude / 10.0)) < -89 ? -89
					: (_minLat - (deltaLatitude / 10.0));
			final double maxViewableLatitude = (_maxLat + (deltaLatitude / 10.0)) > 89 ? 89
					: (_maxLat + (deltaLatitude / 10.0));
			final double minViewableLongitude = (_minLng - (deltaLongitude / 10.0)) < -179 ? -179
					: (_minLng - (deltaLongitude / 10.0));
			final double maxViewableLongitude = (_maxLng + (deltaLongitude / 10.0)) > 179 ? 179
					: (_maxLng + (deltaLongitude / 10.0));
			final LatLng southwest = new LatLng(minViewableLatitude,
					minViewableLongitude);
			final LatLng northeast = new LatLng(maxViewableLatitude,
					maxViewableLongitude);
			final LatLngBounds bounds = new LatLngBounds(southwest, northeast);

			try {
				this.getMap().moveCamera(
						CameraUpdateFactory.newLatLngBounds(bounds, 0));
			} catch (Throwable e) {
				// The map has no size yet; fall back to a square based on the
				// display size.

				Point point = new Point();

				Configuration.getDisplaySize(point);

				// A 1080 by 1920 display gives a 1080-pixel square.
				int size = Math.min(point.x, point.y);

				this.getMap().moveCamera(
						CameraUpdateFactory.newLatLngBounds(bounds, size, size,
								0));
			}
		}
	}

	/**
	 * For an id already shown, the marker keeps its position, title and icon, and only the
	 * Location reported on info-window clicks is replaced. New ids are collected and added after
	 * room is made.
	 */
	private void _mergeLocations(List<Location> newLocationList) {
		if ((newLocationList == null) || (newLocationList.size() == 0)) {
			return;
		} else {
			List<Location> locationsToAdd = new ArrayList<Location>();

			for (Location location : newLocationList) {
				if (locationIdMarkerHash.containsKey(location.getId())) {
					Marker marker = locationIdMarkerHash.get(location.getId());

					markerLocationHash.put(marker, location);
				} else {
					locationsToAdd.add(location);
				}
			}

			if (locationsToAdd.size() != 0) {
				// Example: 280 markers shown plus 40 new locations give 20 excess, so 20 existing
				// markers are removed first.
				int numberOfExcessMarkers = locationIdMarkerHash.size()
						+ locationsToAdd.size()
						- LocationsMapFragment_MAX_MARKER_COUNT;

				if (numberOfExcessMarkers > 0) {
					int i = 0;
					List<String> locationIdToRemove = new ArrayList<String>();
					Iterator<Entry<String, Marker>> iterator = locationIdMarkerHash
							.entrySet().iterator();

					// Evicted markers are the first ones in HashMap iteration order, which follows
					// no particular order, and may include markers whose locations were refreshed
					// in the loop above.
					while (iterator.hasNext()) {
						Entry<String, Marker> kvp = iterator.next();

						locationIdToRemove.add(kvp.getKey());

						// The pre-increment stops the loop right after numberOfExcessMarkers ids
						// are collected.
						if (++i >= numberOfExcessMarkers) {
							break;
						}
					}

					removeLocationMarkerList(locationIdToRemove);
				}

				// At this point we have enough room for every location in
				// locationsToAdd
				for (Location location : locationsToAdd) {
					addLocationMarker(location);
				}
			}
		}
	}

	/**
	 * Needs getMap() to be non-null; it is reached only through the public methods that check it.
	 * _mergeLocations passes only ids not yet present, so no existing pair is overwritten.
	 */
	private void addLocationMarker(Location location) {
		Marker newMarker = getMap().addMarker(
				new MarkerOptions()
						.position(
								new LatLng(location.getLatitude(), location
										.getLongitude()))
						.title(location.getTitle())
						.snippet(location.getAddress())
						.icon(BitmapDescriptorFactory.fromBitmap(location
								.getMarkerBitmap())));

		locationIdMarkerHash.put(location.getId(), newMarker);
		markerLocationHash.put(newMarker, location);
	}

	/**
	 * The id must be in locationIdMarkerHash, since an unknown id gives a null marker and setIcon
	 * then throws NullPointerException. Both map entries are dropped before the marker leaves the
	 * map.
	 */
	private void removeLocationMarker(String locationId) {
		Marker marker = locationIdMarkerHash.get(locationId);

		locationIdMarkerHash.remove(locationId);
		markerLocationHash.remove(marker);
		marker.setIcon(BitmapDescriptorFactory.defaultMarker());
		marker.remove();
	}

	private void removeLocationMarkerList(List<String> locationIdList) {
		if (locationIdList != null) {
			for (String locationId : locationIdList) {
				removeLocationMarker(locationId);
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// configureMap runs after super.onCreateView has created the map view, so it runs once per
		// view creation.
		View view = super.onCreateView(inflater, container, savedInstanceState);

		configureMap();
		return buildUi(view);
	}

	@Override
	public void onDestroy() {
		// Markers are removed and the listener dropped, so a center report already posted to the
		// view finds no listener and does nothing.
		clearLocations();
		locationsMapFragmentListener = null;
		delayTimer.cancel();
		super.onDestroy();
	}

	/**
	 * Does nothing if getMap() is null, and initialized then stays false. Otherwise it enables all
	 * gestures and the compass, turns on the user-location layer while hiding its button and the
	 * zoom controls, applies any region parked by showRegion and installs the three listeners.
	 */
	private void configureMap() {
		if (getMap() != null) {
			initialized = true;

			final UiSettings uiSettings = getMap().getUiSettings();

			uiSettings.setAllGesturesEnabled(true);
			uiSettings.setCompassEnabled(true);
			uiSettings.setMyLocationButtonEnabled(false);
			uiSettings.setZoomControlsEnabled(false);
			getMap().setMyLocationEnabled(true);

			Bundle argumentsBundle = getArguments();

			if ((argumentsBundle != null)
					&& argumentsBundle.containsKey("min_lat")
					&& argumentsBundle.containsKey("max_lat")
					&& argumentsBundle.containsKey("min_lng")
					&& argumentsBundle.containsKey("max_lng")) {
				_showRegion(argumentsBundle.getDouble("min_lat"),
						argumentsBundle.getDouble("max_lat"),
						argumentsBundle.getDouble("min_lng"),
						argumentsBundle.getDouble("max_lng"));
			}

			// Returning true consumes the click, so the map's default behavior of centering on the
			// marker and opening its window does not run. This listener opens the window itself
			// and closes the previous one, and a second click on the open marker does nothing.
			this.getMap().setOnMarkerClickListener(
					new GoogleMap.OnMarkerClickListener() {
						@Override
						public boolean onMarkerClick(Marker marker) {
							if (marker == null) {
								return false;
							} else {
								if (marker == lastVisibleMarker) {
									return true;
								} else {
									if (lastVisibleMarker != null) {
										lastVisibleMarker.hideInfoWindow();
									}

									marker.showInfoWindow();
									lastVisibleMarker = marker;
									return true;
								}
							}
						}
					});

			this.getMap().setOnInfoWindowClickListener(
					new GoogleMap.OnInfoWindowClickListener() {
						@Override
						public void onInfoWindowClick(Marker marker) {
							if (locationsMapFragmentListener != null) {
								Location location = markerLocationHash
										.get(marker);

								// Markers no longer in markerLocationHash yield null here and are
								// ignored.
								if (location != null) {
									locationsMapFragmentListener
											.onLocationsMapFragmentLocationClicked(location);
								}
							}
						}
					});

			this.getMap().setOnMyLocationChangeListener(
					new GoogleMap.OnMyLocationChangeListener() {
						@Override
						public void onMyLocationChange(
								android.location.Location location) {
							if (locationsMapFragmentListener != null) {
								locationsMapFragmentListener
										.onLocationsMapFragmentMapUserLocationChanged(location);
							}
						}
					});
		}
	}

	/**
	 * Wraps the map view so that its touches can be observed before the map handles them.
	 */
	private View buildUi(View view) {
		MapViewContainer mapViewContainer = new MapViewContainer(getActivity());

		mapViewContainer.addView(view);
		return mapViewContainer;
	}

	/**
	 * Debounces touch-ups: each call cancels the pending task and schedules a new one, so only the
	 * last touch-up within 250 ms leads to a report. The task runs on the timer's background
	 * thread and posts to the fragment's view, so the camera is read on the main thread.
	 */
	private void resetTimer() {
		delayTimer.cancel();
		delayTimer = new Timer();
		delayTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				// getView() is the MapViewContainer returned from onCreateView, and it is null
				// once the view is gone.
				if (getView() != null) {
					getView().post(new Runnable() {
						@Override
						public void run() {
							if (locationsMapFragmentListener != null) {
								if (getMap() != null) {
									CameraPosition cameraPosition = getMap()
											.getCameraPosition();

									if (cameraPosition != null) {
										locationsMapFragmentListener
												.onLocationsMapFragmentMapCenterChanged(
														cameraPosition.target.latitude,
														cameraPosition.target.longitude);
									}
								}
							}
						}
					});
				}
			}
		}, LocationsMapFragment_INTER_TOUCH_DELAY_MS);
	}

	public class MapViewContainer extends RelativeLayout {
		public MapViewContainer(Context context) {
			super(context);
		}

		@Override
		public boolean dispatchTouchEvent(MotionEvent ev) {
			// Only a touch-up restarts the timer, and every event is passed on so that map
			// gestures keep working.
			switch (ev.getAction()) {
			case MotionEvent.ACTION_UP:
				resetTimer();
				break;
			}

			return super.dispatchTouchEvent(ev);
		}
	}

	/**
	 * Implemented by the screen hosting the map; calls arrive on the main thread, either from map
	 * callbacks or from the posted timer task.
	 */
	public interface LocationsMapFragmentListener {
		public void onLocationsMapFragmentMapUserLocationChanged(
				android.location.Location location);

		public void onLocationsMapFragmentMapCenterChanged(double latitude,
				double longitude);

		public void onLocationsMapFragmentLocationClicked(Location location);
	}
}
