/*
 * Shows local HTML inside an Html5WebView, styled by the app's dynamic theme. Theme colours, fonts
 * and the button corner radius are read on each themed load and formatted into a CSS block. A full
 * page gets that block only where it carries the injection marker. Body-only content is wrapped in
 * a complete page that includes a viewport tag and the CSS. From KitKat on, any link the page
 * navigates to is opened in an external app rather than in the WebView.
 */
package com.dravodex.pelbenor.lib.core.view.webview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dravodex.pelbenor.lib.core.helper.ActivityLauncherHelper;
import com.dravodex.pelbenor.lib.core.helper.ColorHelper;
import com.dravodex.pelbenor.lib.core.theme.DynamicTheme;

import java.util.Locale;

public class LocalWebView extends Html5WebView {

	private static final String LocalWebView_COLORSET_PATH = "colorset";

	/**
	 * Placeholder that a full page puts where the theme CSS should go; every occurrence is
	 * replaced.
	 */
	private static final String FULL_HTML_MOBILE_INJECTION_LABEL = "<!--FULL_HTML_MOBILE_INJECTION-->";

	/**
	 * Sets the viewport to the device width and allows user zoom up to ten times.
	 */
	private static String HEAD_META = "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, maximum-scale=10.0, user-scalable=yes\" />";

	/**
	 * Twelve placeholders, filled in order by generateThemeCss; the single %d is the button corner
	 * radius in pixels.
	 */
	private static String HEAD_CSS = "<style type='text/css'>"

			+ " body {"
			+ "   background-color:transparent ;"
			+ "   color:#%s ;"
			+ "   font-family:%s ;"
			+ " }"

			+ " h1 {"
			+ "   color:#%s ;"
			+ "   font-family:%s ;"
			+ " }"

			+ " a:link, a:visited {"
			+ "   color:#%s ;"
			+ "   font-family:%s ;"
			+ " }"

			+ " input[type='submit'] {"
			+ "   -webkit-appearance:none ;"
			+ "   border:none ;"
			+ "   font-weight:bold ;"
			+ "   border-radius:%dpx ;"
			+ "   background-color:#%s ;"
			+ "   color:#%s ;"
			+ "   font-family:%s ;"
			+ " }"

			+ " input[type='submit']:active {"
			+ "   background-color:#%s ;"
			+ "   color:#%s ;"
			+ " }"

			+ " </style> ";

	/**
	 * Four placeholders, in this order: viewport meta, theme CSS, the caller's head contents, body
	 * contents.
	 */
	private static String COMPLETE_HTML = "<html>"
			+ "   <head>"
			+ "     %s"
			+ "     %s"
			+ "     %s"
			+ "   </head>"
			+ "   <body>"
			+ "     %s"
			+ "   </body>"
			+ " </html>";

	/***** Initialization and configuration *****/

	public LocalWebView(Context context, Html5WebViewListener _html5WebViewListener, ViewGroup _fullScreenContainerView) {
		super(context, _html5WebViewListener, _fullScreenContainerView);

		// Below KitKat no WebViewClient is set here, so this class does not redirect links on
		// those versions.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			webView.setWebViewClient(new LocalWebViewClient());
		}
	}

	/***** WebView API calls *****/

	private String generateThemeCss() {

		// Each value falls back to the given default when the theme lacks the key. Colours are
		// written as six hex digits to follow the '#' in HEAD_CSS.
		String textColor = ColorHelper.to6HexString(DynamicTheme.getColor(LocalWebView_COLORSET_PATH, ".text.normal_color", Color.GRAY));
		String textFontFamily = DynamicTheme.getFontFamily(LocalWebView_COLORSET_PATH, ".text.font", "Helvetica");

		String titleColor = ColorHelper.to6HexString(DynamicTheme.getColor(LocalWebView_COLORSET_PATH, ".title.normal_color", Color.BLACK));
		String titleFontFamily = DynamicTheme.getFontFamily(LocalWebView_COLORSET_PATH, ".title.font", "Helvetica");

		String linkColor = ColorHelper.to6HexString(DynamicTheme.getColor(LocalWebView_COLORSET_PATH, ".bright_text.normal_color", Color.BLACK));
		String linkFontFamily = DynamicTheme.getFontFamily(LocalWebView_COLORSET_PATH, ".bright_text.font", "Helvetica");

		// The cast truncates: a theme radius of 4.7 gives border-radius:4px, and a missing key
		// gives 0.
		int buttonCornerRadius = (int) DynamicTheme.getDouble("button", ".corner_radius", 0);

		String buttonBackgroundNormalColor = ColorHelper.to6HexString(DynamicTheme.getBackground("button.state_background", ".normal_background", Color.BLACK).getRelevantColor());
		String buttonBackgroundHighlightedColor = ColorHelper.to6HexString(DynamicTheme.getBackground("button.state_background", ".highlighted_background", Color.BLACK).getRelevantColor());

		String buttonTextNormalColor = ColorHelper.to6HexString(DynamicTheme.getColor("button.text", ".normal_color", Color.WHITE));
		String buttonTextHighlightedColor = ColorHelper.to6HexString(DynamicTheme.getColor("button.text", ".highlighted_color", Color.WHITE));
		String buttonTextFontFamily = DynamicTheme.getFontFamily("button.text", ".font", "Helvetica");

		// Locale.US keeps the %d digits ASCII whatever the device locale. The order of the
		// arguments must match the placeholders in HEAD_CSS.
		return String.format(Locale.US, HEAD_CSS,

		textColor, textFontFamily,
				titleColor, titleFontFamily,
				linkColor, linkFontFamily,
				buttonCornerRadius, buttonBackgroundNormalColor, buttonTextNormalColor, buttonTextFontFamily,
				buttonBackgroundHighlightedColor, buttonTextHighlightedColor);
	}

	public void loadFullHtmlContents(String baseUrl, String fullHtmlContents) {

		String completeContents = fullHtmlContents;
		// fullHtmlContents must not be null. Without the marker the page is loaded unchanged and
		// no theme values are read.
		if (fullHtmlContents.contains(FULL_HTML_MOBILE_INJECTION_LABEL)) {
			String css = generateThemeCss();

			completeContents = fullHtmlContents.replace(FULL_HTML_MOBILE_INJECTION_LABEL, css);
		}

		webView.loadDataWithBaseURL(baseUrl, completeContents, "text/html", "UTF-8", null);
	}

	public void loadFullHtmlContents(String fullHtmlContents) {
		// Default base URL for content that has no base of its own; relative URLs in the page
		// resolve against it.
		loadFullHtmlContents("http://localhost", fullHtmlContents);
	}

	public void loadJustBodyContents(String bodyContents) {
		loadJustBodyContents("", bodyContents);
	}

	public void loadJustBodyContents(String headContents, String bodyContents) {

		String css = generateThemeCss();

		// Head and body text are format arguments, so a '%' inside them is kept as is. The result
		// goes through loadFullHtmlContents, so a marker inside the head or body is replaced with
		// CSS as well.
		String completeContents = String.format(Locale.US, COMPLETE_HTML, HEAD_META, css, headContents, bodyContents);

		loadFullHtmlContents(completeContents);
	}

	/***** inner classes/interfaces *****/

	private class LocalWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (url == null) {
				return false;
			} else {
				// Every non-null URL is opened in an external app, and returning true stops the
				// WebView from loading it itself. The cast requires the view's context to be an
				// Activity.
				ActivityLauncherHelper.launchUrlOnExternalApp((Activity) getContext(), url);

				return true;
			}
		}
	}
}
