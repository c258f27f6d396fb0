/*
 * Writes HtmlContentsExtended rows for two modules through HtmlContentsExtendedStorage and reads
 * them back, checking that rows are keyed by module id.
 */
package com.dravodex.pelbenor.lib.html.storagemanager.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.dravodex.pelbenor.lib.core.helper.Configuration;
import com.dravodex.pelbenor.lib.html.model.HtmlContents;
import com.dravodex.pelbenor.lib.html.model.HtmlContentsExtended;

/** One stored row per module: a second put replaces the first, other modules keep theirs. */
@RunWith(RobolectricTestRunner.class)
public class HtmlContentsExtendedStorageTest {

	@Test
	public void putReplacesTheModulesRow() {
		Configuration.setContext(RuntimeEnvironment.getApplication());
		// A module that was never stored reads as null.
		assertNull(HtmlContentsExtendedStorage.getContents(7001));
		HtmlContentsExtendedStorage.putContents(entry(7001, 1, "<p>uno</p>", 1));
		HtmlContentsExtendedStorage.putContents(entry(7002, 5, "<p>otro</p>", 5));
		// A second put for 7001, with version 2 and next version 3, comes after a put for another
		// module.
		HtmlContentsExtendedStorage.putContents(entry(7001, 2, "<p>dos</p>", 3));
		HtmlContentsExtended stored = HtmlContentsExtendedStorage.getContents(7001);
		assertEquals(2, stored.getHtmlContents().getDataVersion());
		assertEquals("<p>dos</p>", stored.getHtmlContents().getContents());
		// The next data version is stored apart from the contents' own version: 3 against 2.
		assertEquals(3, stored.getNextDataVersion());
		// 7002, put between the two writes to 7001, keeps its own contents.
		assertEquals("<p>otro</p>", HtmlContentsExtendedStorage.getContents(7002).getHtmlContents().getContents());
	}

	/**
	 * Builds a row in the idle state with the current time for both dates; only the module,
	 * version, contents and next version vary.
	 */
	private static HtmlContentsExtended entry(int module, int version, String contents, int next) {
		return new HtmlContentsExtended(module, new HtmlContents(version, contents), new Date(), next, HtmlContentsExtended.STATUS_IDLE, new Date());
	}
}
