/*
 * Shows the locations of one app module either on a map or in a list, around a reference point
 * that is either the map centre picked by the user or, in follow mode, the user's own position.
 * After the UI is built, onPostCreateActivity registers with the shared LocationsStorageManager,
 * starts a data download, creates the LocationsStateMachine and calls resetStatus. The state
 * machine then pushes pages of locations back through onFirstLocationsGot and onMoreLocationsGot,
 * and each page goes into both the map fragment and the list view. Every change of the reference
 * point goes to the state machine, the toolbar and a reverse-geocoding request, and the reply sets
 * the toolbar address. The two private enums hold the map/list mode and the manual/follow mode.
 */
package com.dravodex.pelbenor.lib.locations.activity;

import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dravodex.pelbenor.lib.R;
import com.dravodex.pelbenor.lib.core.activity.AppModuleStartBaseActivity;
import com.dravodex.pelbenor.lib.core.helper.GooglePlayServicesHelper;
import com.dravodex.pelbenor.lib.core.theme.DynamicTheme;
import com.dravodex.pelbenor.lib.core.view.CustomButton;
import com.dravodex.pelbenor.lib.locations.helper.LocationsStateMachine;
import com.dravodex.pelbenor.lib.locations.model.AppModuleLocations;
import com.dravodex.pelbenor.lib.locations.model.Category;
import com.dravodex.pelbenor.lib.locations.model.MapBoundaries;
import com.dravodex.pelbenor.lib.locations.network.GeocoderClient;
import com.dravodex.pelbenor.lib.locations.storagemanager.LocationsStorageManager;
import com.dravodex.pelbenor.lib.locations.view.LocationListView;
import com.dravodex.pelbenor.lib.locations.view.LocationsMapFragment;
import com.dravodex.pelbenor.lib.locations.view.LocationsToolbar;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.CameraPosition;

import java.util.List;

