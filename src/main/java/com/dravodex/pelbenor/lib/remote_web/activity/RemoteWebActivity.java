/*
 * Shows a module's web page in a RemoteWebView, in one of three browser modes chosen from the
 * module type. onPreCreateActivity picks the mode and the URL. onCreateActivity builds the web
 * view plus either a toolbar or an action-bar back button. onPostCreateActivity loads the URL only
 * on a fresh start, because on a restart the saved web view state is restored instead. Lifecycle,
 * back, activity-result and configuration events are forwarded to the web view or the toolbar. Web
 * view callbacks drive the action bar's spinner and title.
 */
package com.dravodex.pelbenor.lib.remote_web.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dravodex.pelbenor.lib.R;
import com.dravodex.pelbenor.lib.core.activity.AppModuleStartBaseActivity;
import com.dravodex.pelbenor.lib.core.helper.ActivityLauncherHelper;
import com.dravodex.pelbenor.lib.core.helper.Configuration;
import com.dravodex.pelbenor.lib.core.helper.GoogleAnalyticsHelper;
import com.dravodex.pelbenor.lib.core.view.webview.Html5WebView;
import com.dravodex.pelbenor.lib.core.view.webview.RemoteWebView;
import com.dravodex.pelbenor.lib.core.view.webview.WebViewToolbar;
import com.dravodex.pelbenor.lib.remote_web.model.AppModuleRemoteWeb;

/**
 * The remote web activity
 */
public class RemoteWebActivity extends AppModuleStartBaseActivity implements Html5WebView.Html5WebViewListener, RemoteWebView.RemoteWebViewListener, WebViewToolbar.WebViewToolbarListener {
	/**
	 * Remote Web browser type
	 */
	private static enum RemoteWebActivity_BrowserType {
		/**
		 * Default mode, and the only one that gets the web toolbar.
		 */
		VisibleBrowser,
		/**
		 * Used for REMOTE_WEB: no toolbar, an action-bar back button, and the page title shown in
		 * the action bar.
		 */
		TransparentBrowser,
		/**
		 * Used for POLLS: no toolbar, an action-bar back button, and the locale appended to the
		 * URL.
		 */
		PollsBrowser
	}
	
	/* PARAMETERS - extracted from the app module */
	/** The remote web app module parameters */
	private AppModuleRemoteWeb appModuleRemoteWeb;
	/** The type of browser we are using */
	private RemoteWebActivity_BrowserType browserType = RemoteWebActivity_BrowserType.VisibleBrowser;
	/** The url that we load on the browser. Depending on the module type this url might be changed */
	private String urlToLoad;
	
	/* VIEWS */
	/** The remote web view */
	private RemoteWebView remoteWebView;
	/** The web view toolbar */
	private WebViewToolbar webViewToolbar;
	
	@Override
	protected void onPreCreateActivity(Bundle savedInstanceState) {
		super.onPreCreateActivity(savedInstanceState);
		
		// Depends on appModule, which the superclass sets, so it must follow the super call.
		appModuleRemoteWeb = new AppModuleRemoteWeb(appModule);
		
		// Reset here so each call starts from the default mode and the unmodified URL.
		browserType = RemoteWebActivity_BrowserType.VisibleBrowser;
		urlToLoad = appModuleRemoteWeb.getUrl();
		
		if ("REMOTE_WEB".equals(appModuleRemoteWeb.getModuleType())) {
			// case REMOTE WEB we use a transparent browser
			browserType = RemoteWebActivity_BrowserType.TransparentBrowser;
		} else if ("POLLS".equals(appModuleRemoteWeb.getModuleType())) {
			// case POLLS we append the language to the url
			browserType = RemoteWebActivity_BrowserType.PollsBrowser;
			// For example, if getUrl returns ".../poll" and the language is "en", the loaded URL
			// is ".../poll?locale=en".
			urlToLoad = appModuleRemoteWeb.getUrl()  + "?locale=" + Configuration.getLanguage();
		} else {
			// other module types don't show ads initially
			initiallyShowAds = false;
		}
	}

	@Override
	protected void onCreateActivity(Bundle savedInstanceState) {
		super.onCreateActivity(savedInstanceState);
		// Runs after super, because buildUi uses the containers and the action bar that the base
		// activity provides.
		buildUi();
	}
	
