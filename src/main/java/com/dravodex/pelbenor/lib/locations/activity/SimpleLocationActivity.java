/*
 * Shows the details of one location module (title, image, coordinates, address, child modules and
 * description) in the shared LocationEventDetailsView and adds a share button to the action bar.
 * onPreCreateActivity builds the AppModuleSimpleLocation model first, because buildUi in
 * onCreateActivity reads every field from it. The view's button callbacks open a full map, an
 * external route from the user's position, or a child module.
 */
package com.dravodex.pelbenor.lib.locations.activity;

import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.dravodex.pelbenor.lib.R;
import com.dravodex.pelbenor.lib.core.activity.AppModuleStartBaseActivity;
import com.dravodex.pelbenor.lib.core.activity.ErrorCoreActivity;
import com.dravodex.pelbenor.lib.core.activity.FullMapActivity;
import com.dravodex.pelbenor.lib.core.helper.ActivityLauncherHelper;
import com.dravodex.pelbenor.lib.core.helper.StringHelper;
import com.dravodex.pelbenor.lib.core.model.AppModule;
import com.dravodex.pelbenor.lib.core.theme.DynamicTheme;
import com.dravodex.pelbenor.lib.core.view.CustomButton;
import com.dravodex.pelbenor.lib.core.view.LocationEventDetailsView;
import com.dravodex.pelbenor.lib.locations.model.AppModuleSimpleLocation;

import java.util.Locale;

public class SimpleLocationActivity extends AppModuleStartBaseActivity implements LocationEventDetailsView.LocationEventDetailsViewListener {

	// AppModule Data
	private AppModuleSimpleLocation appModuleSimpleLocation;

	// UI related
	private LocationEventDetailsView locationEventDetailsView;

	@Override
	protected void onPreCreateActivity(Bundle savedInstanceState) {
		super.onPreCreateActivity(savedInstanceState);

		// Must be set before onCreateActivity, whose buildUi reads title, image, coordinates,
		// address, children and description from it.
		appModuleSimpleLocation = new AppModuleSimpleLocation(appModule);
	}

	@Override
	protected void onCreateActivity(Bundle savedInstanceState) {
		super.onCreateActivity(savedInstanceState);

		buildUi();
	}

	private void buildUi() {
		// Action bar: Share button
		CustomButton shareButton = new CustomButton(this);
		DynamicTheme.configureImageNavBarButton(shareButton,
				"navigation_bar.button1",
				0, Color.WHITE,
				"navigation_bar.background", Color.BLACK, "share");
		shareButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				share();
			}
		});
		actionBar.addRightView(shareButton);

		// Use common library view
		locationEventDetailsView = new LocationEventDetailsView(this, this);

		// Fill in the details and add it to the main container
		locationEventDetailsView.setTitle(appModuleSimpleLocation.getTitle());
		final String titleImageUrl = appModuleSimpleLocation.getImageUrl();
		locationEventDetailsView.setTitleImageUrl(titleImageUrl);
		locationEventDetailsView.setLocation(
				appModuleSimpleLocation.getLatitude(),
				appModuleSimpleLocation.getLongitude(),
				appModuleSimpleLocation.getAddress());
		locationEventDetailsView.setChildModules(appModuleSimpleLocation
				.getChildrenModules());
		locationEventDetailsView.setDescription(appModuleSimpleLocation
				.getDescription());
		appModuleBaseActivityMainContainer
				.addView(locationEventDetailsView);
	}

	private void share() {
		// Google Maps
		final String gmapsQueryRaw = String.format(Locale.US, "%s@%f,%f",
				appModuleSimpleLocation.getAddress(),
				appModuleSimpleLocation.getLatitude(),
				appModuleSimpleLocation.getLongitude());
		// This format has no locale, but it only inserts an already encoded string, so the device
		// locale has no effect on it.
		final String gmapsURLString = String.format(
				"http://maps.google.com?q=%s",
				Uri.encode(gmapsQueryRaw));

		// Text body
		String bodyText = String.format("%s (%s)",
				appModuleSimpleLocation.getAddress(), gmapsURLString);
		if (!StringHelper
				.isNullOrEmpty(appModuleSimpleLocation.getDescription())) {
			bodyText = bodyText + ". "
					+ appModuleSimpleLocation.getDescription();
		}

		// Share text
		ActivityLauncherHelper.shareText(this, bodyText);
	}

	// LocationEventDetailsViewListener
	@Override
	public void onMapButtonClicked() {
		// The full map shows the module title with the address as its caption.
		FullMapActivity.start(this, appCode, appModuleId,
				appModuleSimpleLocation.getLatitude(),
				appModuleSimpleLocation.getLongitude(),
				appModule.getTitle(),
				appModuleSimpleLocation.getAddress(), null);
	}

	// LocationEventDetailsViewListener
	@Override
	public void onTakeMeThereButtonClicked(Location userLocation) {
		// A null location means no fix yet, so a toast replaces the route request.
		if (userLocation != null) {
			ActivityLauncherHelper.showRouteOnExternalApp(this,
					userLocation.getLatitude(), userLocation.getLongitude(),
					appModuleSimpleLocation.getLatitude(),
					appModuleSimpleLocation.getLongitude());
		} else {
			Toast
					.makeText(this, R.string.no_user_location_yet,
							Toast.LENGTH_SHORT).show();
		}
	}

	// LocationEventDetailsViewListener
	@Override
	public void onChildAppModuleClicked(AppModule appModule) {
		// Catching Throwable sends any launch failure for a child module to the error screen
		// instead of crashing this activity, and logs it with the module id.
		try {
			ActivityLauncherHelper.launchModule(this,
					appCode, appModule.getId(), false);
		} catch (Throwable th) {
			Log.e("PelbeNor",
					"Could not launch module (app_module_id:"
							+ appModule.getId() + ")", th);
			ErrorCoreActivity.start(this, th);
		}
	}

}
