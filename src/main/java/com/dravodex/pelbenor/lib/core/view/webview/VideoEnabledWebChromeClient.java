package com.dravodex.pelbenor.lib.core.view.webview;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Chrome client that shows a page's custom view (a video put in full screen) inside the given
 * video container while the normal content is hidden, and puts everything back when the video
 * leaves full screen or back is pressed.
 */
public class VideoEnabledWebChromeClient extends WebChromeClient {

	private View nonVideoView = null;
	private ViewGroup videoView = null;
	private boolean forceActivityFullScreen = false;
	private VideoEnabledWebView webView = null;

	private View customView = null;
	private CustomViewCallback customViewCallback = null;
	private boolean windowMadeFullScreen = false;

	public VideoEnabledWebChromeClient() {
	}

	/**
	 * The view hidden while a video is full screen (the web view itself).
	 */
	public void setNonVideoView(View nonVideoView) {
		this.nonVideoView = nonVideoView;
	}

	/**
	 * The container the full-screen video is placed in; it is shown only while a video is in it.
	 */
	public void setVideoView(ViewGroup videoView) {
		this.videoView = videoView;
	}

	/**
	 * True when the video container belongs to the activity: then the activity's window also goes
	 * full screen (status bar hidden) while the video plays.
	 */
	public void setForceActivityFullScreen(boolean forceActivityFullScreen) {
		this.forceActivityFullScreen = forceActivityFullScreen;
	}

	public void setWebView(VideoEnabledWebView webView) {
		this.webView = webView;
	}

	@Override
	public void onShowCustomView(View view, CustomViewCallback callback) {
		// Without a container, or with a video already shown, the page is told at once that the
		// custom view is gone, so it does not wait for it.
		if (videoView == null || customView != null) {
			callback.onCustomViewHidden();
			return;
		}
		customView = view;
		customViewCallback = callback;

		if (nonVideoView != null) {
			nonVideoView.setVisibility(View.INVISIBLE);
		}
		videoView.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		videoView.setVisibility(View.VISIBLE);

		Activity activity = getActivity();
		if (forceActivityFullScreen && activity != null) {
			activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			windowMadeFullScreen = true;
		}
	}

	@Override
	public void onHideCustomView() {
		if (customView == null) {
			return;
		}
		View hiddenView = customView;
		CustomViewCallback callback = customViewCallback;
		// Cleared before the callback, since the web view may call onHideCustomView again from it.
		customView = null;
		customViewCallback = null;

		videoView.setVisibility(View.GONE);
		videoView.removeView(hiddenView);
		if (nonVideoView != null) {
			nonVideoView.setVisibility(View.VISIBLE);
		}

		Activity activity = getActivity();
		if (windowMadeFullScreen && activity != null) {
			activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		windowMadeFullScreen = false;

		if (callback != null) {
			try {
				callback.onCustomViewHidden();
			} catch (Throwable t) {
				Log.w("PelbeNor", "Error hiding custom view", t);
			}
		}
	}

	/**
	 * Returns true when a full-screen video was open and has been closed, so the back press is
	 * consumed; false when there was nothing to close.
	 */
	public boolean onBackPressed() {
		if (customView != null) {
			onHideCustomView();
			return true;
		}
		return false;
	}

	/**
	 * File upload from old web views (hidden in the public API). Subclasses that can pick a file
	 * override it; here the page gets "no file" so it does not wait forever.
	 */
	public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
		uploadMsg.onReceiveValue(null);
	}

	/**
	 * Newer web views ask through this method instead of openFileChooser; it is routed to
	 * openFileChooser so a subclass's file picking works on every version.
	 */
	@Override
	public boolean onShowFileChooser(WebView view, final ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
		String acceptType = "";
		if (fileChooserParams != null && fileChooserParams.getAcceptTypes() != null && fileChooserParams.getAcceptTypes().length > 0) {
			acceptType = fileChooserParams.getAcceptTypes()[0];
		}
		openFileChooser(new ValueCallback<Uri>() {
			@Override
			public void onReceiveValue(Uri value) {
				filePathCallback.onReceiveValue(value == null ? null : new Uri[] { value });
			}
		}, acceptType, "");
		return true;
	}

	private Activity getActivity() {
		Context context = (webView != null) ? webView.getContext() : (videoView != null ? videoView.getContext() : null);
		return (context instanceof Activity) ? (Activity) context : null;
	}
}
