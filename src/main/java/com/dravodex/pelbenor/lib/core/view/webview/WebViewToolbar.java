/*
 * Toolbar with a back button on the left and an open-in-browser button on the right, both themed
 * through DynamicTheme, whose clicks are forwarded to a listener that must not be null. The
 * buttons are built once in the constructor.
 */
package com.dravodex.pelbenor.lib.core.view.webview;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.dravodex.pelbenor.lib.core.theme.DynamicTheme;
import com.dravodex.pelbenor.lib.core.view.CustomButton;
import com.dravodex.pelbenor.lib.core.view.GenericToolbar;

public class WebViewToolbar extends GenericToolbar {

	public interface WebViewToolbarListener {

		void onBrowserBackButtonClicked();

		void onOpenInBrowserButtonClicked();

	}

	private CustomButton browserBackButton;
	private CustomButton openInBrowserButton;

	private WebViewToolbarListener webViewToolbarListener;

	public WebViewToolbar(Context context, WebViewToolbarListener _webViewToolbarListener) {
		super(context);

		// Required because both click handlers call the listener without checking it.
		if (_webViewToolbarListener == null)
			throw new RuntimeException("_webViewToolbarListener CANNOT be null");
		this.webViewToolbarListener = _webViewToolbarListener;

		buildUi();
	}

	private void buildUi() {
		this.browserBackButton = new CustomButton(this.getContext());
		// Both buttons share the same theme keys and colors and differ only in the last argument.
		DynamicTheme.configureImageNavBarButton(this.browserBackButton, "toolbar.button1", 0, Color.WHITE, "toolbar.background", Color.BLACK,
				"toolbar_back");
		this.browserBackButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				webViewToolbarListener.onBrowserBackButtonClicked();
			}
		});
		this.addLeftView(this.browserBackButton);

		this.openInBrowserButton = new CustomButton(getContext());
		DynamicTheme.configureImageNavBarButton(this.openInBrowserButton, "toolbar.button1", 0, Color.WHITE, "toolbar.background", Color.BLACK,
				"toolbar_browser");
		this.openInBrowserButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				webViewToolbarListener.onOpenInBrowserButtonClicked();
			}
		});
		this.addRightView(this.openInBrowserButton);
	}

}
