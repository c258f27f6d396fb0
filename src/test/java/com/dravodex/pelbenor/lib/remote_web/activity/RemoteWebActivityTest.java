/*
 * Opens the web-view modules of the Comunidad menu through AppSession and checks the dump's web
 * line, which holds the loaded URL and the title. The tests cover titles for each module kind, the
 * toolbar's back and browser buttons, and the themed error page while the server is off. They also
 * cover the SSL warning, whose Continue choice is stored in shared preferences under CERTIFICATES,
 * and the device language in the POLLS URL. Each test starts with open() and reaches the menu
 * itself.
 */
package com.dravodex.pelbenor.lib.remote_web.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.annotation.Config;

import com.dravodex.pelbenor.lib.core.helper.SharedPreferencesHelper;

import standin.start.AppSession;
import standin.start.StartSession;

/** Remote web modules (REMOTE_WEB, REMOTE_WEB_ECOMMERCE, POLLS) in the web view of the Comunidad menu. */
public class RemoteWebActivityTest extends AppSession {

	/**
	 * Shared-preferences key for accepted certificates. It stays null until Continue is chosen
	 * once.
	 */
	private static final String CERTIFICATES = "remote_web_view.accepted_certificates";

	@Test
	public void modulesLoadTheirPages() {
		open();
		run("tap Comunidad");
		String out = run("tap Encuesta del mes");
		// Under the default locale the poll URL carries locale=en, and the screen keeps the
		// module's title.
		assertTrue(out, out.contains("== RemoteWebActivity\n  Encuesta del mes\n  #1 [navbar_back]\n  web: http://localhost:18765/files/poll.html?locale=en | Encuesta del mes"));
		run("back");
		// REMOTE_WEB shows no toolbar and takes the page's title.
		out = run("tap Portal comunitario");
		assertTrue(out, out.contains("== RemoteWebActivity\n  Portal comunitario - Kansas Directorio\n  #1 [navbar_back]\n  web: http://localhost:18765/files/page.html | "));
		assertFalse(out, out.contains("[toolbar_back]"));
	}

	@Test
	public void toolbarStepsBackAndOpensInBrowser() {
		open();
		run("tap Comunidad", "tap Tienda");
		// The link is followed inside the web view first, so the browser gets the page now shown,
		// not the module's first page.
		String out = run("tap link: Quiénes somos", "tap [toolbar_browser]");
		assertTrue(out, out.contains("web: http://localhost:18765/files/about.html | "));
		assertTrue(out, out.contains("handed to other app: android.intent.action.VIEW, http://localhost:18765/files/about.html, null, {}"));
		out = run("tap [toolbar_back]");
		assertTrue(out, out.contains("== RemoteWebActivity\n  Tienda\n  #1 [navbar_back]\n  web: http://localhost:18765/files/shop.html | "));
		// At the first page the toolbar's back does nothing more; it never closes the screen.
		out = run("tap [toolbar_back]");
		assertTrue(out, out.contains("== RemoteWebActivity\n  Tienda\n"));
	}

	@Test
	public void pageErrorShowsTheThemedErrorPageThatBackSkips() throws Exception {
		open();
		run("tap Comunidad", "tap Portal comunitario");
		// The server goes down after the first page has loaded, so only the link fails.
		StartSession.server(false);
		String out = run("tap link: Acerca de Kansas Directorio");
		assertTrue(out, out.contains("web: ERROR_TITLE Page not available The page could not be loaded."));
		String page = webData();
		// The error page's body and heading colours come from the app's theme.
		assertTrue(page, page.contains("body {color:#333F4F;") && page.contains("h1 {color:#1B2A41;"));
		// back skips the error entry and returns to the page the link was on.
		out = run("back");
		assertTrue(out, out.contains("== RemoteWebActivity\n  Portal comunitario - Kansas Directorio\n"));
		// Once the server is back, the same link loads and its page's title shows.
		StartSession.server(true);
		out = run("tap link: Acerca de Kansas Directorio");
		assertTrue(out, out.contains("== RemoteWebActivity\n  Acerca de Kansas Directorio\n"));
	}

	@Test
	public void sslErrorAsksUntilContinueIsRemembered() {
		open();
		run("tap Comunidad");
		// This module loads over https, which raises the warning. Cancel leads to the error page
		// and stores no certificate.
		String out = run("tap Pago en línea", "tap Cancel");
		assertTrue(out, out.contains("-- dialog\n  Security warning\n"));
		assertTrue(out, out.contains("web: ERROR_TITLE Page not available"));
		assertNull(SharedPreferencesHelper.getStringArray(CERTIFICATES, null));
		run("back");
		out = run("tap Pago en línea", "tap Continue");
		assertTrue(out, out.contains("-- dialog\n  Security warning\n"));
		assertTrue(out, out.contains("web: https://localhost:18765/files/shop.html | Tienda - Kansas Directorio"));
		// Continue stores one certificate, so the third open loads with no dialog.
		assertEquals(1, SharedPreferencesHelper.getStringArray(CERTIFICATES, null).size());
		run("back");
		out = run("tap Pago en línea");
		assertFalse(out, out.contains("-- dialog"));
		assertTrue(out, out.contains("web: https://localhost:18765/files/shop.html | Tienda - Kansas Directorio"));
	}

	/** POLLS adds the device's language to its URL; the other kinds load theirs as given. */
	@Test
	@Config(qualifiers = "+es")
	public void pollsUrlCarriesTheDeviceLanguage() {
		open();
		run("tap Comunidad");
		String out = run("tap Encuesta del mes");
		// With the +es qualifier the POLLS URL carries locale=es, while Tienda's URL stays as
		// given.
		assertTrue(out, out.contains("web: http://localhost:18765/files/poll.html?locale=es | "));
		run("back");
		out = run("tap Tienda");
		assertTrue(out, out.contains("web: http://localhost:18765/files/shop.html | "));
	}
}
