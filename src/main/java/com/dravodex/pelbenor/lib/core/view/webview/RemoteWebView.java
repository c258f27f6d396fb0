/*
 * Wraps an Html5WebView with a client that reports page start, load, error and download events to
 * a required listener, opens non-web and Play Store app links in external apps, and replaces
 * failed loads with a themed local error page. loadError builds that page and sets
 * lastLoadWasError, which onPageFinished clears on the next reported load and the inner web view
 * reads to step back two history entries instead of one. Certificates the user accepts in the SSL
 * error dialog are stored as strings in shared preferences and afterwards accepted without asking.
 */
package com.dravodex.pelbenor.lib.core.view.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.Base64;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebBackForwardList;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.dravodex.pelbenor.lib.R;
import com.dravodex.pelbenor.lib.core.helper.ActivityLauncherHelper;
import com.dravodex.pelbenor.lib.core.helper.ColorHelper;
import com.dravodex.pelbenor.lib.core.helper.Configuration;
import com.dravodex.pelbenor.lib.core.helper.SharedPreferencesHelper;
import com.dravodex.pelbenor.lib.core.theme.DynamicTheme;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class RemoteWebView extends Html5WebView {

	/**
	 * Callbacks from the embedded client; onPageLoaded receives an empty title when the finished
	 * page is the error page.
	 */
	public interface RemoteWebViewListener {

		void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength);
		void onPageUpdateStarted();
		void onPageError();
		void onPageLoaded(String title);

	}

	/**
	 * Colorset path passed to DynamicTheme when resolving the error page's colors and fonts.
	 */
	private final static String RemoteWebView_COLORSET_PATH = "colorset";
	/**
	 * Written as the error page's title; onPageFinished compares the loaded title with it to tell
	 * the error page from real content.
	 */
	private final static String RemoteWebView_ERROR_PAGE_TITLE = "ERROR_TITLE";
	/**
	 * Shared preferences key under which the string forms of user-accepted certificates are kept
	 * as a string array.
	 */
	private final static String RemoteWebView_ACCEPTED_CERTIFICATES_SHARED_PREFERENCES_KEY = "remote_web_view.accepted_certificates";

	private RemoteWebViewListener remoteWebViewListener;

	/**
	 * True while the error page is showing; set by loadError and onPageFinished, saved and
	 * restored with the inner view's state, and read to skip the error page when going back.
	 */
	public boolean lastLoadWasError = false;

	@SuppressLint("InlinedApi")
	public RemoteWebView(Context _context, Html5WebViewListener _html5WebViewListener, ViewGroup _fullScreenContainerView, RemoteWebViewListener _remoteWebViewListener) {
		super(_context, _html5WebViewListener, _fullScreenContainerView);

		// Fails fast, because every client and download callback calls the listener without a null
		// check.
		if (_remoteWebViewListener == null)
			throw new RuntimeException("_remoteWebViewListener CANNOT be null");
		this.remoteWebViewListener = _remoteWebViewListener;

		this.configureWebView();
	}

	private void configureWebView() {
		webView.setWebViewClient(new EmbeddedWebViewClient());
		webView.setDownloadListener(new DownloadListener() {

			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
				remoteWebViewListener.onDownloadStart(url, userAgent, contentDisposition, mimetype, contentLength);
			}

		});
	}

	public void loadUrl(String url) {
		if (url != null) {
			String urlToOpen = url;

			/* Verify URL's extension to check if it is a Pdf file and prepend the URL with http://docs.google.com/gview (so
			Google Docs can open it) */
			if (urlToOpen.toLowerCase().endsWith("pdf"))
				urlToOpen = "http://docs.google.com/gview?embedded=true&url=" + Uri.encode(urlToOpen);

			webView.loadUrl(urlToOpen);
		}
	}

	/**
	 * failingUrl and receivedAuthRequest hold from an error or auth callback until the next
	 * onPageFinished, which resets both.
	 */
	private class EmbeddedWebViewClient extends WebViewClient {

		private static final boolean _debug = false;

		private boolean receivedAuthRequest = false;
		private String failingUrl = null;

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returns true only when the URL is handed to an external app; false lets the web view
			// load it, and a null URL is left to the web view.
			boolean consumed = false;

			if (url != null) {
				String lowerCaseUrl = url.toLowerCase().trim();

				/* Non-HTTP(S) URLs (e.g. "market://..." or "mailto:...") and Google Play Store app detail links are launched
				* in an external app, since the web view can't interpret them. Other HTTP(S) URLs stay in the web view. */

				if ((lowerCaseUrl.startsWith("http:")) || (lowerCaseUrl.startsWith("https:"))) {
					try {
						URL tempUrl = new URL(url);
						if (!"play.google.com".equals(tempUrl.getHost()) || !"/store/apps/details".equals(tempUrl.getPath()))
							return consumed;

					} catch (MalformedURLException e) {
						// An HTTP(S) URL that does not parse stays in the web view.
						return consumed;
					}
				}

				// Casts the context to Activity, so this view must be created with an Activity
				// context.
				ActivityLauncherHelper.launchUrlOnExternalApp((Activity)getContext(), url);
				consumed = true;
			}
			return consumed;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);

			// A restart of the URL that just failed is not reported as a new update.
			if (this.failingUrl == null || (!this.failingUrl.equals(url)))
				remoteWebViewListener.onPageUpdateStarted();
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);

			// The finish of the failed URL, or any finish while an auth request is pending, is not
			// reported; only the flags below are reset.
			if (this.failingUrl == null || (!this.failingUrl.equals(url))) {
				if (!this.receivedAuthRequest) {
					lastLoadWasError = false;
					// The error page is recognized by its title, which loadError writes into the
					// HTML head.
					if (RemoteWebView_ERROR_PAGE_TITLE.equals(view.getTitle())) {
						lastLoadWasError = true;
						/* When an error occurs, it is necessary to inform Activity that we are not loading anything anymore.
						* Passing an empty title will do the trick. */
						remoteWebViewListener.onPageLoaded("");
					} else
						remoteWebViewListener.onPageLoaded(view.getTitle());
				}
			}

			// The failed or refused load has ended: a later load, even of the same URL, is reported.
			this.failingUrl = null;
			this.receivedAuthRequest = false;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);

			// Remembered so the start and finish callbacks for this URL are not reported as a
			// normal load.
			this.failingUrl = failingUrl;
			loadError();
			remoteWebViewListener.onPageError();
		}

		@Override
		public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
			// The base WebViewClient implementation cancels the request, so authentication is
			// never answered here.
			super.onReceivedHttpAuthRequest(view, handler, host, realm);

			Toast.makeText(getContext(), R.string.mod_remote_web_webview_authentication_not_supported, Toast.LENGTH_SHORT).show();

			// Suppresses the next onPageFinished report; the error page then replaces the content.
			this.receivedAuthRequest = true;
			loadError();
			remoteWebViewListener.onPageError();
		}

		@Override
		public void onReceivedSslError(WebView view, final SslErrorHandler handler, final SslError error) {
			// Three cases: no certificate cancels at once, a previously accepted certificate
			// proceeds silently, and any other asks the user, whose Continue stores the
			// certificate before proceeding while Cancel or dismissing the dialog cancels.
			if (error.getCertificate() == null)
				cancelOnSslError(handler);
			else if (isSslCertificateAlreadyAccepted(error.getCertificate()))
				proceedOnSslError(handler);
			else {
				AlertDialog alertDialog = new AlertDialog.Builder(getContext()).create();
				alertDialog.setTitle(getContext().getString(R.string.remote_webview_ssl_error_title));
				alertDialog.setMessage(getContext().getString(R.string.remote_webview_ssl_error_message));
				alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getContext().getString(R.string.remote_webview_ssl_error_continue), new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						acceptSslCertificate(error.getCertificate());
						proceedOnSslError(handler);
					}
				});
				alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getContext().getString(R.string.remote_webview_ssl_error_cancel), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						cancelOnSslError(handler);
					}
				});
				alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						cancelOnSslError(handler);
					}
				});

				alertDialog.show();
			}
		}

		/**
		 * Stored entries are compared by exact string equality, so any change to this format stops
		 * earlier accepted entries from matching.
		 */
		private String convertSslCertificateToString(SslCertificate sslCertificate) {
			// The encoded certificate (its key and signature) is part of it, so another certificate
			// with the same names and dates is not taken for an accepted one.
			return sslCertificate.toString() + "Valid since:" + sslCertificate.getValidNotBeforeDate().toString() + "\n" + "Valid until:"
					+ sslCertificate.getValidNotAfterDate().toString() + "\n" + "Certificate:"
					+ Base64.encodeToString(SslCertificate.saveState(sslCertificate).getByteArray("x509-certificate"), Base64.NO_WRAP);
		}

		private boolean isSslCertificateAlreadyAccepted(SslCertificate sslCertificate) {
			// A missing preference yields null, which counts as no certificate accepted.
			List<String> acceptedCertificateList = SharedPreferencesHelper.getStringArray(RemoteWebView_ACCEPTED_CERTIFICATES_SHARED_PREFERENCES_KEY, null);
			if (acceptedCertificateList == null)
				return false;
			else
				return acceptedCertificateList.contains(convertSslCertificateToString(sslCertificate));
		}

		private void acceptSslCertificate(SslCertificate sslCertificate) {
			List<String> acceptedCertificateList = SharedPreferencesHelper.getStringArray(RemoteWebView_ACCEPTED_CERTIFICATES_SHARED_PREFERENCES_KEY, null);
			if (acceptedCertificateList == null)
				acceptedCertificateList = new ArrayList<String>();

			// Appended without a duplicate check.
			acceptedCertificateList.add(convertSslCertificateToString(sslCertificate));
			SharedPreferencesHelper.putStringArray(RemoteWebView_ACCEPTED_CERTIFICATES_SHARED_PREFERENCES_KEY, acceptedCertificateList);
		}

		/**
		 * Cancelling also shows the error page and reports onPageError, the same as a network
		 * error.
		 */
		private void cancelOnSslError(SslErrorHandler handler) {
			handler.cancel();
			loadError();
			remoteWebViewListener.onPageError();
		}

		private void proceedOnSslError(SslErrorHandler handler) {
			// No listener call is needed here; the load continues and onPageFinished reports it.
			handler.proceed();
		}

	}

	/* Inner web view that steps back two history entries when the error page is displayed, so the error page itself is
	* skipped when navigating back */
	private class RemoteInnerWebView extends Html5CustomWebView {

		public RemoteInnerWebView(Context context) {
			super(context);
		}

		/**
		 * With the error page at history index 2, canGoBack checks index 0 and goBack moves there;
		 * otherwise only one step back, to index 1, is used.
		 */
		@Override
		public boolean canGoBack() {
			if (lastLoadWasError)
				return canGoBackOrForward(-2);
			else
				return canGoBackOrForward(-1);
		}

		@Override
		public void goBack() {
			if (lastLoadWasError)
				goBackOrForward(-2);
			else
				goBackOrForward(-1);
		}

		@Override
		public WebBackForwardList saveState(Bundle outState) {
			// The flag is stored beside the history so a recreated view knows the error page was
			// showing.
			WebBackForwardList history = super.saveState(outState);
			outState.putBoolean("last_load_was_error", lastLoadWasError);
			return history;
		}

		@SuppressLint("InlinedApi")
		@Override
		public WebBackForwardList restoreState(Bundle inState) {
			WebBackForwardList history = super.restoreState(inState);
			lastLoadWasError = inState.getBoolean("last_load_was_error");

			// check if we were showing the error
			if (lastLoadWasError) {
				// Rebuilds the error page from the current theme and strings.
				loadError();
			}

			return history;
		}

	}

	/**
	 * Builds a self-contained HTML page from theme colors, fonts and configured strings, and loads
	 * it; its title is the marker onPageFinished checks.
	 */
	private void loadError() {
		// Build and load error page HTML

		// Resolve CSS style related to color theme and fonts
		String titleColor = ColorHelper.to6HexString(DynamicTheme.getColor(RemoteWebView_COLORSET_PATH, ".title.normal_color", Color.BLACK));
		// Colors become six-digit hex for the CSS; Black, Gray and Helvetica are the defaults
		// passed when the theme has no entry.
		String titleFontFamily = DynamicTheme.getFontFamily(RemoteWebView_COLORSET_PATH, ".title.font", "Helvetica");
		String textColor = ColorHelper.to6HexString(DynamicTheme.getColor(RemoteWebView_COLORSET_PATH, ".text.normal_color", Color.GRAY));
		String textFontFamily = DynamicTheme.getFontFamily(RemoteWebView_COLORSET_PATH, ".text.font", "Helvetica");

		// Set a meta to instruct the browser not to scale
		String meta = "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, maximum-scale=1.0, user-scalable=no\" />";

		// CSS style with colors and fonts
		String cssContent = String.format("body {color:#%s; font-family:%s; text-align:center;} h1 {color:#%s; font-family:%s;}", textColor, textFontFamily,
				titleColor, titleFontFamily);
		// Title color and font apply to h1, text color and font to the body.
		String css = String.format("<style type='text/css'>%s</style>", cssContent);

		// Error message
		String errorTitleH1 = String.format("<h1>%s</h1>", Configuration.getString(R.string.mod_remote_web_error_title));
		// Title and message text come from Configuration, so they follow the configured strings.
		String errorMessageDiv = String.format("<div>%s</div>", Configuration.getString(R.string.mod_remote_web_error_message));

		// Compile complete HTML
		String completeContents = String.format("<html><head><title>%s</title>%s %s</head><body>%s %s</body></html>", RemoteWebView_ERROR_PAGE_TITLE, meta,
				css, errorTitleH1, errorMessageDiv);
		// The HTML is loaded as data under a fixed local base URL with no history URL.
		webView.loadDataWithBaseURL("http://localhost", completeContents, "text/html", "UTF-8", null);

		// Set as soon as the load is started, so back navigation already skips the error page
		// before onPageFinished runs.
		this.lastLoadWasError = true;
	}

	@Override
	protected Html5CustomWebView buildInnerWebView() {
		// Makes the superclass use the inner view with error-aware back navigation and state
		// saving.
		return new RemoteInnerWebView(this.getContext());
	}

}
