/*
 * Builds a toolbar with a follow/manual pair of buttons on the left, a list/map pair on the right
 * and a center panel showing a message, an address and coordinates. Each pair shows only the
 * button that switches to the other mode. A click only reports to LocationsToolbarListener; the
 * owner must then call setFollowMode, setManualMode, setListMode or setMapMode to swap the button.
 * The toolbar starts in manual and map mode.
 */
package com.dravodex.pelbenor.lib.locations.view;

import android.content.Context;
import android.graphics.Color;
import android.location.Location;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravodex.pelbenor.lib.R;
import com.dravodex.pelbenor.lib.core.theme.DynamicTheme;
import com.dravodex.pelbenor.lib.core.view.CustomButton;
import com.dravodex.pelbenor.lib.core.view.GenericToolbar;

public class LocationsToolbar extends GenericToolbar {
	private LocationsToolbarListener locationsToolbarListener;
	private CustomButton followModeButton;
	private CustomButton manualModeButton;
	private CustomButton listModeButton;
	private CustomButton mapModeButton;
	private TextView showingLocationsNearView;
	private TextView addressView;
	private TextView coordinatesView;

	/**
	 * The listener is required because every button click calls it directly; passing null throws
	 * during construction.
	 */
	public LocationsToolbar(Context context,
			LocationsToolbarListener _locationsToolbarListener) {
		super(context);

		if (_locationsToolbarListener == null) {
			throw new RuntimeException(
					"_locationsToolbarListener CANNOT be null");
		}

		locationsToolbarListener = _locationsToolbarListener;
		buildUi();
		setManualMode();
		setMapMode();
	}

	/**
	 * Inflates locations_toolbar_center into the containerBetweenButtons area inherited from
	 * GenericToolbar, and keeps its three text views for later updates.
	 */
	private void buildUi() {
		followModeButton = new CustomButton(getContext());
		// The follow button, shown while in manual mode, uses the inactive user-location icon.
		DynamicTheme.configureImageNavBarButton(followModeButton,
				"toolbar.button1", 0,
				Color.WHITE, "toolbar.background",
				Color.BLACK, "user_location_inactive");
		followModeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				locationsToolbarListener.onFollowModeButtonClicked();
			}
		});
		manualModeButton = new CustomButton(getContext());
		// The manual button, shown while following, uses the active user-location icon.
		DynamicTheme.configureImageNavBarButton(manualModeButton,
				"toolbar.button1", 0,
				Color.WHITE, "toolbar.background",
				Color.BLACK, "user_location_active");
		manualModeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				locationsToolbarListener.onManualModeButtonClicked();
			}
		});
		listModeButton = new CustomButton(getContext());
		DynamicTheme.configureImageNavBarButton(listModeButton,
				"toolbar.button1", 0,
				Color.WHITE, "toolbar.background",
				Color.BLACK, "list_mode");
		listModeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				locationsToolbarListener.onListModeButtonClicked();
			}
		});
		mapModeButton = new CustomButton(getContext());
		DynamicTheme.configureImageNavBarButton(mapModeButton,
				"toolbar.button1", 0,
				Color.WHITE, "toolbar.background",
				Color.BLACK, "map_mode");
		mapModeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				locationsToolbarListener.onMapModeButtonClicked();
			}
		});
		{
			// containerBetweenButtons
			RelativeLayout container = (RelativeLayout) View.inflate(
					getContext(), R.layout.locations_toolbar_center, null);

			container.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			containerBetweenButtons.addView(container);
			showingLocationsNearView = (TextView) container
					.findViewById(R.id.locations_toolbar_center_showing_locations_near_message);
			addressView = (TextView) container
					.findViewById(R.id.locations_toolbar_center_address);
			coordinatesView = (TextView) container
					.findViewById(R.id.locations_toolbar_center_coordinates);
		}
		applyTheme();
	}

	/**
	 * All three center labels are styled from the same toolbar theme keys, with white passed for
	 * both colors.
	 */
	private void applyTheme() {
		DynamicTheme.configureTextView(showingLocationsNearView, "toolbar",
				".text", Color.WHITE, Color.WHITE);
		DynamicTheme.configureTextView(addressView, "toolbar", ".text",
				Color.WHITE, Color.WHITE);
		DynamicTheme.configureTextView(coordinatesView, "toolbar", ".text",
				Color.WHITE, Color.WHITE);
	}

	/**
	 * In manual mode the follow button is shown, so pressing it asks to start following.
	 */
	public void setManualMode() {
		removeLeftView(manualModeButton);
		addLeftView(followModeButton);
	}

	public void setFollowMode() {
		removeLeftView(followModeButton);
		addLeftView(manualModeButton);
	}

	/**
	 * In map mode the list button is shown, offering the switch to the list.
	 */
	public void setMapMode() {
		removeRightView(mapModeButton);
		addRightView(listModeButton);
	}

	public void setListMode() {
		removeRightView(listModeButton);
		addRightView(mapModeButton);
	}

	public void setAddress(String address) {
		addressView.setText(address);
	}

	/**
	 * Joins latitude and longitude with a comma, so 45.5 and -73.6 become "45.5, -73.6"; location
	 * must not be null.
	 */
	public void setLatLng(Location location) {
		coordinatesView.setText(location.getLatitude() + ", "
				+ location.getLongitude());
	}

	/**
	 * Each method only signals a click; the implementer decides whether to switch mode and then
	 * calls the matching set method.
	 */
	public interface LocationsToolbarListener {
		public void onFollowModeButtonClicked();

		public void onManualModeButtonClicked();

		public void onListModeButtonClicked();

		public void onMapModeButtonClicked();
	}
}
