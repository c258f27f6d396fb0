package com.dravodex.pelbenor.lib.core.activity;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import standin.start.AppSession;

/** A module screen that fails while it is created hands on to the error screen. */
public class CoreActivityTest extends AppSession {

	@Test
	public void moduleThatCannotOpenShowsTheErrorScreen() {
		open();
		// Clasificados is a REMOTE_WEB without its required url.
		String out = run("tap Clasificados");
		assertTrue(out, out.contains("== ErrorCoreActivity\n  Something went wrong. Please try again later.\n"));
		out = run("back");
		assertTrue(out, out.contains("== MenuActivity\n  Kansas Directorio\n"));
	}
}
