package com.dravodex.pelbenor.lib.core.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.dravodex.pelbenor.lib.core.model.AppDescription;
import com.dravodex.pelbenor.lib.core.storagemanager.AppDescriptionStorageManager;

import standin.start.AppSession;
import standin.start.StartSession;

/** The launch: the description arrives in pages, is stored, and the root menu opens. */
public class LaunchAppActivityTest extends AppSession {

	private static final String APP = "apps/1035879.json";

	@Test
	public void firstLaunchOpensTheRootMenu() throws Exception {
		// The root's own title, unlike the app's, shows that the action bar holds the module title.
		write(APP, read(APP).replace("{\"id\": 100, \"title\": \"Kansas Directorio\"", "{\"id\": 100, \"title\": \"Inicio\""));
		String out = open();
		assertTrue(out, out.contains("== StandaloneMainActivity (passing)\n  [busy]\n  Loading"));
		// Clasificados is the 31st module: it came on the second page.
		assertTrue(out, out.contains("== MenuActivity\n  Inicio\n  [image 640x200]\n  #1 Directorio\n"));
		assertTrue(out, out.contains("#9 Clasificados\n"));
		AppDescription stored = AppDescriptionStorageManager.getInstance().get(1035879);
		assertEquals(9, stored.getRootModule().getChildrenModules().size());
		assertEquals("Clasificados", stored.getAppModule(703).getTitle());
	}

	@Test
	public void serverDownShowsRetryThatLaunchesOnceItIsUp() throws Exception {
		StartSession.server(false);
		String out = open();
		assertTrue(out, out.contains("== StandaloneMainActivity\n  Could not load the app. Check your connection and try again.\n  #1 Retry\n"));
		out = run("server start", "tap Retry");
		assertTrue(out, out.contains("== MenuActivity\n  Kansas Directorio\n"));
	}

	@Test
	public void relaunchChecksTheVersionAndRestartsOnANewDescription() throws Exception {
		open();
		String out = run("relaunch");
		assertTrue(out, out.contains("== MenuActivity\n  Kansas Directorio\n"));
		assertFalse(out, out.contains("-- dialog"));

		write(APP, read(APP).replace("\"version\": 1,", "\"version\": 2,").replace("\"title\": \"Galería\"", "\"title\": \"Fotos y música\""));
		out = run("relaunch");
		// The stored menu opens at once; the check finds version 2 and the update ends in the dialog.
		assertTrue(out, out.contains("  - Galería\n"));
		assertTrue(out, out.contains("-- dialog\n  App updated\n"));
		out = run("tap OK");
		assertTrue(out, out.contains("== MenuActivity\n  Kansas Directorio\n"));
		assertTrue(out, out.contains("#3 Fotos y música\n"));
		assertEquals(2, AppDescriptionStorageManager.getInstance().get(1035879).getVersion());
	}
}
