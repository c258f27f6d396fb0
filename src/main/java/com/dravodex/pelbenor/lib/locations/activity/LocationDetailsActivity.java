/*
 * Shows one location's title, optional category, map position, address and description, and offers
 * sharing, a full-map view and a route from the user's position. The location arrives as a
 * Serializable extra set by start and is read before the UI is built, and every later action reads
 * that one field. The details view calls back into this activity for its map and route buttons.
 */
package com.dravodex.pelbenor.lib.locations.activity;

import android.app.Activity;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.dravodex.pelbenor.lib.R;
import com.dravodex.pelbenor.lib.core.activity.AppModuleBaseActivity;
import com.dravodex.pelbenor.lib.core.activity.FullMapActivity;
import com.dravodex.pelbenor.lib.core.helper.ActivityLauncherHelper;
import com.dravodex.pelbenor.lib.core.helper.StringHelper;
import com.dravodex.pelbenor.lib.core.model.AppModule;
import com.dravodex.pelbenor.lib.core.theme.DynamicTheme;
import com.dravodex.pelbenor.lib.core.view.CustomButton;
import com.dravodex.pelbenor.lib.core.view.LocationEventDetailsView;
import com.dravodex.pelbenor.lib.locations.model.Location;

import java.util.Locale;

/**
 * Shows the details of a location and lets the user share it, open it on a full map or get a route to it.
 * Launch it through {@link #start(Activity, int, int, Location, Bundle)}.
 */
public class LocationDetailsActivity extends AppModuleBaseActivity implements LocationEventDetailsView.LocationEventDetailsViewListener {

    private Location location;
    private LocationEventDetailsView locationEventDetailsView;

    /**
     * Adds the location to the extras, replacing a null or empty bundle, then hands off to the
     * inherited start overload that takes the activity class.
     */
    public static void start(Activity sourceActivity, int appCode, int appModuleId, Location location, Bundle extras) {
        if (extras == null || Bundle.EMPTY.equals(extras)) {
            extras = new Bundle();
        }

        extras.putSerializable("location", location);

        start(sourceActivity, LocationDetailsActivity.class, appCode, appModuleId, extras);
    }

    @Override
    protected void onPreCreateActivity(Bundle savedInstanceState) {
        super.onPreCreateActivity(savedInstanceState);
        loadInputParams();
    }

    @Override
    protected void onCreateActivity(Bundle savedInstanceState) {
        super.onCreateActivity(savedInstanceState);
        buildUi();
    }

    private void loadInputParams() {
        Bundle bundle = getIntent().getExtras();
        // Without a "location" extra the activity stops with a RuntimeException during pre-create,
        // before any UI exists.
        if (bundle == null || !bundle.containsKey("location")) {
            throw new RuntimeException("location is MANDATORY");
        } else {
            location = (Location) bundle.getSerializable("location");
        }
    }

    private void buildUi() {
        // action bar
        CustomButton shareButton = new CustomButton(this);
        DynamicTheme.configureImageNavBarButton(shareButton, "navigation_bar.button1", 0, Color.WHITE, "navigation_bar.background", Color.BLACK, "share");
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                share();
            }
        });

        actionBar.addRightView(shareButton);

        // main
        locationEventDetailsView = new LocationEventDetailsView(this, this);

        locationEventDetailsView.setTitle(this.location.getTitle());

        // The category is optional; without it the category title and marker are simply not set.
        if (location.getCategory() != null) {
            locationEventDetailsView.setCategory(this.location.getCategory().getTitle(), this.location.getCategory().getMarkerBitmap());
        }
        locationEventDetailsView.setLocation(this.location.getLatitude(), this.location.getLongitude(), this.location.getAddress());
        locationEventDetailsView.setDescription(this.location.getDescription());
        appModuleBaseActivityMainContainer.addView(locationEventDetailsView);
    }

    // --------------------------------
    // PRIVATE
    // --------------------------------
    private void share() {
        String gmapsQueryRaw = String.format(Locale.US, "%s@%f,%f", this.location.getAddress(), this.location.getLatitude(), this.location.getLongitude());
        String gmapsURLString = String.format("http://maps.google.com?q=%s", Uri.encode(gmapsQueryRaw));

        String categoryString = "";
        if (this.location.getCategory() != null) {
            categoryString = String.format(" (%s)", this.location.getCategory().getTitle());
        }

        // Resulting shape: "Title (Category) - Address (url)", with the category part left out
        // when the location has none; a non-empty description is appended after ". ".
        String sharedText = String.format("%s%s - %s (%s)", this.location.getTitle(), categoryString, this.location.getAddress(), gmapsURLString);

        if (!StringHelper.isNullOrEmpty(this.location.getDescription())) {
            sharedText = sharedText + ". " + this.location.getDescription();
        }

        ActivityLauncherHelper.shareText(this, sharedText);
    }

    // --------------------------------
    // LocationEventDetailsViewListener
    // --------------------------------
    @Override
    public void onMapButtonClicked() {
        // Opens the full map with the location's coordinates, title and address, and with no extra
        // bundle.
        FullMapActivity.start(LocationDetailsActivity.this, appCode, appModuleId, this.location.getLatitude(), this.location.getLongitude(), this.location.getTitle(), this.location.getAddress(),
                null);
    }

    @Override
    public void onTakeMeThereButtonClicked(android.location.Location userLocation) {
        // The user's position may not be known yet; in that case a short toast is shown instead of
        // launching the route.
        if (userLocation != null) {
            ActivityLauncherHelper.showRouteOnExternalApp(this, userLocation.getLatitude(), userLocation.getLongitude(), this.location.getLatitude(), this.location.getLongitude());
        } else {
            Toast.makeText(this, R.string.no_user_location_yet, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onChildAppModuleClicked(AppModule childAppModule) {
        // NOT used for this activity
    }

}
