/*
 * Drives the app's local news list through scripted taps, after rewriting the server's copy of
 * feed.xml where a test needs its own entries. It checks the printed screen text, the list row's
 * background image, the HTML loaded into the entry's web view, and the intents handed to other
 * apps. The helpers build RSS item markup and the expected row text, so the assertions follow the
 * list's relative date wording at whatever time the test runs.
 */
package com.dravodex.pelbenor.lib.rss.activity;

import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.dravodex.pelbenor.lib.R;
import com.dravodex.pelbenor.lib.core.helper.DateUtil;

import java.text.SimpleDateFormat;
import java.util.Locale;

import org.junit.Test;

import standin.start.AppSession;
import standin.start.StartSession;

/** The RSS module: the feed fetched through ROME, stored, listed, refreshed and opened. */
public class RssActivityTest extends AppSession {

	/**
	 * The link's fragment is the title's length, so items whose titles differ in length get
	 * distinct links: "Antigua" gives "#7" and an empty title gives "#0". The title and date go
	 * into the markup unescaped, so they must not contain XML markup characters.
	 */
	private static String item(String title, String date, String html) {
		return "<item><title>" + title + "</title><link>http://localhost:18765/files/page.html#" + title.length()
				+ "</link><pubDate>" + date + "</pubDate><description><![CDATA[" + html + "]]></description></item>";
	}

	/** The row's text: title, summary (not on an image's first row) and the date as the list gives it. */
	private static String row(String title, String summary, String rfc822) throws Exception {
		// A null summary drops the " / summary" part entirely. The date is parsed as RFC 822 with
		// the US locale and then formatted relative to now, so the expected text moves with the
		// clock rather than being fixed.
		return title + (summary == null ? "" : " / " + summary) + " / "
				+ DateUtil.stringRelativeToNow(new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US).parse(rfc822));
	}

	/**
	 * The return value holds only what the two taps printed, because run clears the captured
	 * output before following its lines.
	 */
	private String openFeed() {
		open();
		return run("tap Noticias y medios", "tap Noticias locales");
	}

	@Test
	public void listsTheFeedNewestFirstWithDateAndImage() throws Exception {
		// The untitled item shares the newest date. The assertion expects Reciente at #3 directly
		// followed by Antigua at #4, so the untitled item must not appear anywhere between them.
		String older = "Tue, 08 Dec 2026 23:00:00 +0000", newest = "Tue, 15 Dec 2026 14:00:00 +0000";
		write("files/feed.xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><rss version=\"2.0\"><channel><title>T</title>"
				+ item("Antigua", older, "<p>Texto antiguo</p>")
				+ item("", newest, "<p>Sin título: no se guarda</p>")
				+ item("Reciente", newest, "<img src=\"http://localhost:18765/files/news-1.png\"><p>Texto</p>")
				+ "</channel></rss>");
		String out = openFeed();
		// Reciente's row has no summary because its content starts with an image, while Antigua's
		// row shows its paragraph text. The "png" line is expected right after the last row.
		assertTrue(out, out.contains("#3 " + row("Reciente", null, newest) + "\n  #4 " + row("Antigua", "Texto antiguo", older)
				+ "\n  png"));
		// The row's background view must hold a decoded bitmap, which shows that the img URL from
		// the item's content was actually loaded.
		ImageView image = session.current().findViewById(R.id.base_list_item_background_image);
		assertTrue(image.getDrawable() instanceof BitmapDrawable);
	}

	@Test
	public void refreshShowsNewEntriesAndKeepsThemWithTheServerDown() throws Exception {
		openFeed();
		String date = "Wed, 16 Dec 2026 10:00:00 +0000";
		// The new item is inserted before the first existing item, so it becomes the feed's first
		// entry. The file is rewritten only after the list is open, so the new entry can reach the
		// screen only through the refresh.
		write("files/feed.xml", read("files/feed.xml").replaceFirst("<item>", item("Nueva biblioteca", date, "Abre.") + "<item>"));
		String out = run("tap [refresh]");
		assertTrue(out, out.contains("#3 " + row("Nueva biblioteca", "Abre.", date) + "\n  #4 Abre nuevo mercado latino"));
		// With the server down, refresh shows the connection toast, and the list is then reopened.
		// It must still show the new entry, which can only come from what was stored by the
		// earlier refresh.
		StartSession.server(false);
		out = run("tap [refresh]", "back", "tap Noticias locales");
		assertTrue(out, out.contains("toast: Could not connect. Check your connection and try again.\n  png"));
		// lastIndexOf picks the last RssActivity screen printed, which is the reopened one, not
		// the one shown before going back.
		assertTrue(out, out.substring(out.lastIndexOf("== RssActivity")).contains("#3 " + row("Nueva biblioteca", "Abre.", date)));
	}

	@Test
	public void entryOpensWithTheThemeCssAndGoesToTheBrowserOrIsShared() {
		openFeed();
		String out = run("tap #4");
		// The entry page's text joins the title, a long-form date and the start of the content.
		assertTrue(out, out.contains("web: La ciudad aprueba fondos para banquetas del Westside Sunday, December 13, 2026, 9:00 AM El concejo"));
		String html = webData();
		// colorset.text and colorset.title of the theme.
		assertTrue(html, html.contains("color:#333F4F") && html.contains("color:#1B2A41"));
		String link = "http://localhost:18765/files/page.html#banquetas-westside";
		// The browser button sends ACTION_VIEW with the entry's link. Share sends ACTION_SEND as
		// text/plain, with the same link as EXTRA_TEXT.
		out = run("tap [toolbar_browser]", "tap [share]");
		assertTrue(out, out.contains("handed to other app: android.intent.action.VIEW, " + link + ", null, {}"));
		assertTrue(out, out.contains("android.intent.action.SEND, null, text/plain, {android.intent.extra.TEXT=" + link + "}"));
	}
}
