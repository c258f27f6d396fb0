/*
 * Parses the checked-in feed file through a file URL, so no server is involved. The default
 * parser's result is the reference that every ParserType must reproduce exactly. A separate Atom
 * case checks which of an entry's links becomes the article link.
 */
package com.dravodex.pelbenor.lib.rss.network.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Every parser type reads the articles of the server's feed alike. */
@RunWith(RobolectricTestRunner.class)
public class FeedParserFactoryTest {

	private static List<String> read(FeedParser parser) {
		List<String> articles = new ArrayList<String>();
		for (RssArticle a : parser.parse().getArticles()) {
			// Each article is flattened to one string with its description trimmed, so the lists
			// from different parsers compare with equals despite differences in surrounding
			// whitespace.
			articles.add(a.getTitle() + " | " + a.getLink() + " | " + a.getDate() + " | " + a.getDescription().trim());
		}
		return articles;
	}

	@Test
	public void eachParserTypeReadsTheFeed() throws Exception {
		// The parsers receive the file: URL of the repository's feed, so this test does not need
		// the server session.
		String url = new File("stubs/server-data/files/feed.xml").toURI().toURL().toString();
		List<String> expected = read(FeedParserFactory.getParser(url));
		// The feed has 8 items, and the first is the newest market item, with an img at the start
		// of its description.
		assertEquals(8, expected.size());
		assertTrue(expected.get(0), expected.get(0).startsWith("Abre nuevo mercado latino en Central Avenue"
				+ " | http://localhost:18765/files/page.html#mercado-central-avenue | Tue, 15 Dec 2026 14:00:00 +0000"
				+ " | <p><img src=\"http://localhost:18765/files/news-1.png\""));
		// Iterates over every ParserType constant, and the failure message names the parser type
		// that differed.
		for (ParserType type : ParserType.values()) {
			assertEquals(type.name(), expected, read(FeedParserFactory.getParser(type, url)));
		}
	}

	@Test
	public void anAtomEntryTakesItsAlternateLinkFromTheHref() throws Exception {
		File atom = File.createTempFile("feed", ".atom");
		// The entry has two links. The expected link is the one with rel="alternate", not the
		// replies link, and the date is the published text as written.
		Files.write(atom.toPath(), ("<feed xmlns=\"http://www.w3.org/2005/Atom\"><entry><title>Mercado</title>"
				+ "<link rel=\"alternate\" href=\"http://localhost:18765/files/page.html\"/>"
				+ "<link rel=\"replies\" href=\"http://localhost:18765/files/replies.html\"/>"
				+ "<published>2026-12-15T14:00:00Z</published><content>Abre</content></entry></feed>").getBytes(StandardCharsets.UTF_8));
		assertEquals("[Mercado | http://localhost:18765/files/page.html | 2026-12-15T14:00:00Z | Abre]",
				read(new XmlPullFeedParser(atom.toURI().toURL().toString())).toString());
	}
}
