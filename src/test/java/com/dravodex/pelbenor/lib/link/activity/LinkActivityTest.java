package com.dravodex.pelbenor.lib.link.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import standin.start.AppSession;

/** Link modules: a tap hands the dialer, the mail app or the browser on, or opens a module of the app. */
public class LinkActivityTest extends AppSession {

	private static final String APP = "apps/1035879.json";

	@Test
	public void contactLinksHandOnNumberAddressAndUrl() {
		open();
		run("tap Contacto");
		String out = run("tap Llámenos", "tap Escríbanos", "tap Anuncie su negocio");
		assertTrue(out, out.contains("handed to other app: android.intent.action.DIAL, tel:+18165550100, null, {}"));
		assertTrue(out, out.contains("handed to other app: android.intent.action.SEND, null, text/plain, {android.intent.extra.EMAIL=[hola@kansasdirectorio.example],"
				+ " android.intent.extra.SUBJECT=Consulta desde la app, android.intent.extra.TEXT=Hola, quisiera más información sobre }"));
		assertTrue(out, out.contains("handed to other app: android.intent.action.VIEW, http://localhost:18765/files/shop.html, null, {}"));
		// The link screens hand on and close: the menu stays on top.
		assertFalse(out, out.contains("LinkActivity"));
	}

	@Test
	public void linkModuleOpensItsModuleAndAMissingOneNothing() {
		open();
		String out = run("tap Próximos eventos");
		assertTrue(out, out.contains("== EventsActivity\n  Agenda de eventos\n"));
		run("back", "tap Comunidad");
		// Cupones links to module 899, which the app lacks: the screen closes, nothing opens.
		out = run("tap Cupones");
		assertTrue(out, out.startsWith("> tap Cupones\n== MenuActivity\n  Comunidad\n"));
		assertFalse(out, out.contains("handed to other app") || out.contains("crashed"));
	}

	@Test
	public void hangoutOpensTheVideoPage() {
		open();
		run("tap Comunidad");
		String out = run("tap En vivo");
		assertTrue(out, out.contains("handed to other app: android.intent.action.VIEW, https://www.youtube.com/watch?v=kDlive20261, null, {}"));
	}

	/** The dispatch reads link_type, except for a hangout, which always opens its (normalised) URL. */
	@Test
	public void dispatchFollowsTheLinkTypeNotTheModuleType() throws Exception {
		write(APP, read(APP)
				.replace("{\"link_type\": \"PHONE\", \"value\": \"+18165550100\"}", "{\"link_type\": \"MODULE\", \"value\": \"401\"}")
				.replace("{\"link_type\": \"EMAIL\", \"value\"", "{\"link_type\": \"FAX\", \"value\"")
				.replace("{\"link_type\": \"WEB\", \"value\": \"https://www.youtube.com/watch?v=kDlive20261\"}", "{\"link_type\": \"MODULE\", \"value\": \"https://youtu.be/kDlive20262?t=5\"}")
				.replace("{\"link_type\": \"MODULE\", \"value\": \"899\"}", "{\"link_type\": \"MODULE\", \"value\": \"702\"}")
				.replace("{\"link_type\": \"MODULE\", \"value\": \"205\"}", "{\"link_type\": \"MODULE\", \"value\": \"606\"}"));
		open();
		run("tap Contacto");
		String out = run("tap Llámenos");
		assertTrue(out, out.contains("== ImagesActivity\n  Fotos de la ciudad\n"));
		run("back");
		// An unknown link type does nothing.
		out = run("tap Escríbanos");
		assertTrue(out, out.startsWith("> tap Escríbanos\n== MenuActivity\n  Contacto\n"));
		assertFalse(out, out.contains("handed to other app"));
		run("back", "tap Comunidad");
		out = run("tap En vivo");
		assertTrue(out, out.contains("handed to other app: android.intent.action.VIEW, https://www.youtube.com/watch?v=kDlive20262, null, {}"));
		// Cupones -> Próximos eventos -> Cupones: a loop opens nothing.
		out = run("tap Cupones");
		assertTrue(out, out.startsWith("> tap Cupones\n== MenuActivity\n  Comunidad\n"));
	}
}
