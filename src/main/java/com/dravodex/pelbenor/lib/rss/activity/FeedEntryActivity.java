/*
 * Shows one stored RSS entry in a web view, found by the feed_entry_code extra that start() puts
 * into the launch bundle. onPreCreateActivity loads the entry before onCreateActivity builds the
 * action bar buttons and the web view, so buildUi can rely on feedEntry being set. Pause, resume,
 * back presses and activity results are passed to the web view once it exists, and a back press
 * first tries to leave full-screen mode. The share and open-in-browser buttons both act on the
 * entry's link.
 */
package com.dravodex.pelbenor.lib.rss.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import com.dravodex.pelbenor.lib.core.activity.AppModuleBaseActivity;
import com.dravodex.pelbenor.lib.core.helper.ActivityLauncherHelper;
import com.dravodex.pelbenor.lib.core.theme.DynamicTheme;
import com.dravodex.pelbenor.lib.core.view.CustomButton;
import com.dravodex.pelbenor.lib.core.view.webview.Html5WebView;
import com.dravodex.pelbenor.lib.rss.model.FeedEntry;
import com.dravodex.pelbenor.lib.rss.storagemanager.RssStorageManager;
import com.dravodex.pelbenor.lib.rss.view.FeedEntryWebView;

public class FeedEntryActivity extends AppModuleBaseActivity implements Html5WebView.Html5WebViewListener {

	/* Input parameters
	 */
	private FeedEntry feedEntry;

	/* Contained views
	 */
	private FeedEntryWebView feedEntryWebView;

	public static void start(Activity fromActivity, int appCode, int appModuleId, String feedEntryCode, Bundle extras){
		// A null or empty bundle is replaced with a new one, so the code is never written into a
		// null reference or into the shared Bundle.EMPTY instance.
		if(extras==null || Bundle.EMPTY.equals(extras)){
			extras = new Bundle();
		}
		extras.putSerializable("feed_entry_code", feedEntryCode);
		// The base class start receives the target class, the app identifiers and the bundle that
		// now holds the entry code.
		start(fromActivity, FeedEntryActivity.class, appCode, appModuleId, extras);
	}

	@Override
	protected void onPreCreateActivity(Bundle savedInstanceState) {
		super.onPreCreateActivity(savedInstanceState);
		
		// Get input parameters
		loadInputParams();
	}

	@Override
	protected void onCreateActivity(Bundle savedInstanceState) {
		super.onCreateActivity(savedInstanceState);
		
		// Build user interface
		buildUi();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if(feedEntryWebView!=null){
			feedEntryWebView.customPause();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(feedEntryWebView!=null){
			feedEntryWebView.customResume();
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	public void onBackPressed() {
		// exitFullScreen returns true when it used the back press to leave full screen, and only
		// otherwise does the activity go back. The null check covers a back press that arrives
		// before buildUi has run.
		if(feedEntryWebView==null || !feedEntryWebView.exitFullScreen()){
			super.onBackPressed();
	    }
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		
		// Results go on to the web view so it can handle requests it started; the check covers
		// results that arrive before buildUi has run.
		if(this.feedEntryWebView!=null){
			this.feedEntryWebView.processOnActivityResult(requestCode, resultCode, intent);
		}
	}

	/* **************************************************************************
	 * Auxiliary
	 * **************************************************************************/

	private void loadInputParams() {
		Bundle extras = this.getIntent().getExtras();
		// Fails fast when the activity is launched without the code, since the web view and both
		// buttons depend on feedEntry.
		if(extras==null || !extras.containsKey("feed_entry_code")){
			throw new RuntimeException("" +
					"FeedEntryActivity: feed_entry_code is MANDATORY");
		}
		
		// The entry is read synchronously from the storage singleton, so it is ready before
		// onCreateActivity builds the UI.
		this.feedEntry = RssStorageManager.getInstance().getEntry(extras.getString("feed_entry_code"));
	}

	private void buildUi() {
		// Right buttons
		CustomButton openInBrowserButton = new CustomButton(this);
		DynamicTheme.configureImageNavBarButton(openInBrowserButton, "navigation_bar.button1", 0, Color.WHITE, "navigation_bar.background", Color.BLACK, "toolbar_browser");
		openInBrowserButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				openInBrowser();
			}
		});
		actionBar.addRightView(openInBrowserButton);

		CustomButton shareButton = new CustomButton(this);
		DynamicTheme.configureImageNavBarButton(shareButton, "navigation_bar.button1", 0, Color.WHITE, "navigation_bar.background", Color.BLACK, "share");
		shareButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				share();
			}
		});
		actionBar.addRightView(shareButton);
		
		// Web view
		this.feedEntryWebView = new FeedEntryWebView(this, this, this.actionBarCoreActivityFullScreenContainer);
		this.feedEntryWebView.loadFeedEntry(this.feedEntry);
		appModuleBaseActivityMainContainer.addView(this.feedEntryWebView);		
	}
	
	private void share() {
		// Only the link is shared, not the entry's title or content.
		String sharedText = this.feedEntry.getLink();
		ActivityLauncherHelper.shareText(this, sharedText);
	}
	
	private void openInBrowser() {
		// Guards only against a null link. An empty link, which fromSyndEntry stores when the feed
		// gives none, still passes this check.
		if(this.feedEntry.getLink()!=null){
			ActivityLauncherHelper.launchUrlOnExternalApp(this, this.feedEntry.getLink());
		}
	}

	/* **************************************************************************
	 * LISTENERS
	 * **************************************************************************/
	
	@Override
	public void onJavascriptError(String message) {
	}
	
}