public class LocationsActivity extends AppModuleStartBaseActivity implements
		LocationsStorageManager.LocationsStorageManagerListener,
		LocationsStateMachine.LocationsStateMachineListener,
		LocationsToolbar.LocationsToolbarListener,
		LocationListView.LocationListViewListener,
		LocationsMapFragment.LocationsMapFragmentListener,
		GeocoderClient.GeocoderClientListener {

	// INTENT CODES: Used to identify each activity's result
	private static final int FILTER_ACTIVITY_REQUEST_CODE = 888;

	// AppModule Data
	private AppModuleLocations appModuleLocations;

	// UI related
	private boolean mapsV2Available = true;
	private LocationListView locationListView;
	private LocationsMapFragment locationsMapFragment;
	private LocationsToolbar locationsToolbar;
	private CustomButton categoryFilterButton;
	private GeocoderClient geocoderClient;
	/**
	 * Token of the most recent reverse-geocoding request; replies carrying any other token are
	 * dropped, so a slow reply for an older point cannot overwrite the address of the current one.
	 */
	private int geocoderToken = 0;

	// Data
	private LocationsStorageManager locationsStorageManager = null;
	private LocationsStateMachine locationsStateMachine = null;

	// Internal state
	private LocationsActivityMapListMode mapListMode = LocationsActivityMapListMode.MapMode;
	/**
	 * In FollowUserMode every new user location also becomes the reference point and recentres the
	 * map; in ManualMode user locations are only recorded.
	 */
	private LocationsActivityManualFollowUserMode manualFollowUserMode = LocationsActivityManualFollowUserMode.ManualMode;

	@Override
	protected void onPreCreateActivity(Bundle savedInstanceState) {
		super.onPreCreateActivity(savedInstanceState);
		// Wraps the base class's appModule; its id and version/data service URLs drive the
		// download and the map boundaries lookup.
		appModuleLocations = new AppModuleLocations(appModule);
	}

	@Override
	protected void onCreateActivity(Bundle savedInstanceState) {
		super.onCreateActivity(savedInstanceState);

		// Checked before buildUi, because buildUi attaches the map fragment only when Maps V2 is
		// available, and the mode switches fall back to the list otherwise.
		mapsV2Available = GooglePlayServicesHelper.isMapsV2Available();

		buildUi();
	}

	@Override
	protected void onPostCreateActivity(Bundle savedInstanceState) {
		super.onPostCreateActivity(savedInstanceState);

		locationsStorageManager = LocationsStorageManager.getInstance();
		locationsStorageManager.registerListener(this);
		geocoderClient = new GeocoderClient(this);

		// The manager is a shared instance, so a download for this module may already be running,
		// and its start callback may have gone out before this listener was registered; calling
		// onUpdateDataStarted here shows the spinner anyway.
		if (locationsStorageManager.isDataDownloading(appModuleId)) {
			onUpdateDataStarted(appModuleId);
		}

		locationsStorageManager.startDownloadData(appModuleId,
				appModuleLocations.getVersionServiceUrl(),
				appModuleLocations.getDataServiceUrl());

		// The state machine and geocoderClient must exist before resetStatus, which sets
		// categories on the former and, through updateReferenceLocation, calls the latter without
		// a null check.
		locationsStateMachine = new LocationsStateMachine(appModuleId, this);
		resetStatus();
	}

	@Override
	protected void onDestroy() {
		// Guarded because the listener is only registered in onPostCreateActivity, and this field
		// stays null if that step never ran.
		if (locationsStorageManager != null) {
			locationsStorageManager.unregisterListener(this);
		}

		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// We save both mapListMode and the camera position
		if (locationsMapFragment != null
				&& locationsMapFragment.getMap() != null
				&& locationsMapFragment.getMap().getCameraPosition() != null) {

			final CameraPosition cameraPosition = locationsMapFragment.getMap()
					.getCameraPosition();

			// Stored under the same key that onRestoreInstanceState looks for; it is skipped when
			// the map or its camera is not ready yet.
			outState.putParcelable("camera_position", cameraPosition);
		}

		outState.putSerializable("map_list_mode", mapListMode);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		// We update the referenceLocation with the information stored in the camera position in onSaveInstanceState
		if (locationsMapFragment != null
				&& locationsMapFragment.getMap() != null
				&& savedInstanceState != null
				&& savedInstanceState.containsKey("camera_position")) {

			final CameraPosition cameraPosition = savedInstanceState
					.getParcelable("camera_position");
			locationsMapFragment.getMap().moveCamera(
					CameraUpdateFactory.newCameraPosition(cameraPosition));

			// The empty provider string is fine here, because the Location only carries a latitude
			// and longitude for updateReferenceLocation.
			final Location newReferenceLocation = new Location("");
			newReferenceLocation.setLatitude(cameraPosition.target.latitude);
			newReferenceLocation.setLongitude(cameraPosition.target.longitude);
			// Makes the restored camera target the reference point again, which also starts a new
			// address lookup for it.
			updateReferenceLocation(newReferenceLocation);
		}

		// We update mapListMode and show-hide views accordingly
		if (savedInstanceState.containsKey("map_list_mode")) {
			// The Bundle keeps the enum as a Serializable, so it is cast back here before the
			// matching mode method reapplies view visibility.
			mapListMode = (LocationsActivityMapListMode) savedInstanceState
					.getSerializable("map_list_mode");

			if (mapListMode == LocationsActivityMapListMode.MapMode) {
				setMapMode();
			} else {
				setListMode();
			}
		}

	}

	@Override
	public void onBackPressed() {
		// Special case for non-MapsV2 users. Go straight to super.onBackPressed()
		if (mapsV2Available == false) {
			super.onBackPressed();
			return;
		}

		// For MapsV2 users:
		// back from list mode goes to map mode
		// back from map mode navigates back as usual
		if (mapListMode == LocationsActivityMapListMode.ListMode) {
			setMapMode();
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * The filter button is only created here; resetStatus decides whether it goes in the action
	 * bar. The map fragment is always created so later calls on it work, but it is put into the
	 * layout only when Maps V2 is available.
	 */
	private void buildUi() {
		categoryFilterButton = new CustomButton(this);
		DynamicTheme
				.configureImageNavBarButton(categoryFilterButton,
						"navigation_bar.button1",
						0, Color.WHITE,
						"navigation_bar.background", Color.BLACK, "filter");
		categoryFilterButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				launchCategoryFilterActivity();
			}
		});

		LinearLayout toolbarActivityContainer = (LinearLayout) View
				.inflate(this, R.layout.toolbar_activity, null);
		ViewGroup.LayoutParams toolbarActivityContainerParams = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		toolbarActivityContainer.setLayoutParams(toolbarActivityContainerParams);
		appModuleBaseActivityMainContainer
				.addView(toolbarActivityContainer);

		RelativeLayout toolbarActivityMainContainer = (RelativeLayout) toolbarActivityContainer
				.findViewById(R.id.toolbar_activity_main_container);

		RelativeLayout toolbarActivityToolbarContainer = (RelativeLayout) toolbarActivityContainer
				.findViewById(R.id.toolbar_activity_toolbar_container);

		// LocationListView
		locationListView = new LocationListView(this, this);
		// Starts hidden; setMapMode and setListMode switch visibility between this view and the
		// map fragment's view.
		locationListView.setVisibility(View.GONE);
		toolbarActivityMainContainer.addView(locationListView);

		// LocationsMapFragment
		locationsMapFragment = LocationsMapFragment.newInstance();
		locationsMapFragment.setLocationsMapFragmentListener(this);

		// REPLACE FRAGMENT
		if (mapsV2Available) {
			FragmentTransaction fragmentTransaction = getSupportFragmentManager()
					.beginTransaction();
			fragmentTransaction.replace(toolbarActivityMainContainer.getId(),
					locationsMapFragment);
			// commit() only schedules the transaction, so the fragment's view can still be null
			// right after buildUi; setMapMode and setListMode return early in that case.
			fragmentTransaction.commit();
		}

		// LocationsToolbar
		locationsToolbar = new LocationsToolbar(this, this);
		toolbarActivityToolbarContainer.addView(locationsToolbar);
	}

	/**
	 * Puts everything back to the state that fits the stored data: all categories valid, markers
	 * cleared, map fitted to the data's bounds, reference at their centre, manual mode, then map
	 * mode or the list fallback. It runs at start-up and again after every finished download.
	 */
	private void resetStatus() {
		// Set location state machine valid category list based on valid categories of the storage manager
		locationsStateMachine.resetStatus();
		final List<Category> allCategoryList = locationsStorageManager
				.getAllCategories(appModuleId);
		locationsStateMachine.setValidCategoryList(allCategoryList);

		// Filter category button in action bar is shown when appropriate
		actionBar.removeRightView(categoryFilterButton);
		if (allCategoryList != null) {
			actionBar.addRightView(categoryFilterButton);
		}

		// Map boundaries
		final MapBoundaries mapBoundaries = locationsStorageManager
				.getMapBoundaries(appModuleLocations.getId());
		// Drops the old markers before the state machine delivers locations for the new reference
		// point.
		locationsMapFragment.clearLocations();
		locationsMapFragment.showRegion(mapBoundaries.getMinLat(),
				mapBoundaries.getMaxLat(), mapBoundaries.getMinLng(),
				mapBoundaries.getMaxLng());

		// Update the reference location
		final Location newReferenceLocation = new Location("");
		newReferenceLocation.setLatitude(mapBoundaries.getCenterLat());
		newReferenceLocation.setLongitude(mapBoundaries.getCenterLng());
		updateReferenceLocation(newReferenceLocation);

		// Manual mode
		setManualMode();

		// Map mode
		if (mapsV2Available) {
			setMapMode();
		} else {
			setListMode();
			// Without Maps V2 the list is the only view, and the toast tells the user so; it shows
			// on every reset, including after each download.
			GooglePlayServicesHelper.showNoMapsV2LongToastMessage(this);
		}
	}

	/**
	 * The toolbar null check allows the mode to be set even if the toolbar has not been created.
	 */
	private void setManualMode() {
		manualFollowUserMode = LocationsActivityManualFollowUserMode.ManualMode;
		if (locationsToolbar != null) {
			locationsToolbar.setManualMode();
		}
	}

	private void setFollowUserMode() {
		manualFollowUserMode = LocationsActivityManualFollowUserMode.FollowUserMode;
		if (locationsToolbar != null) {
			locationsToolbar.setFollowMode();
		}

		// Jump to the last known user location
		if (locationsStateMachine != null) {
			// A null last location is ignored by updateUserLocation, so the mode switches but the
			// map stays where it is until a location arrives.
			updateUserLocation(locationsStateMachine.getUserLocation());
		}
	}

	/**
	 * When the fragment's view is not created yet, this returns without changing mapListMode or
	 * the toolbar. Both branches set the same visibility; only the ListMode branch also updates
	 * the field, e.g. ListMode turns into MapMode with the map visible and the list gone.
	 */
	private void setMapMode() {
		if (!mapsV2Available) {
			setListMode();
			return;
		}

		// MapsV2 is available
		if (locationsMapFragment == null || locationsMapFragment.getView() == null
				|| locationListView == null || locationsToolbar == null) {
			return;
		}

		if (mapListMode == LocationsActivityMapListMode.MapMode) {
			// Already in map mode. We enforce visibility (just in case) and keep going (still mapMode)
			locationsMapFragment.getView().setVisibility(View.VISIBLE);
			locationListView.setVisibility(View.GONE);
		} else { // mapListMode == ListMode
			// We are in list mode. We update properties.
			mapListMode = LocationsActivityMapListMode.MapMode;
			locationsMapFragment.getView().setVisibility(View.VISIBLE);
			locationListView.setVisibility(View.GONE);
		}

		locationsToolbar.setMapMode();
	}

	private void setListMode() {
		// This branch needs buildUi to have run, as the list view and toolbar are used without
		// null checks; the map view is never shown here.
		if (!mapsV2Available) {
			mapListMode = LocationsActivityMapListMode.ListMode;
			locationListView.setVisibility(View.VISIBLE);
			locationsToolbar.setListMode();
			return;
		}

		// MapsV2 is available
		if (locationsMapFragment == null || locationsMapFragment.getView() == null
				|| locationListView == null || locationsToolbar == null) {
			return;
		}

		if (mapListMode == LocationsActivityMapListMode.ListMode) {
			// Already in list mode. We enforce visibility (just in case) and keep going (still listMode)
			locationsMapFragment.getView().setVisibility(View.GONE);
			locationListView.setVisibility(View.VISIBLE);
		} else { // mapListMode == MapMode
			// We are in map mode. We update properties.
			mapListMode = LocationsActivityMapListMode.ListMode;
			locationsMapFragment.getView().setVisibility(View.GONE);
			locationListView.setVisibility(View.VISIBLE);
		}

		locationsToolbar.setListMode();
	}

	/**
	 * Each call starts a new geocoder request and overwrites geocoderToken, so only the reply for
	 * the latest point is shown.
	 */
	private void updateReferenceLocation(Location newReferenceLocation) {
		if (newReferenceLocation == null) {
			return;
		}

		// Update state machine
		if (locationsStateMachine != null) {
			locationsStateMachine.setReferenceLocation(newReferenceLocation);
		}

		// Update toolbar
		if (locationsToolbar != null) {
			locationsToolbar.setLatLng(newReferenceLocation);
		}

		// Request the reverse geocoded address
		geocoderToken = geocoderClient
				.asyncGetAddress(newReferenceLocation.getLatitude(),
						newReferenceLocation.getLongitude());
	}

	/**
	 * The state machine always gets the new user location, but the reference point and camera
	 * follow it only in FollowUserMode.
	 */
	private void updateUserLocation(Location newUserLocation) {
		if (newUserLocation == null) {
			return;
		}

		// Update state machine
		if (locationsStateMachine != null) {
			locationsStateMachine.setUserLocation(newUserLocation);
		}

		// Check if follow user mode is set
		if (manualFollowUserMode != LocationsActivityManualFollowUserMode.FollowUserMode) {
			return;
		}

		// Update reference location, since we are following the user.
		updateReferenceLocation(newUserLocation);

		// Update map position to show user location at the center
		if (locationsMapFragment != null) {
			locationsMapFragment.moveTo(newUserLocation.getLatitude(),
					newUserLocation.getLongitude());
		}
	}

	/**
	 * Reached only from onGetAddressOk after its token matches the latest request.
	 */
	private void updateReferenceAddress(String address) {
		locationsToolbar.setAddress(address);
	}

	/**
	 * Marker clicks on the map and row clicks in the list both open the same details screen.
	 */
	private void openLocationDetails(com.dravodex.pelbenor.lib.locations.model.Location location) {
		LocationDetailsActivity.start(this, appCode, appModuleId, location, null);
	}

	/**
	 * Passes every category plus the currently valid subset; the user's choice returns through
	 * onActivityResult under FILTER_ACTIVITY_REQUEST_CODE.
	 */
	private void launchCategoryFilterActivity() {
		if (locationsStorageManager == null || locationsStateMachine == null) {
			return;
		}

		LocationCategoryFilterActivity.start(this,
				FILTER_ACTIVITY_REQUEST_CODE, appCode, appModuleId,
				locationsStorageManager.getAllCategories(appModuleId),
				locationsStateMachine.getValidCategoryList(), null);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Results for any other request code are ignored.
		switch (requestCode) {
			case FILTER_ACTIVITY_REQUEST_CODE:
				if (resultCode != RESULT_OK) {
					Log.e("PelbeNor", "LocationsActivity: LocationCategoryFilterActivity finished with resultCode: " + resultCode);
					return;
				}

				final List<Category> updatedValidCategoryList = LocationCategoryFilterActivity.extractValidCategoriesFromResult(data);

				// A null extraction keeps the current filter instead of clearing it.
				if (updatedValidCategoryList != null) {
					locationsStateMachine.setValidCategoryList(updatedValidCategoryList);
				}

				return;
		}
	}

	/**
	 * The first page for a reference point replaces the contents of both views; thereAreMore tells
	 * them whether further pages can be requested.
	 */
	@Override
	public void onFirstLocationsGot(final List<com.dravodex.pelbenor.lib.locations.model.Location> locationList,
			final boolean thereAreMore) {
		// Update map tab
		if (locationsMapFragment != null) {
			locationsMapFragment.replaceLocations(locationList, thereAreMore);
		}

		// Update list tab
		if (locationListView != null) {
			locationListView.replaceLocations(locationList, thereAreMore);
		}
	}

	/**
	 * Later pages are appended to what is already shown, unlike onFirstLocationsGot.
	 */
	@Override
	public void onMoreLocationsGot(final List<com.dravodex.pelbenor.lib.locations.model.Location> locationList,
			final boolean thereAreMore) {
		// Update map tab
		if (locationsMapFragment != null) {
			locationsMapFragment.addLocations(locationList, thereAreMore);
		}

		// Update list tab
		if (locationListView != null) {
			locationListView.addMoreLocations(locationList, thereAreMore);
		}

	}

	@Override
	public void onValidCategoryListUpdated(List<Category> newValidCategoryList) {
		// Update map
		locationsMapFragment.filterOutInvalidCategories(newValidCategoryList);
	}

	@Override
	public void onUpdateDataStarted(int appModuleId) {
		// The storage manager reports every module's downloads to all listeners, so callbacks for
		// other module ids are ignored.
		if (appModuleId == this.appModuleId) {
			actionBar.showSpinningWheel(null);
		}
	}

	@Override
	public void onUpdateDataFinished(int appModuleId) {
		if (appModuleId == this.appModuleId) {
			actionBar.hideSpinningWheel();

			// Rebuilds categories, bounds and reference point from the newly stored data.
			resetStatus();
		}
	}

	@Override
	public void onUpdateDataError(int appModuleId) {
		if (appModuleId == this.appModuleId) {
			actionBar.hideSpinningWheel();

			// Show error toast, unless we have data downloaded
			if (locationsStorageManager != null
					&& !locationsStorageManager.hasDataDownloaded(appModuleId)) {
				Toast.makeText(this, R.string.generic_network_error,
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void onGetLocationsNearLatLngTaskOk(int id, int appModuleId,
			List<com.dravodex.pelbenor.lib.locations.model.Location> locationList, boolean thereAreMore) {
		// Do nothing. We use onFirstLocationsGot and onMoreLocationsGot instead
	}

	@Override
	public void onGetLocationsNearLatLngTaskError(int id, int appModuleId) {
		// Do nothing
	}

	@Override
	public void onGetAddressOk(int token, String address) {
		// A reply whose token differs from geocoderToken belongs to an older point and is dropped.
		if (geocoderToken == token) {
			updateReferenceAddress(address);
		}
	}

	@Override
	public void onGetAddressError(int token) {
		if (geocoderToken == token) {
			Log.e("PelbeNor","LocationsActivity: Error retrieving reverse geocoding address");
		}
	}

	@Override
	public void onLocationsMapFragmentMapCenterChanged(double lat, double lng) {
		// Set manual mode
		setManualMode();

		// Get a Location object
		final Location newReferenceLocation = new Location("");
		newReferenceLocation.setLatitude(lat);
		newReferenceLocation.setLongitude(lng);

		updateReferenceLocation(newReferenceLocation);
	}

	@Override
	public void onLocationsMapFragmentMapUserLocationChanged(
			Location userLocation) {
		updateUserLocation(userLocation);
	}

	@Override
	public void onLocationsMapFragmentLocationClicked(com.dravodex.pelbenor.lib.locations.model.Location location) {
		openLocationDetails(location);
	}

	@Override
	public void onLocationClicked(com.dravodex.pelbenor.lib.locations.model.Location location) {
		openLocationDetails(location);
	}

	/**
	 * Asking for the next page also leaves follow mode, so later user location updates do not move
	 * the reference point while paging.
	 */
	@Override
	public void onMoreLocationsRequested(int offset) {
		// Set manual mode
		setManualMode();

		locationsStateMachine.moreLocationsRequested(offset, null);
	}

	@Override
	public void onManualModeButtonClicked() {
		setManualMode();
	}

	@Override
	public void onFollowModeButtonClicked() {
		// Entering follow mode jumps at once to the user location last stored in the state
		// machine.
		setFollowUserMode();
	}

	@Override
	public void onMapModeButtonClicked() {
		setMapMode();
	}

	@Override
	public void onListModeButtonClicked() {
		setListMode();
	}

	/*******************************************************************
	 * PRIVATE TYPES
	 *******************************************************************/

	private enum LocationsActivityMapListMode {
		/**
		 * Decides which of the map fragment view and the list view is visible.
		 */
		MapMode, ListMode
	}

	private enum LocationsActivityManualFollowUserMode {
		/**
		 * Decides whether user location updates drive the reference point.
		 */
		ManualMode, FollowUserMode
	}

}
