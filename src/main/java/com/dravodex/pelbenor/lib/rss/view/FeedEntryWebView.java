/*
 * Renders one FeedEntry as a single HTML page in a LocalWebView. loadFeedEntry reads colours and
 * fonts from DynamicTheme and nests the title, formatted date and raw content into
 * HTML_BODY_CONTAINER. It fills the style sheet and body of HTML_MAIN_CONTAINER with
 * String.format, then passes the page and a base URL taken from the entry link to
 * loadFullHtmlContents.
 */
package com.dravodex.pelbenor.lib.rss.view;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.view.ViewGroup;

import com.dravodex.pelbenor.lib.core.helper.ColorHelper;
import com.dravodex.pelbenor.lib.core.helper.DateUtil;
import com.dravodex.pelbenor.lib.core.helper.StringHelper;
import com.dravodex.pelbenor.lib.core.theme.DynamicTheme;
import com.dravodex.pelbenor.lib.core.theme.ThemeBackground;
import com.dravodex.pelbenor.lib.core.view.webview.Html5WebView;
import com.dravodex.pelbenor.lib.core.view.webview.LocalWebView;
import com.dravodex.pelbenor.lib.rss.model.FeedEntry;

import java.util.Locale;

public class FeedEntryWebView extends LocalWebView {

	/**
	 * The theme path for body text, titles, dates and links. The title-layer lookups prefix it
	 * with "table2.cell.".
	 */
	private static final String FeedEntryWebView_COLORSET_PATH = "colorset";

	/**
	 * Holds positional placeholders, so the arguments in loadFeedEntry must follow their exact
	 * order. "%%" yields a literal percent sign. The "#" before each colour comes from the
	 * template, so the colour arguments carry hex digits only.
	 */
	private static String HTML_MAIN_CONTAINER = "<html>"
			+ " <head>"
			+ " <meta name=\"viewport\""
			+ " content=\"width=device-width, initial-scale=1.0,"
			+ " maximum-scale=10.0, user-scalable=yes\" />"
			+ " <style type='text/css'>"
			+ " body {"
			+ "   margin: 0px ;"
			+ "   padding: 0px ;"
			+ "   background-color:transparent ;"
			+ "   color:#%s ;"
			+ "   font-family:%s ;"
			+ "   font-size: 16px ;"
			+ " }"
			+ " div#article_title_container {"
			+ "   background-image:url(\"%s\") ;"
			+ "   background-repeat: no-repeat ;"
			+ "   background-position: center center ;"
			+ "   background-size: cover ;"
			+ " }"
			+ " div#article_title_gradient {"
			+ "   background: -webkit-linear-gradient(top, rgba(%d, %d, %d, %f), rgba(%d, %d, %d, %f) %d%%,"
			+ " rgba(%d, %d, %d, %f)) ;"
			+ " }"
			+ " div#article_title_no_gradient {"
			+ "   background-color:rgba(%d, %d, %d, %f) ;"
			+ " }"
			+ " div#article_title {"
			+ "   height: 120px ;"
			+ "   padding: 10px ;"
			+ "   display: table-cell ;"
			+ "   vertical-align: bottom ;"
			+ "   font-size: 22px ;"
			+ "   font-weight: bold ;"
			+ "   color:#%s ;"
			+ "   font-family:%s ;"
			+ " }"
			+ " div#main_body_container {"
			+ "   margin: 8px ;"
			+ " }"
			+ " div#article_title_simple {"
			+ "   font-size: 28px ;"
			+ "   font-weight: bold ;"
			+ "   color:#%s ;"
			+ "   font-family:%s ;"
			+ " }"
			+ " div#article_date {"
			+ "   font-size: 18px ;"
			+ "   color:#%s ;"
			+ "   font-family:%s ;"
			+ " }"
			+ " img {"
			+ "   max-width:100%% !important ;"
			+ "   height:auto;"
			+ " }"
			+ " a:link, a:visited {"
			+ "   color:#%s ;"
			+ "   font-family:%s ;"
			+ " }"
			+ " iframe {"
			+ "   max-width: 100%% !important ;"
			+ " }"
			+ " pre {"
			+ "   max-width: 100%% !important ;"
			+ "   overflow: scroll ;"
			+ " }"
			+ "</style>"
			+ " </head>"
			+ " <body>"
			+ "   %s"
			+ " </body>"
			+ " </html>";

	private static String HTML_IMAGE_TITLE = "<div id=\"article_title_container\">"
			+ " <div id=\"article_title_no_gradient\">"
			+ " <div id=\"article_title\">"
			+ " %s"
			+ " </div>"
			+ " </div>"
			+ " </div>";

	private static String HTML_SIMPLIFIED_TITLE = "<div id=\"article_title_simple\">"
			+ " %s"
			+ " </div>";

	/**
	 * Takes four %s values in order: the image title, the simplified title, the date text and the
	 * entry content. One of the two titles is always passed as "".
	 */
	private static String HTML_BODY_CONTAINER = "%s <div id=\"main_body_container\"> %s"
			+ " <div id=\"article_date\"> %s </div>"
			+ " <div id=\"article_body_container\"> %s </div>" + " </div>";

	public FeedEntryWebView(Context _context,
			Html5WebView.Html5WebViewListener _html5WebViewListener,
			ViewGroup _fullScreenContainerView) {
		super(_context, _html5WebViewListener, _fullScreenContainerView);
	}

