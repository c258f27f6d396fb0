/*
 * Shows a single event and lets the user share it, open it on a full-screen map or get a route to
 * it. start() stores the Event in the launch bundle under "event". onPreCreateActivity reads it
 * back before onCreateActivity builds the UI, so buildUi and every later handler can assume the
 * event field is set. The activity also receives the detail view's button callbacks and turns them
 * into map, routing or share actions that all read the same event.
 */
package com.dravodex.pelbenor.lib.events.activity;

import android.app.Activity;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.dravodex.pelbenor.lib.R;
import com.dravodex.pelbenor.lib.core.activity.AppModuleBaseActivity;
import com.dravodex.pelbenor.lib.core.activity.FullMapActivity;
import com.dravodex.pelbenor.lib.core.helper.ActivityLauncherHelper;
import com.dravodex.pelbenor.lib.core.helper.DateUtil;
import com.dravodex.pelbenor.lib.core.helper.StringHelper;
import com.dravodex.pelbenor.lib.core.model.AppModule;
import com.dravodex.pelbenor.lib.core.theme.DynamicTheme;
import com.dravodex.pelbenor.lib.core.view.CustomButton;
import com.dravodex.pelbenor.lib.core.view.LocationEventDetailsView;
import com.dravodex.pelbenor.lib.events.model.Event;

import java.util.Locale;

public class EventDetailsActivity extends AppModuleBaseActivity
		implements LocationEventDetailsView.LocationEventDetailsViewListener {

	/*
	 * Inputs
	 */
	private Event event;

	/*
	 * Internals
	 */
	private LocationEventDetailsView locationEventDetailsView;

	/*
	 * Static Public
	 */
	public static void start(Activity fromActivity, int appCode, int appModuleId, Event event, Bundle inBundle) {
		// A new Bundle replaces null or the shared Bundle.EMPTY constant, so the event extra is
		// never written into an instance that other callers also use.
		if (inBundle == null || Bundle.EMPTY.equals(inBundle))
			inBundle = new Bundle();

		// This key must match the one loadInputParams reads. A caller-supplied bundle keeps its
		// other extras.
		inBundle.putSerializable("event", event);

		start(fromActivity, EventDetailsActivity.class, appCode, appModuleId, inBundle);
	}

	/*
	 * Activity Lifecycle
	 */
	@Override
	protected void onPreCreateActivity(Bundle savedInstanceState) {
		super.onPreCreateActivity(savedInstanceState);
		// Runs after the base setup but before onCreateActivity, because buildUi dereferences
		// event.
		loadInputParams();
	}

	@Override
	protected void onCreateActivity(Bundle savedInstanceState) {
		super.onCreateActivity(savedInstanceState);
		buildUi();
	}

	/*
	 * Private Internals
	 */
	private void loadInputParams() {
		// Launching this activity without the "event" extra, for example without going through
		// start(), ends in a RuntimeException here.
		Bundle inBundle = getIntent().getExtras();
		if (inBundle != null && inBundle.containsKey("event"))
			event = (Event) inBundle.getSerializable("event");
		else
			throw new RuntimeException("event is MANDATORY");
	}

	private void buildUi() {
		// Action bar
		CustomButton shareButton = new CustomButton(this);
		DynamicTheme.configureImageNavBarButton(shareButton, "navigation_bar.button1", 0,
				Color.WHITE, "navigation_bar.background", Color.BLACK,
				"share");
		shareButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				share();
			}
		});
		actionBar.addRightView(shareButton);

		// View
		locationEventDetailsView = new LocationEventDetailsView(this, this);
		locationEventDetailsView.setTitle(event.getTitle());
		locationEventDetailsView.setDatetime(event.getEventDatetime());
		// hasLocation is true only when address, latitude and longitude are all present. Without
		// it the view gets no location at all, not a zero position.
		if (event.hasLocation())
			locationEventDetailsView.setLocation(event.getLatitude(), event.getLongitude(), event.getAddress());
		locationEventDetailsView.setDescription(event.getDescription());
		// The view is hosted inside the base activity's main container, below the action bar that
		// holds the share button.
		appModuleBaseActivityMainContainer.addView(locationEventDetailsView);
	}

	/**
	 * Builds "title (date)", then appends " - address (maps link)" if the event has a location,
	 * then ". description" if the description is not empty, and hands the result to the share
	 * helper.
	 */
	private void share() {
		// Basic text
		String sharedText = String.format("%s (%s)", event.getTitle(), DateUtil.fullDateTime(event.getEventDatetime()));

		// Add address & gmaps url
		if (event.hasLocation()) {
			// Query format: <address>@<latitude>,<longitude>
			String gmapsQueryRaw = String.format(Locale.US, "%s@%f,%f", event.getAddress(), event.getLatitude(),
					event.getLongitude());
			String gmapsURLString = String.format("http://maps.google.com?q=%s", Uri.encode(gmapsQueryRaw));

			// The address appears twice on purpose: once readable, and once inside the encoded
			// link.
			sharedText += String.format(" - %s (%s)", event.getAddress(), gmapsURLString);
		}

		// Add description
		if (!StringHelper.isNullOrEmpty(event.getDescription()))
			sharedText += ". " + event.getDescription();

		// Do the share
		ActivityLauncherHelper.shareText(this, sharedText);
	}

	/*
	 * Location Event Details View Listener
	 */
	@Override
	public void onMapButtonClicked() {
		// The extra bundle argument is null. The title and address are passed along with the
		// coordinates for display on the map screen.
		FullMapActivity.start(this, appCode, appModuleId, event.getLatitude(), event.getLongitude(), event.getTitle(),
				event.getAddress(), null);
	}

	@Override
	public void onTakeMeThereButtonClicked(Location userLocation) {
		// A null location means the detail view has no user fix yet. A short toast replaces the
		// route request.
		if (userLocation != null) {
			ActivityLauncherHelper.showRouteOnExternalApp(this, userLocation.getLatitude(),
					userLocation.getLongitude(), event.getLatitude(), event.getLongitude());
		} else
			Toast.makeText(this, R.string.no_user_location_yet, Toast.LENGTH_SHORT).show();
	}

	/**
	 * This screen has no child modules, so the callback is ignored.
	 */
	@Override
	public void onChildAppModuleClicked(AppModule appModule) {
		// Not used
	}
}
