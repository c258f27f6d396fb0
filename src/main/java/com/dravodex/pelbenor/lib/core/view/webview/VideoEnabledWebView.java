package com.dravodex.pelbenor.lib.core.view.webview;

import android.content.Context;
import android.webkit.WebView;

/**
 * The web view whose HTML5 videos VideoEnabledWebChromeClient can play full screen. Html5WebView
 * builds its inner views from this type and hands it to that chrome client.
 */
public class VideoEnabledWebView extends WebView {

	public VideoEnabledWebView(Context context) {
		super(context);
	}

}