	@Override
	protected void onPostCreateActivity(Bundle savedInstanceState) {
		super.onPostCreateActivity(savedInstanceState);
		
		// Skipped when a saved state exists, because onRestoreInstanceState puts back the web
		// view's own saved pages and history.
		if (savedInstanceState == null)
			remoteWebView.loadUrl(urlToLoad);
	}
	
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (remoteWebView != null && remoteWebView.webView != null)
			remoteWebView.webView.saveState(outState);
	};
	
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		if (remoteWebView != null && remoteWebView.webView != null && savedInstanceState != null)
			remoteWebView.webView.restoreState(savedInstanceState);
	};	
	
	@Override
	public void onConfigurationChanged(android.content.res.Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The toolbar exists only in VisibleBrowser mode.
		if (webViewToolbar != null)
			webViewToolbar.setOrientationBasedHeight();
	};
	
	@Override
	protected void onPause() {
		super.onPause();
		if (remoteWebView != null)
			remoteWebView.customPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (remoteWebView != null)
			remoteWebView.customResume();
	}	
	
	@Override
	public void onBackPressed() {
		if (remoteWebView != null) {
			// Back first leaves fullscreen, then steps back in the page history, and only when
			// neither applies closes the activity through super.
			if (remoteWebView.exitFullScreen())
				return;
			else if (remoteWebView.webView != null && remoteWebView.webView.canGoBack()) {
				remoteWebView.webView.goBack();
				return;
			}
		}
		super.onBackPressed();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		
		if (remoteWebView != null)
			remoteWebView.processOnActivityResult(requestCode, resultCode, intent);
	}

	/**
	 * Build UI
	 */
	private void buildUi() {
		LinearLayout outerContainer = (LinearLayout) View.inflate(this, R.layout.toolbar_activity, null);
		outerContainer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		appModuleBaseActivityMainContainer.addView(outerContainer);
		
		RelativeLayout outerMainContainer = (RelativeLayout) outerContainer.findViewById(R.id.toolbar_activity_main_container);
		RelativeLayout outerToolbarContainer = (RelativeLayout) outerContainer.findViewById(R.id.toolbar_activity_toolbar_container);

		/* the remote web view */
		remoteWebView = new RemoteWebView(this, this, actionBarCoreActivityFullScreenContainer, this);
		outerMainContainer.addView(remoteWebView);
				
		/* activity toolbar */
		if (browserType == RemoteWebActivity_BrowserType.TransparentBrowser || browserType == RemoteWebActivity_BrowserType.PollsBrowser) {
			/* no toolbar */
			actionBar.showBackButton(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// Sends the action-bar button through the same chain, so it also steps back
					// through the pages before leaving.
					onBackPressed();
				}
			});			
			// GONE rather than INVISIBLE, so the hidden toolbar takes no space.
			outerToolbarContainer.setVisibility(View.GONE);
		} else {
			/* toolbar */
			webViewToolbar = new WebViewToolbar(this, this);
			outerToolbarContainer.addView(webViewToolbar);
			outerToolbarContainer.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onPageUpdateStarted() {
		// The spinner shown here is hidden again by both onPageLoaded and onPageError.
		actionBar.showSpinningWheel(null);
	}

	@Override
	public void onPageLoaded(String pageTitle) {
		actionBar.hideSpinningWheel();
		// Only TransparentBrowser puts the page title in the action bar.
		if (browserType == RemoteWebActivity_BrowserType.TransparentBrowser)
			actionBar.showTitle(pageTitle);
	}

	@Override
	public void onPageError() {
		actionBar.hideSpinningWheel();		
	}

	@Override
	public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
		// Downloads are handed to an external app rather than handled in the web view.
		ActivityLauncherHelper.launchUrlOnExternalApp(this, url);
	}

	@Override
	public void onJavascriptError(String message) {
		// For example, app code 12 and module 34 give "AppCode:12 > AppModuleId:34 > " followed by
		// the message. %d requires both values to be integer types.
		String errorMessage = String.format("AppCode:%d > AppModuleId:%d > %s", appCode, appModuleId, message);
		// The same message is reported to two analytics accounts. The new Exception records this
		// Java call site, not the script's own stack.
		GoogleAnalyticsHelper.trackException(GoogleAnalyticsHelper.getDraftsGoogleAnalyticsAccountId(), errorMessage, new Exception(), false);
		GoogleAnalyticsHelper.trackException(GoogleAnalyticsHelper.getGoogleAnalyticsAccountId(), errorMessage, new Exception(), false);
	}

	@Override
	public void onBrowserBackButtonClicked() {
		// Unlike onBackPressed, this does nothing when there is no history, so the activity stays
		// open.
		if (remoteWebView != null && remoteWebView.webView != null && remoteWebView.webView.canGoBack()) {
			remoteWebView.webView.goBack();
		}
	}

	@Override
	public void onOpenInBrowserButtonClicked() {
		if (remoteWebView != null && remoteWebView.webView != null) {
			ActivityLauncherHelper.launchUrlOnExternalApp(this, remoteWebView.webView.getUrl());
		}
	}
	
}
