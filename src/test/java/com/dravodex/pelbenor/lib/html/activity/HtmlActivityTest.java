/*
 * Opens the HTML modules through the app session and checks the web view's text and raw page, the
 * stored contents and their data version. The later tests change the module file or stop the local
 * server between visits. They check that a new data version replaces what was stored and that
 * stored contents still show offline.
 */
package com.dravodex.pelbenor.lib.html.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.dravodex.pelbenor.lib.html.model.HtmlContents;
import com.dravodex.pelbenor.lib.html.storagemanager.HtmlStorageManager;

import standin.start.AppSession;
import standin.start.StartSession;

/** HTML and FULL_HTML modules: contents from the module's endpoints, stored, shown with the theme's CSS. */
public class HtmlActivityTest extends AppSession {

	@Test
	public void contentsShowWithTheThemeCss() {
		open();
		String out = run("tap Bienvenidos");
		assertTrue(out, out.contains("== HtmlActivity\n  Bienvenidos\n  #1 [navbar_back]\n  web: Bienvenidos a Kansas Directorio La guía"));
		String page = webData();
		// The raw page handed to the web view holds the module's body together with values from
		// the theme's CSS.
		assertTrue(page, page.contains("<body>     <h1>Bienvenidos a Kansas Directorio</h1>") && page.contains("color:#333F4F ;") && page.contains("border-radius:6px ;"));
		// Showing the module once stores its contents with the file's data version, 1.
		assertEquals(1, HtmlStorageManager.getInstance().getContents(700).getDataVersion());
		run("back");
		// A FULL_HTML document keeps its own head; the theme's CSS takes the marker's place.
		out = run("tap Acerca de Kansas City");
		assertTrue(out, out.contains("web: Acerca de Kansas City Acerca de Kansas City Kansas City es"));
		page = webData();
		assertTrue(page, page.startsWith("<!DOCTYPE html>") && page.contains("<style type='text/css'> body {") && !page.contains("FULL_HTML_MOBILE_INJECTION"));
	}

	@Test
	public void laterVersionReplacesTheStoredContents() throws Exception {
		open();
		run("tap Bienvenidos", "back");
		// Version 2 is ahead of the stored 1, so the next visit downloads the contents again.
		write("modules/700.json", "{\"data_version\": 2, \"contents\": \"<h1>Nueva portada</h1>\"}");
		String out = run("tap Bienvenidos");
		assertTrue(out, out.contains("  web: Nueva portada\n"));
		HtmlContents stored = HtmlStorageManager.getInstance().getContents(700);
		assertEquals(2, stored.getDataVersion());
		assertEquals("<h1>Nueva portada</h1>", stored.getContents());
	}

	@Test
	public void storedContentsShowWithTheServerDown() throws Exception {
		open();
		run("tap Acerca de Kansas City", "back");
		// With the server off, the contents can only come from storage.
		StartSession.server(false);
		String out = run("tap Acerca de Kansas City");
		assertTrue(out, out.contains("web: Acerca de Kansas City Acerca de Kansas City Kansas City es"));
		// No toast means the failed refresh shows no error.
		assertFalse(out, out.contains("toast:"));
	}
}
