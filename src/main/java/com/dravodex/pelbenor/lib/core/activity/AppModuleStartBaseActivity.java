/*
 * Marks the module that is the app's root and treats it as the entry screen: it hides the back
 * button, may show a branding watermark, logs update events, and uses its own enter and exit
 * animations for the drafts client types. Every created screen reports two page views to
 * analytics. When an app description update finishes, non-root screens close silently while the
 * root shows a dialog and then relaunches the app.
 */
package com.dravodex.pelbenor.lib.core.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;

import com.dravodex.pelbenor.lib.R;
import com.dravodex.pelbenor.lib.core.helper.Configuration;
import com.dravodex.pelbenor.lib.core.helper.GoogleAnalyticsHelper;

public class AppModuleStartBaseActivity extends AppModuleBaseActivity {

	public static void startAsRootModule(Activity fromActivity, Class<? extends AppModuleStartBaseActivity> activityClass, int appCode, int appModuleId, Bundle bundle) {
		AppModuleBaseActivity.start(fromActivity, activityClass, appCode, appModuleId, bundle);
		// The later overridePendingTransition call replaces the slide that CoreActivity.start has
		// just set.
		if (Configuration.isDraftsOrDraftsPremium()) {
			fromActivity.overridePendingTransition(R.anim.scale_up_from_center, android.R.anim.fade_out);
		}
	}
	
	@Override
	protected void onPreCreateActivity(Bundle savedInstanceState) {
		super.onPreCreateActivity(savedInstanceState);
		if (isRootModuleActivity()) {
			initiallyShowBackButton = false;
			// The premium client type never shows the watermark; other types show it when the
			// description's UI asks for branding.
			if ("ADIANTE_DRAFTS_PREMIUM".equals(Configuration.getClientType())) {
				initiallyShowWatermark = false;
			} else {
				if (appDescription.getUi().getShowPelbenorBranding()) {
					initiallyShowWatermark = true;
				}
			}
		}
	}
	
	@Override
	protected void onPostCreateActivity(Bundle savedInstanceState) {
		super.onPostCreateActivity(savedInstanceState);
		// For example title News and module 4 give screen name "News (4)"; with app code 12 the
		// drafts account receives "12-News (4)".
		String screenName = appModule.getTitle() + " (" + appModuleId + ")"; 
		if (Configuration.isDraftsOrDraftsPremium()) {
			GoogleAnalyticsHelper.trackPageView(
				GoogleAnalyticsHelper.getDraftsGoogleAnalyticsAccountId(), 
				appCode + "-" + screenName
			);
			GoogleAnalyticsHelper.trackPageView(
				appDescription.getUserGoogleAnalyticsTrackingId(), 
				screenName
			);
		} else {
			GoogleAnalyticsHelper.trackPageView(
				GoogleAnalyticsHelper.getGoogleAnalyticsAccountId(), 
				screenName
			);
			GoogleAnalyticsHelper.trackPageView(
				appDescription.getUserGoogleAnalyticsTrackingId(), 
				screenName
			);
		}
	}
	
	@Override 
	public void finish() {
		// super.finish sets the slide-back animation; a root module's call below replaces it.
		super.finish();
		// A screen whose creation failed has no description or module to ask.
		if (appDescription != null && appModuleId != 0 && isRootModuleActivity()) {
			if (!Configuration.isDraftsOrDraftsPremium()) {
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			} else {
				overridePendingTransition(android.R.anim.fade_in, R.anim.scale_down_to_center);
			}
		}
	}
	
	@Override
	protected void onAppDescriptionUpdateStarted() {
		if (isRootModuleActivity()) {
			Log.d("PelbeNor", "App update STARTED (" + appDescription.getTitle() + ")");
		}
	}
	
	@Override
	protected void onAppDescriptionUpdateFinished() {
		if (!isRootModuleActivity()) {
			finishWithoutTransition();
		} else { // root module
			Log.d("PelbeNor", "App update FINISHED (" + appDescription.getTitle() + ")");
			AlertDialog alertDialog = new AlertDialog.Builder(this).create();
			alertDialog.setTitle(getString(R.string.module_base_app_updated_title));
			alertDialog.setMessage(getString(R.string.module_base_app_updated_restart_message));
			alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			// The relaunch is in the dismiss listener, so it runs however the dialog is closed,
			// not only via the OK button.
			alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					LaunchAppActivity.start(AppModuleStartBaseActivity.this, appCode);
					finishWithoutTransition();
				}
			});
			alertDialog.show();
		}
	}
	
	@Override
	protected void onAppDescriptionUpdateError() {
		if (isRootModuleActivity()) {
			Log.d("PelbeNor", "App update ERROR (" + appDescription.getTitle() + ")");
		}
	}
	
	protected boolean isRootModuleActivity() {
		// Module id 0 counts as not loaded, since it is the field's default before
		// loadInputParams; the root check compares the description's root module id with this one.
		if (appDescription == null || appModuleId == 0) {
			throw new RuntimeException("isRootModuleActivity should only be used after activity has been initialized");
		}
		return appDescription.getRootModule().getId() == appModuleId;
	}
	
}
