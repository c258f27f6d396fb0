/*
 * Checks how FeedEntry picks an image from its HTML content and repairs that image's URL against
 * the entry's link. The @Before method gives Configuration the Robolectric application before any
 * entry is built.
 */
package com.dravodex.pelbenor.lib.rss.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.dravodex.pelbenor.lib.core.helper.Configuration;

import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The entry's image: the first usable img of its content, its URL repaired against the entry's link. */
@RunWith(RobolectricTestRunner.class)
public class FeedEntryTest {

	@Before
	public void context() {
		Configuration.setContext(RuntimeEnvironment.getApplication());
	}

	private static FeedEntry entry(String link, String content) {
		// Only the link and the content vary between entries. The feed URL, the empty string and
		// the title are the same for each one.
		return new FeedEntry("http://feeds.example/rss", null, new Date(), "", "Título", content, link);
	}

	@Test
	public void imageIsTheFirstUsableImgWithItsUrlRepaired() {
		FeedEntry entry = entry("https://news.example/2026/nota.html", "<p>"
				+ "<img src=\"http://ad.doubleclick.net/x.gif\">"
				+ "<img src=\"http://news.example/pixel.gif\" width=\"1\" height=\"1\">"
				+ "<img src=\"data:image/png;base64,iVBORw0KGgo=\">"
				+ "<img src=\"/fotos/mercado.jpg\" width=\"100%\">"
				+ "<img src=\"http://news.example/otra.jpg\"></p>");
		// The first img has an ad host, the second is 1 by 1, and the third is a data URI; all
		// three are passed over. The fourth is a bare path with width "100%", so it is taken, and
		// it borrows the scheme and host of the https link. The fifth img is never reached.
		assertEquals("https://news.example/fotos/mercado.jpg", entry.getImageUrl());
		assertNull(entry("", "<p>Sin imagen</p>").getImageUrl());

		FeedEntry linked = entry("http://news.example/nota", "");
		// A protocol-relative URL and a URL with a host but no scheme both come back with "http:"
		// in front, when the link uses http.
		assertEquals("http://cdn.example/a.png", linked.makeImageUrlValid("//cdn.example/a.png", "", ""));
		assertEquals("http://cdn.example/a.png", linked.makeImageUrlValid("cdn.example/a.png", null, null));
		// A non-numeric height "abc" does not reject the image, whereas width 320 with height 9,
		// and a negative width, each yield null.
		assertEquals("https://cdn.example/a.png", linked.makeImageUrlValid("https://cdn.example/a.png", "10", "abc"));
		assertNull(linked.makeImageUrlValid("https://cdn.example/a.png", "320", "9"));
		assertNull(linked.makeImageUrlValid("https://cdn.example/a.png", "-20", "200"));
		// A path alone needs a link with a host to borrow.
		assertNull(entry(null, "").makeImageUrlValid("/a.png", null, null));
		// A relative link such as "nota.html" has no host, so it gives null just as a null link
		// does.
		assertNull(entry("nota.html", "").makeImageUrlValid("/a.png", null, null));
	}
}
