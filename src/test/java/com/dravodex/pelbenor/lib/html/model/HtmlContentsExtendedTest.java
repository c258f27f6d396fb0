package com.dravodex.pelbenor.lib.html.model;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Date;

import org.junit.Test;

/** The version compare that decides whether an HTML module downloads its contents again. */
public class HtmlContentsExtendedTest {

	@Test
	public void mustUpdateOnlyWhenNothingIsStoredOrTheServerIsAhead() {
		assertTrue(entry(null, 0).mustUpdate());
		assertTrue(entry(new HtmlContents(0, ""), 0).mustUpdate());
		assertTrue(entry(new HtmlContents(3, "a"), 4).mustUpdate());
		assertFalse(entry(new HtmlContents(3, "a"), 3).mustUpdate());
		// A server whose version went back is not followed.
		assertFalse(entry(new HtmlContents(3, "a"), 2).mustUpdate());
	}

	private static HtmlContentsExtended entry(HtmlContents contents, int next) {
		return new HtmlContentsExtended(700, contents, new Date(), next, HtmlContentsExtended.STATUS_IDLE, new Date());
	}
}
