/*
 * Resolves an app code to its AppDescription, launches that app's root module and then finishes
 * itself. If AppDescriptionStorageManager already holds a description, the pre-create step starts
 * a background refresh and launches at once. Otherwise onCreateActivity builds a loading and error
 * view, and onPostCreateActivity registers a storage listener and requests an update. The listener
 * launches when onUpdateFinished reports the matching code, or shows the retry view when
 * onUpdateError does. onDestroy unregisters the listener.
 */
package com.dravodex.pelbenor.lib.core.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravodex.pelbenor.lib.R;
import com.dravodex.pelbenor.lib.core.drawable.DrawableUtils;
import com.dravodex.pelbenor.lib.core.helper.ActivityLauncherHelper;
import com.dravodex.pelbenor.lib.core.helper.Configuration;
import com.dravodex.pelbenor.lib.core.helper.GoogleAnalyticsHelper;
import com.dravodex.pelbenor.lib.core.model.AppDescription;
import com.dravodex.pelbenor.lib.core.network.BaseService;
import com.dravodex.pelbenor.lib.core.network.SendNotificationsAndroidDeviceInfoService;
import com.dravodex.pelbenor.lib.core.storagemanager.AppDescriptionStorageManager;
import com.dravodex.pelbenor.lib.core.theme.StyleSheet;

public class LaunchAppActivity extends CoreActivity {

	/* Input parameters */
	private int appCode = 1; // default appCode

	/* Instance variables */
	private AppDescription appDescription = null;
	/* Storage manager */
	private AppDescriptionStorageManager.AppDescriptionStorageManagerListener appDescriptionStorageManagerListener;

	/* UI elements */
	private RelativeLayout messageContainer = null;
	private LinearLayout containerLoading = null;
	private LinearLayout containerError = null;
	private Button retryButton = null;

	public static void start(Activity fromActivity, int appCode) {

		Bundle bundle = new Bundle();
		bundle.putInt("app_code", appCode);
		CoreActivity.start(fromActivity, LaunchAppActivity.class, bundle);
		// Nice little animation
		fromActivity.overridePendingTransition(R.anim.scale_up_from_center,
				android.R.anim.fade_out);
	}

	protected int getAppCode() {
		return appCode;
	}

	@Override
	protected void onPreCreateActivity(Bundle savedInstanceState) {
		super.onPreCreateActivity(savedInstanceState);
		// Must come before the storage lookup, or the default code 1 would be looked up instead of
		// the requested one.
		updateAppCodeFromInputParams();
		appDescription = AppDescriptionStorageManager.getInstance().get(
				getAppCode());
		// Stored path: the refresh runs in the background while the stored copy launches
		// immediately. No listener is registered on this path, so the refresh result is not
		// handled here.
		if (appDescription != null) {
			AppDescriptionStorageManager.getInstance().startUpdateApp(getAppCode());
			launchRootModuleAndFinish(appDescription);
		}
	}

	@Override
	protected void onCreateActivity(Bundle savedInstanceState) {
		// On the stored path the activity has already asked to finish, so no layout is built.
		if (appDescription == null) {
			buildUi();
		}
	}

	@Override
	protected void onPostCreateActivity(Bundle savedInstanceState) {
		super.onPostCreateActivity(savedInstanceState);
		if (appDescription == null) {
			registerAppDescriptionStorageManagerListener();
			startUpdateApp();
		}
	}

	@Override
	protected void onDestroy() {
		// The null check inside covers the stored path, where no listener was ever registered.
		unregisterAppDescriptionStorageManagerListener();
		super.onDestroy();
	}

	private void updateAppCodeFromInputParams() {
		/*
		 * Check code passed as Activity parameter, defaults to 1
		 */
		if (getIntent() != null) {
			Bundle extras = getIntent().getExtras();
			if ((extras != null) && extras.containsKey("app_code")) {
				appCode = extras.getInt("app_code");
			}
		}
	}

