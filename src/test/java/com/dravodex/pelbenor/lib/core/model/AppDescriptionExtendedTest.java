/*
 * Tests AppDescriptionExtended, which pairs a stored description with the version the server
 * offers and an update status with its time. mustUpdate is true for any offered version that
 * differs from the stored one, lower as well as higher. A busy status counts as busy only while it
 * is under sixty seconds old; after that isIdle is true and getStatus reports IDLE.
 */
package com.dravodex.pelbenor.lib.core.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.dravodex.pelbenor.lib.core.helper.Configuration;
import com.dravodex.pelbenor.lib.core.storagemanager.storage.FileStorage;

/** The stored description's update state: when a served version means an update, when it may run. */
@RunWith(RobolectricTestRunner.class)
public class AppDescriptionExtendedTest {

	@Test
	public void anyOtherServedVersionIsAnUpdate() throws Exception {
		Configuration.setContext(RuntimeEnvironment.getApplication());
		// The stored description is at version 3.
		FileStorage.put("description.json", new ByteArrayInputStream("{\"data\": {\"version\": 3}}".getBytes(StandardCharsets.UTF_8)));
		AppDescription stored = AppDescription.safeParse("description.json");
		Date now = new Date();
		// The fourth argument is the offered version: 3 matches, while both 4 and 2 count as an
		// update.
		assertFalse(new AppDescriptionExtended(1, stored, now, 3, "IDLE", now).mustUpdate());
		assertTrue(new AppDescriptionExtended(1, stored, now, 4, "IDLE", now).mustUpdate());
		assertTrue(new AppDescriptionExtended(1, stored, now, 2, "IDLE", now).mustUpdate());
	}

	@Test
	public void aBusyStatusBlocksForSixtySecondsThenCountsAsIdle() {
		long now = System.currentTimeMillis();
		// The last date is when the status was set: 30 s ago is still busy, and getStatus reports
		// it unchanged.
		AppDescriptionExtended busy = new AppDescriptionExtended(1, null, new Date(now), 3, "UPDATING_VERSION", new Date(now - 30000));
		assertFalse(busy.isIdle());
		assertEquals("UPDATING_VERSION", busy.getStatus());
		// 61 s is past the sixty-second limit, so the status reads as IDLE.
		AppDescriptionExtended stale = new AppDescriptionExtended(1, null, new Date(now), 3, "UPDATING_DESCRIPTION", new Date(now - 61000));
		assertTrue(stale.isIdle());
		assertEquals("IDLE", stale.getStatus());
		// IDLE is idle at any age.
		assertTrue(new AppDescriptionExtended(1, null, new Date(now), 3, "IDLE", new Date(now - 1000)).isIdle());
	}
}