	public void loadFeedEntry(FeedEntry _feedEntry) {
		boolean hasImage = !(StringHelper.isNullOrEmpty(_feedEntry
			.getImageUrl()));
		// Without an image this is "", which gives the CSS background-image:url("").
		String parsedImage = hasImage ? _feedEntry.getImageUrl() : "";

		// Only getBottomColor of this background is used, and it fills all four rgba slots of the
		// title layer.
		ThemeBackground layerBackground = DynamicTheme
			.getBackground(
				"table2.cell.state_background",
				".normal_background",
				Color.parseColor("#80000000"));
		String layerTitleColor = ColorHelper.to6HexString(DynamicTheme
			.getColor(
				"table2.cell." + FeedEntryWebView_COLORSET_PATH,
				".title.normal_color", Color.WHITE));
		String layerTitleFontFamily = DynamicTheme
			.getFontFamily(
				"table2.cell." + FeedEntryWebView_COLORSET_PATH, ".title.font",
				"Helvetica");
		// Fills "%d%%" in the gradient, so 50 becomes the stop "50%".
		int layerIntermediatePercentage = 50;

		String bodyColor = ColorHelper.to6HexString(DynamicTheme.getColor(
			FeedEntryWebView_COLORSET_PATH, ".text.normal_color", Color.GRAY));
		String bodyFontFamily = DynamicTheme.getFontFamily(
			FeedEntryWebView_COLORSET_PATH, ".text.font", "Helvetica");
		String simplifiedTitleColor = ColorHelper.to6HexString(DynamicTheme
			.getColor(
				FeedEntryWebView_COLORSET_PATH, ".title.normal_color",
				Color.BLACK));
		String simplifiedTitleFontFamily = DynamicTheme
			.getFontFamily(
				FeedEntryWebView_COLORSET_PATH, ".title.font", "Helvetica");
		String dateColor = ColorHelper.to6HexString(DynamicTheme.getColor(
			FeedEntryWebView_COLORSET_PATH, ".bright_text.normal_color",
			Color.BLACK));
		String dateFontFamily = DynamicTheme
			.getFontFamily(
				FeedEntryWebView_COLORSET_PATH, ".bright_text.font",
				"Helvetica");
		String linkColor = ColorHelper.to6HexString(DynamicTheme.getColor(
			FeedEntryWebView_COLORSET_PATH, ".bright_text.normal_color",
			Color.BLACK));
		String linkFontFamily = DynamicTheme.getFontFamily(
			FeedEntryWebView_COLORSET_PATH, ".bright_text.font", "Helvetica");

		// The image title layout is disabled; the simplified title is always used
		hasImage = false;
		String imageTitle;
		String simplifiedTitle;
		if (hasImage) {
			// The title is passed as an argument, so a "%" inside it is copied as is rather than
			// parsed as a placeholder.
			imageTitle = String.format(Locale.US, HTML_IMAGE_TITLE,
				_feedEntry.getTitle());
			simplifiedTitle = "";
		} else {
			imageTitle = "";
			simplifiedTitle = String.format(Locale.US, HTML_SIMPLIFIED_TITLE,
				_feedEntry.getTitle());
		}

		// The entry content goes into the page as raw HTML, without escaping.
		String parsedBody = String.format(Locale.US, HTML_BODY_CONTAINER,
			imageTitle, simplifiedTitle, DateUtil.fullDateTime(_feedEntry.getDate()),
			_feedEntry.getContent());
		// The arguments run in this order: body colour and font, the image url, then three
		// gradient colours with the stop percentage after the second, then the flat layer colour.
		// After those come title-layer, simplified-title, date and link colour and font pairs, and
		// finally the body. Each alpha is scaled to 0–1, so a bottom colour of #80000000 gives
		// rgba(0, 0, 0, 0.501961). Locale.US keeps "." as the decimal separator in "%f".
		String fullHtml = String
			.format(
				Locale.US,
				HTML_MAIN_CONTAINER,
				bodyColor,
				bodyFontFamily,
				parsedImage,
				Color.red(layerBackground.getBottomColor()),
				Color.green(layerBackground.getBottomColor()),
				Color.blue(layerBackground.getBottomColor()),
				((float) (Color.alpha(layerBackground.getBottomColor())) / 255.0),
				Color.red(layerBackground.getBottomColor()),
				Color.green(layerBackground.getBottomColor()),
				Color.blue(layerBackground.getBottomColor()),
				((float) (Color.alpha(layerBackground.getBottomColor())) / 255.0),
				layerIntermediatePercentage,// "%d%%"
				Color.red(layerBackground.getBottomColor()),
				Color.green(layerBackground.getBottomColor()),
				Color.blue(layerBackground.getBottomColor()),
				((float) (Color.alpha(layerBackground.getBottomColor())) / 255.0),
				Color.red(layerBackground.getBottomColor()),
				Color.green(layerBackground.getBottomColor()),
				Color.blue(layerBackground.getBottomColor()),
				((float) (Color.alpha(layerBackground.getBottomColor())) / 255.0),
				layerTitleColor,
				layerTitleFontFamily,
				simplifiedTitleColor,
				simplifiedTitleFontFamily,
				dateColor,
				dateFontFamily,
				linkColor,
				linkFontFamily,
				parsedBody);

		// Used when the link is null or has no host.
		String baseUrl = "http://localhost";
		if (_feedEntry.getLink() != null) {
			Uri feedEntryLinkUri = Uri.parse(_feedEntry.getLink());
			if ((feedEntryLinkUri != null)
					&& (feedEntryLinkUri.getHost() != null)) {
				if (feedEntryLinkUri.getScheme() != null) {
					baseUrl = feedEntryLinkUri.getScheme() + "://"
						+ feedEntryLinkUri.getHost();
				} else {
					baseUrl = "http://" + feedEntryLinkUri.getHost();
				}
			}
		}

		this.loadFullHtmlContents(baseUrl, fullHtml);
	}
}