	private void launchRootModuleAndFinish(AppDescription appDescription) {

		try {
			// Only standalone clients register the device for push notifications and copy the
			// per-app keys and analytics id into Configuration. Other client types go straight to
			// the root module launch.
			if (Configuration.CLIENT_TYPE_STANDALONE.equals(Configuration.getClientType())) {
				/* Register for Notifications */
				SendNotificationsAndroidDeviceInfoService.start(
						appDescription.getAndroidSenderId(),
						appDescription.getAppCode(), new ResultReceiver(
								new Handler()) {
							@Override
							protected void onReceiveResult(int resultCode,
									Bundle resultData) {

								// STATUS_OK counts as success. Any other code is only logged
								// and the launch goes on.
								if (resultCode != BaseService.STATUS_OK) {
									Log.e("PelbeNor",
											"Push notifications: Error registering push notifications");
								}
							}
						});
				/* Client Configuration */
				Configuration
						.setFacebookAppId(appDescription.getFacebookAppId());
				Configuration.setConfigurationString("twitter_consumer_key",
						appDescription.getTwitterApiKey());
				Configuration.setConfigurationString("twitter_consumer_secret",
						appDescription.getTwitterApiSecret());

				/* Google Analytics */
				GoogleAnalyticsHelper
						.setGoogleAnalyticsAccountId(appDescription
								.getGoogleAnalyticsTrackingId());
			}

			/* Launch Root Module */
			ActivityLauncherHelper.launchModule(LaunchAppActivity.this,
					getAppCode(), appDescription.getRootModule().getId(), true);
			// Close this activity
			finishWithoutTransition();
		} catch (ActivityLauncherHelper.ActivityLauncherHelperException alhe) {
			// On a launch failure the error is logged with the app title and passed to
			// ErrorCoreActivity. This activity finishes on either branch.
			Log.e("PelbeNor", "Could not launch app: "
					+ appDescription.getTitle(), alhe);

			/* Show the error in an ErrorCoreActivity */
			ErrorCoreActivity.start(LaunchAppActivity.this, alhe);
			finishWithoutTransition();
		}
	}

	// UI Building and Configuration
	private void buildUi() {
		setContentView(R.layout.launch_app_activity);

		messageContainer = (RelativeLayout) findViewById(R.id.launch_app_message_container);
		// An alpha of 153 out of 255 makes the panel about 60% opaque black.
		DrawableUtils.setViewBackgroundDrawable(messageContainer,
				StyleSheet.roundedCornersDrawable(Color.argb(153, 0, 0, 0), 6));

		containerLoading = (LinearLayout) messageContainer
				.findViewById(R.id.launch_app_container_loading);
		TextView loadingText = ((TextView) messageContainer
				.findViewById(R.id.launch_app_loading_text));
		loadingText.setTextColor(Color.WHITE);

		containerError = (LinearLayout) messageContainer
				.findViewById(R.id.launch_app_container_error);
		TextView errorText = ((TextView) messageContainer
				.findViewById(R.id.launch_app_error_text));
		errorText.setTextColor(Color.WHITE);

		// Looked up from the activity's root view, not from messageContainer like the views above.
		retryButton = (Button) findViewById(R.id.launch_app_retry_button);
		// Listener for button onClick
		retryButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Retry reuses startUpdateApp, which switches the panel back to the loading state.
				startUpdateApp();
			}
		});

		StyleSheet.configureRoundedCornersButton(retryButton,
				Color.parseColor("#FF888888"), Color.BLACK);
		retryButton.setTextColor(Color.WHITE);

	}

	private void startUpdateApp() {
		// The containers are null until buildUi runs. Before that this does nothing at all, and
		// the update is not requested either.
		if (containerLoading != null && containerError != null) {
			containerLoading.setVisibility(View.VISIBLE);
			containerError.setVisibility(View.GONE);
			AppDescriptionStorageManager.getInstance().startUpdateApp(getAppCode());
		}
	}

	private void showErrorMessage() {
		// Does nothing if buildUi has not run yet.
		if (containerLoading != null && containerError != null) {
			containerLoading.setVisibility(View.GONE);
			containerError.setVisibility(View.VISIBLE);
		}
	}

	// StorageManager Listener
	private void registerAppDescriptionStorageManagerListener() {

		appDescriptionStorageManagerListener = new AppDescriptionStorageManager.AppDescriptionStorageManagerListener() {
			@Override
			public void onUpdateStarted(int appCode) {
				getAppCode();
			}

			@Override
			public void onUpdateFinished(int appCode) {
				// Events for other app codes are ignored.
				if (appCode == getAppCode()) {
					// Lets get a copy of the most up-to-date model object
					AppDescription appDescription = AppDescriptionStorageManager
							.getInstance().get(getAppCode());
					// Launch the Application
					launchRootModuleAndFinish(appDescription);
				}
			}

			@Override
			public void onUpdateError(int appCode) {
				if (appCode == getAppCode()) {
					// Let the user retry
					showErrorMessage();
				}
			}
		};
		AppDescriptionStorageManager.getInstance().registerListener(
				appDescriptionStorageManagerListener);
	}

	private void unregisterAppDescriptionStorageManagerListener() {
		if (appDescriptionStorageManagerListener != null) {
			AppDescriptionStorageManager.getInstance().unregisterListener(
					appDescriptionStorageManagerListener);
		}
	}
}
