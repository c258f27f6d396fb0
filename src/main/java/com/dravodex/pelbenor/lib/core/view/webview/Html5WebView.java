/*
 * Wraps a video-capable WebView in a layout and sets it up for HTML5 pages: JavaScript, DOM
 * storage, zoom, geolocation with a user prompt, file uploads and a container for full-screen
 * video. The constructor builds the views first and configures the WebView second, because the
 * chrome client is wired to both the WebView and the full-screen container. Console messages go to
 * a listener that must be given. A file upload spans two calls: a chooser callback stores the
 * page's upload callback and starts an activity. The host must then pass the activity result to
 * processOnActivityResult, which completes the upload.
 */
package com.dravodex.pelbenor.lib.core.view.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.ValueCallback;
import android.webkit.WebBackForwardList;
import android.webkit.WebSettings;
import android.widget.RelativeLayout;

import java.lang.reflect.Method;
import java.util.Map;

public class Html5WebView extends RelativeLayout {

	/***** Constants *****/

	public static final int Html5WebView_FILE_CHOOSER_REQUEST_CODE = 1234;

	/***** View components *****/

	public VideoEnabledWebView webView;

	private VideoEnabledWebChromeClient webChromeClient;

	/**
	 * If Null, it will be created on a separated view
	 */
	private ViewGroup fullScreenContainerView;

	/**
	 * File Chooser control variable
	 */
	private ValueCallback<Uri> mUploadMessage = null;

	/**
	 * True only when the caller supplied a container for full-screen video; the value is passed to
	 * the chrome client in configureWebView.
	 */
	private boolean forceActivityFullScreen = false;

	/***** Listener *****/

	private Html5WebViewListener html5WebViewListener;

	public interface Html5WebViewListener {
		public void onJavascriptError(String errorDescription);
	}

	/***** Initialization and configuration *****/

	public Html5WebView(Context context, Html5WebViewListener _html5WebViewListener, ViewGroup _fullScreenContainerView) {
		super(context);

		if (_html5WebViewListener == null) {
			// Checked up front because onConsoleMessage calls the listener without a null check.
			throw new RuntimeException("_html5WebViewListener CANNOT be null");
		}
		this.html5WebViewListener = _html5WebViewListener;

		this.fullScreenContainerView = _fullScreenContainerView;
		this.forceActivityFullScreen = (_fullScreenContainerView != null);

		this.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		buildUi();
		configureWebView();
	}

	public Html5WebView(Context context, Html5WebViewListener _html5WebViewListener) {
		this(context, _html5WebViewListener, null);
	}

	public void customPause() {
		try {
			if (webView != null) {
				// onPause is looked up by name and invoked by reflection. Any exception is
				// swallowed, so a failure here passes without notice.
				Method m = Class.forName("android.webkit.WebView").getMethod("onPause", (Class[]) null);
				m.invoke(webView, (Object[]) null);

				if (webChromeClient != null) {
					webChromeClient.onHideCustomView();
				}
			}
		} catch (Throwable e) {
		}
	}

	public void customResume() {
		try {
			Method m = Class.forName("android.webkit.WebView").getMethod("onResume", (Class[]) null);
			m.invoke(webView, (Object[]) null);
		} catch (Throwable e) {
		}
	}

	public boolean exitFullScreen() {
		// Returns false when there is no chrome client; otherwise it returns whatever the client's
		// onBackPressed returns.
		return (webChromeClient != null ? webChromeClient.onBackPressed() : false);
	}

