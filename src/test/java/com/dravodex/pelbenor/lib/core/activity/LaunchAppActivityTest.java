package com.dravodex.pelbenor.lib.core.activity;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import standin.start.AppSession;

/** The launch: the description arrives in pages, is stored, and the root menu opens. */
public class LaunchAppActivityTest extends AppSession {

	@Test
	public void firstLaunchOpensTheRootMenu() {
		String out = open();
		assertTrue(out, out.contains("== MenuActivity\n  Kansas Directorio"));
	}
}
