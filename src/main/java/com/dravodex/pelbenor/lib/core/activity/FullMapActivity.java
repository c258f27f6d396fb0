/*
 * Shows one location on a full-screen map and offers a route to it from the user's current
 * position. The static start method packs the coordinates, title and description into the launch
 * extras, and onPreCreateActivity reads them back and checks whether maps are available.
 * onCreateActivity then either shows a toast or puts a SinglePointMapFragment into the base
 * container. The camera position is saved and restored when the activity is recreated, and a
 * marker click hands both ends of the route to an external app.
 */
package com.dravodex.pelbenor.lib.core.activity;

import android.app.Activity;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.widget.Toast;

import com.dravodex.pelbenor.lib.R;
import com.dravodex.pelbenor.lib.core.helper.ActivityLauncherHelper;
import com.dravodex.pelbenor.lib.core.helper.GooglePlayServicesHelper;
import com.dravodex.pelbenor.lib.core.view.map.SinglePointMapFragment;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public class FullMapActivity extends AppModuleBaseActivity implements
		SinglePointMapFragment.SinglePointMapFragmentListener {

	/* Mandatory parameters definition */
	private LatLng latLng;
	private String locationTitle;
	private String locationDescription;

	private SinglePointMapFragment singlePointMapFragment = null;
	private boolean mapsV2Available;

	/**
	 * Writes the four keys that loadInputParams later insists on, so the key strings here and
	 * there must match. A null or empty bundle is replaced by a new one. A non-empty caller bundle
	 * is written into directly, so any existing "lat", "lng", "location_title" or
	 * "location_description" in it is overwritten.
	 */
	public static void start(Activity fromActivity, int appCode,
			int appModuleId, double lat, double lng, String locationTitle,
			String locationDescription, Bundle optionalParameters) {
		if (optionalParameters == null
				|| Bundle.EMPTY.equals(optionalParameters)) {
			optionalParameters = new Bundle();
		}
		optionalParameters.putDouble("lat", lat);
		optionalParameters.putDouble("lng", lng);
		optionalParameters.putString("location_title", locationTitle);
		optionalParameters.putString("location_description",
				locationDescription);

		AppModuleBaseActivity.start(fromActivity, FullMapActivity.class,
				appCode, appModuleId, optionalParameters);
	}

	@Override
	protected void onPreCreateActivity(Bundle savedInstanceState) {
		super.onPreCreateActivity(savedInstanceState);
		// Must run before buildUi, which reads latLng, locationTitle and locationDescription; it
		// throws if a key is missing.
		loadInputParams();

		// Availability is read once here, and buildUi branches on this stored value.
		mapsV2Available = GooglePlayServicesHelper.isMapsV2Available();
	}

	@Override
	protected void onCreateActivity(Bundle savedInstanceState) {
		super.onCreateActivity(savedInstanceState);

		// buildUi depends on the fields filled in onPreCreateActivity.
		buildUi();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// The fragment is null when maps were unavailable, and the map or its camera may not exist
		// yet; in any of these cases nothing is saved.
		if (singlePointMapFragment != null
				&& singlePointMapFragment.getMap() != null
				&& singlePointMapFragment.getMap().getCameraPosition() != null) {
			/* We only save the camera position, and not the map type */
			CameraPosition cameraPosition = singlePointMapFragment.getMap()
					.getCameraPosition();
			outState.putParcelable("camera_position", cameraPosition);
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		// The stored camera replaces the initial view built from the extras, but only if the
		// fragment and its map already exist at this point.
		if (singlePointMapFragment != null
				&& singlePointMapFragment.getMap() != null) {
			if (savedInstanceState != null
					&& savedInstanceState.containsKey("camera_position")) {
				CameraPosition cameraPosition = savedInstanceState
						.getParcelable("camera_position");
				singlePointMapFragment
						.getMap()
						.moveCamera(
								CameraUpdateFactory
										.newCameraPosition(cameraPosition));
			}
		}
	}

	private void loadInputParams() {
		Bundle extras = getIntent().getExtras();
		// All four keys are required, and any missing key aborts creation with an exception. A key
		// that is present but holds a null string still passes, because only presence is checked.
		if ((extras == null) || !extras.containsKey("lat")
				|| !extras.containsKey("lng")
				|| !extras.containsKey("location_title")
				|| !extras.containsKey("location_description")) {
			throw new RuntimeException(
					"lat, lng, location_title, location_description are MANDATORY");
		}

		latLng = new LatLng(extras.getDouble("lat"), extras.getDouble("lng"));

		locationTitle = extras.getString("location_title");
		locationDescription = extras.getString("location_description");
	}

	private void buildUi() {
		// Without maps no fragment is created, so singlePointMapFragment stays null and the save,
		// restore and marker handlers fall through their null checks.
		if (!mapsV2Available) {
			Toast.makeText(this, R.string.maps_v2_not_available,
					Toast.LENGTH_LONG).show();
		} else {
			singlePointMapFragment = SinglePointMapFragment.newInstance(
					latLng.latitude, latLng.longitude, 15f, locationTitle,
					locationDescription);
			// Routes marker clicks and location updates from the fragment back to this activity.
			singlePointMapFragment
					.setSinglePointMapFragmentListener(FullMapActivity.this);
			FragmentTransaction fragmentTransaction = getSupportFragmentManager()
					.beginTransaction();
			// Uses replace, so whatever fragment is already in the base container is swapped for
			// the map.
			fragmentTransaction.replace(
					appModuleBaseActivityMainContainer.getId(),
					singlePointMapFragment);
			fragmentTransaction.commit();
		}
	}

	// MAP FRAGMENT INTERFACE
	@Override
	public void onMapMarkerClicked() {
		// A route needs both ends. If there is no fragment or no user location fix yet, control
		// reaches the toast below.
		if (singlePointMapFragment != null) {
			Location userLocation = singlePointMapFragment.getUserLocation();
			if (userLocation != null) {
				ActivityLauncherHelper.showRouteOnExternalApp(FullMapActivity.this,
						userLocation.getLatitude(), userLocation.getLongitude(),
						latLng.latitude, latLng.longitude);
				return;
			}
		}
		Toast.makeText(FullMapActivity.this, R.string.no_user_location_yet,
				Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onUserLocationChanged(Location location) {
	}
	// ~ MAP FRAGMENT INTERFACE
}