	private void buildUi() {
		webView = buildInnerWebView();
		webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		addView(webView);

		// Runs only when no container was supplied. A hidden black container is added as the later
		// child of this layout and handed to the chrome client as its video view.
		if (fullScreenContainerView == null) {
			// create container for full screen videos
			fullScreenContainerView = new RelativeLayout(getContext());
			fullScreenContainerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			fullScreenContainerView.setVisibility(View.GONE);
			fullScreenContainerView.setBackgroundColor(Color.BLACK);
			addView(fullScreenContainerView);
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void configureWebView() {
		WebSettings webSettings = webView.getSettings();

		webSettings.setJavaScriptEnabled(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(true);
		// setDisplayZoomControls exists only from API 11. Setting it false there keeps pinch zoom
		// while hiding the on-screen zoom buttons.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			webSettings.setDisplayZoomControls(false);
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			// do nothing
		} else {
			// Password saving is switched off only below API 18; at API 18 and above the branch
			// does nothing.
			webSettings.setSavePassword(false);
		}
		webSettings.setDomStorageEnabled(true);

		webSettings.setGeolocationEnabled(true);
		// Geolocation permission data is stored under the app's private files directory.
		webSettings.setGeolocationDatabasePath(getContext().getFilesDir().getPath());

		webChromeClient = new VideoEnabledWebChromeClient() {

			@Override
			public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
				// Starts as true so the message counts as handled if anything in the try block
				// throws.
				boolean result = true;

				try {
					if (consoleMessage != null) {
						String analyticsMessageFormat = "Html5WebView JS error:%s #### SourceFile:%s:(%d)";

						String analyticsMessage = String.format(analyticsMessageFormat,
								consoleMessage.message(),
								consoleMessage.sourceId(),
								consoleMessage.lineNumber());

						Log.e("PelbeNor", analyticsMessage);

						html5WebViewListener.onJavascriptError(analyticsMessage);
					}

					result = super.onConsoleMessage(consoleMessage);
				} catch (Throwable t) {
				}
				return result;
			}

			// file upload callback (hidden method)
			public void openFileChooser(ValueCallback<Uri> uploadMsg) {
				try {
					// Stored so processOnActivityResult can deliver the chosen file later. The
					// cast below requires the view's context to be an Activity.
					mUploadMessage = uploadMsg;
					Intent i = new Intent(Intent.ACTION_GET_CONTENT);
					i.addCategory(Intent.CATEGORY_OPENABLE);
					i.setType("*/*");
					((Activity) Html5WebView.this.getContext()).startActivityForResult(Intent.createChooser(i, "File Chooser"), Html5WebView_FILE_CHOOSER_REQUEST_CODE);
				} catch (Throwable t) {
					// No chooser can be shown: the page's file input gets no file.
					uploadMsg.onReceiveValue(null);
				}
			}

			// file upload callback (hidden method)
			public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
				try {
					// Same flow as the one-argument variant; acceptType is ignored and any file
					// type is offered.
					mUploadMessage = uploadMsg;
					Intent i = new Intent(Intent.ACTION_GET_CONTENT);
					i.addCategory(Intent.CATEGORY_OPENABLE);
					i.setType("*/*");
					((Activity) Html5WebView.this.getContext()).startActivityForResult(Intent.createChooser(i, "File Chooser"), Html5WebView_FILE_CHOOSER_REQUEST_CODE);
				} catch (Throwable t) {
					// No chooser can be shown: the page's file input gets no file.
					uploadMsg.onReceiveValue(null);
				}
			}

			// file upload callback (hidden method)
			@Override
			public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
				try {
					// Same flow again; acceptType and capture are both ignored.
					mUploadMessage = uploadMsg;
					Intent i = new Intent(Intent.ACTION_GET_CONTENT);
					i.addCategory(Intent.CATEGORY_OPENABLE);
					i.setType("*/*");
					((Activity) Html5WebView.this.getContext()).startActivityForResult(Intent.createChooser(i, "File Chooser"), Html5WebView_FILE_CHOOSER_REQUEST_CODE);
				} catch (Throwable t) {
					// No chooser can be shown: the page's file input gets no file.
					uploadMsg.onReceiveValue(null);
				}
			}

			// ask the user before granting geolocation access
			@Override
			public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
				try {
					new AlertDialog.Builder(Html5WebView.this.getContext())
							.setMessage("Allow " + origin + " to access your location?")
							.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// The third argument false means the decision is not retained,
									// so the prompt appears again on later requests from the same
									// origin.
									callback.invoke(origin, true, false);
								}
							})
							.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									callback.invoke(origin, false, false);
								}
							})
							.setOnCancelListener(new DialogInterface.OnCancelListener() {
								@Override
								public void onCancel(DialogInterface dialog) {
									// Dismissing the dialog without choosing counts as a refusal,
									// so the page's callback always gets an answer.
									callback.invoke(origin, false, false);
								}
							})
							.show();
				} catch (Throwable t) {
					// If the dialog cannot be built or shown, access is refused.
					callback.invoke(origin, false, false);
				}
			}

		};

		// Both views are non-null here because buildUi ran first and either kept the supplied
		// container or created one.
		webChromeClient.setNonVideoView(webView);
		webChromeClient.setVideoView(fullScreenContainerView);
		webChromeClient.setForceActivityFullScreen(forceActivityFullScreen);
		webChromeClient.setWebView(webView);
		webView.setWebChromeClient(webChromeClient);
	}

	/**
	 * Subclasses may override this to supply another VideoEnabledWebView. It runs inside the
	 * Html5WebView constructor, before any subclass field initialisers have run.
	 */
	protected Html5CustomWebView buildInnerWebView() {
		return new Html5CustomWebView(getContext());
	}

	public void processOnActivityResult(int requestCode, int resultCode, Intent intent) {
		// Results with other request codes are ignored, so the host can pass all of its activity
		// results here.
		if (requestCode == Html5WebView_FILE_CHOOSER_REQUEST_CODE) {
			if (mUploadMessage != null) {
				Uri result = null;
				// A cancelled chooser or a missing intent yields null, which still completes the
				// page's upload request.
				if (intent != null && resultCode == Activity.RESULT_OK) {
					result = intent.getData();
				}
				mUploadMessage.onReceiveValue(result);
				// Cleared so that a repeated result cannot reach a callback that has already been
				// answered.
				mUploadMessage = null;
			}
		}
	}

	/***** inner classes/interfaces *****/

	protected class Html5CustomWebView extends VideoEnabledWebView {

		public Html5CustomWebView(Context context) {
			super(context);

			// The background is applied again after restoreState and after each load method below,
			// so every one of those calls ends with it set.
			patchForTransparentBackground();
		}

		@Override
		public WebBackForwardList restoreState(Bundle inState) {
			WebBackForwardList webBackForwardList = super.restoreState(inState);

			patchForTransparentBackground();

			return webBackForwardList;
		}

		@Override
		public void loadData(String data, String mimeType, String encoding) {
			super.loadData(data, mimeType, encoding);

			patchForTransparentBackground();
		}

		@Override
		public void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
			super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);

			patchForTransparentBackground();
		}

		@Override
		public void loadUrl(String url) {
			super.loadUrl(url);

			patchForTransparentBackground();
		}

		@Override
		public void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
			super.loadUrl(url, additionalHttpHeaders);

			patchForTransparentBackground();
		}

		// almost fully transparent white background
		protected void patchForTransparentBackground() {
			this.setBackgroundColor(Color.argb(1, 255, 255, 255));
		}

	}
}
