/*
 * Shows an app module's HTML in a LocalWebView and keeps it in step with the shared
 * HtmlStorageManager. The creation hooks build the view, register this activity as listener, start
 * a refresh from the module's version and data URLs, and show the stored contents at once. Update
 * callbacks toggle the action bar spinner and reload the view when new contents arrive. Pause,
 * resume, back and activity results are forwarded to the web view, and its JavaScript errors go to
 * Google Analytics.
 */
package com.dravodex.pelbenor.lib.html.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.widget.Toast;

import com.dravodex.pelbenor.lib.R;
import com.dravodex.pelbenor.lib.core.activity.AppModuleStartBaseActivity;
import com.dravodex.pelbenor.lib.core.helper.GoogleAnalyticsHelper;
import com.dravodex.pelbenor.lib.core.view.webview.Html5WebView;
import com.dravodex.pelbenor.lib.core.view.webview.LocalWebView;
import com.dravodex.pelbenor.lib.html.model.AppModuleHtml;
import com.dravodex.pelbenor.lib.html.model.HtmlContents;
import com.dravodex.pelbenor.lib.html.storagemanager.HtmlStorageManager;

public class HtmlActivity
extends AppModuleStartBaseActivity
implements HtmlStorageManager.HtmlStorageManagerListener, Html5WebView.Html5WebViewListener {

	// Module related
	private AppModuleHtml appModuleHtml;

	// Helpers / Storages
	private HtmlStorageManager htmlStorageManager;

	// UI
	private LocalWebView localWebView;

	// Overridden methods
	@Override
	protected void onPreCreateActivity(Bundle savedInstanceState) {
		// appModuleHtml must exist before onPostCreateActivity, which reads its service URLs.
		super.onPreCreateActivity(savedInstanceState);

		// App Module
		appModuleHtml = new AppModuleHtml(appModule);
	}

	@Override
	protected void onCreateActivity(Bundle savedInstanceState) {
		super.onCreateActivity(savedInstanceState);

		// UI
		buildUi();
	}

	@Override
	protected void onPostCreateActivity(Bundle savedInstanceState) {
		super.onPostCreateActivity(savedInstanceState);

		// Storages / Managers / UpdateManagers
		htmlStorageManager = HtmlStorageManager.getInstance();
		// The listener is registered before the check and start below, so the callbacks of this
		// refresh reach this activity; it is removed again in onDestroy.
		htmlStorageManager.registerListener(this);
        // If a download is already running, the spinner is shown at once, as if this activity had
        // seen it start.
        if(htmlStorageManager.areContentsDownloading(appModuleId)) {
            onContentsUpdateStarted(appModuleId);
        }
        // The stored contents are loaded right after without waiting for this refresh;
        // onContentsUpdateFinished reloads the view once new contents are saved.
        htmlStorageManager.startUpdateContents(appModuleId,
                appModuleHtml.getVersionServiceUrl(),
                appModuleHtml.getDataServiceUrl());

		// User Input
		// no user input needed for this activity

        // Html Loading
        loadHtmlContents();
    }

	@Override
	protected void onPause() {
		super.onPause();

		// localWebView is only created in buildUi during onCreateActivity, hence the null checks
		// here and in the other forwarding methods.
		if (localWebView != null) {
			localWebView.customPause();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (localWebView != null) {
			localWebView.customResume();
		}
	}

	@Override
	protected void onDestroy() {
		// Unregistering before super keeps the shared manager from calling back into a destroyed
		// activity.
		if (htmlStorageManager != null) {
			htmlStorageManager.unregisterListener(this);
		}

		super.onDestroy();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onBackPressed() {
        // Back first leaves the web view's full screen mode; the activity only closes when
        // exitFullScreen returns false or there is no view.
        boolean fullScreenExited = localWebView != null && localWebView.exitFullScreen();
        if(!fullScreenExited) {
            super.onBackPressed();
        }
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		if (localWebView != null) {
			localWebView.processOnActivityResult(requestCode, resultCode, intent);
		}
	}

	// Class methods
	@SuppressLint("NewApi")
	private void buildUi() {
		localWebView = new LocalWebView(this, this, actionBarCoreActivityFullScreenContainer);
		appModuleBaseActivityMainContainer.addView(localWebView);
	}

    private void loadHtmlContents() {
		// htmlStorageManager must already be set, which onPostCreateActivity and the listener
		// callbacks ensure. Modules of type "HTML" go through loadJustBodyContents, any other type
		// through loadFullHtmlContents, and with no stored contents an empty string is loaded as a
		// full document.
		HtmlContents htmlContents = htmlStorageManager.getContents(appModuleId);
        if(htmlContents != null) {
            if("HTML".equals(appModule.getModuleType())) {
            	localWebView.loadJustBodyContents(htmlContents.getContents());
			} else {
            	localWebView.loadFullHtmlContents(htmlContents.getContents());
			}
        } else {
			localWebView.loadFullHtmlContents("");
        }
	}

	// HtmlStorageManagerListener
	@Override
	public void onContentsUpdateStarted(int appModuleId) {
        // The manager is shared, so each callback ignores events for other module ids.
        if(appModuleId == this.appModuleId) {
            actionBar.showSpinningWheel(null);
        }
	}

	@Override
	public void onContentsUpdateFinished(int appModuleId) {
        if(appModuleId == this.appModuleId) {
            actionBar.hideSpinningWheel();
            loadHtmlContents();
        }
	}

	@Override
	public void onContentsUpdateError(int appModuleId) {
        if(appModuleId == this.appModuleId) {
            actionBar.hideSpinningWheel();
            // The toast only appears when no data was ever downloaded; otherwise the stored
            // contents stay on screen without a message.
            if(htmlStorageManager != null && !htmlStorageManager.hasDataDownloaded(appModuleId)) {
                Toast.makeText(this, R.string.generic_network_error, Toast.LENGTH_SHORT).show();
            }
        }
	}

	@Override
	public void onJavascriptError(String description) {
		// For appCode 7, appModuleId 12 and description "x" the message is "AppCode:7 >
		// AppModuleId:12 > x"; the same message and exception go to both the drafts and the main
		// analytics account.
		String finalMessage = String.format("AppCode:%d > AppModuleId:%d > %s",
				appCode, appModuleId, description);
		// Create HittedExcepion to send exceptions to Google Analytics Exceptions Report
		Exception knownException = new Exception();

		// Event tracking
		GoogleAnalyticsHelper.trackException(GoogleAnalyticsHelper.getDraftsGoogleAnalyticsAccountId(), finalMessage, knownException, false);
		GoogleAnalyticsHelper.trackException(GoogleAnalyticsHelper.getGoogleAnalyticsAccountId(), finalMessage, knownException, false);
	}

}
