/*
 * Opens the SIMPLE_LOCATION module from the Directorio menu and walks its screen in one session:
 * the details, the share text, the full map, the route and the two child links. The order matters.
 * Take me there is tapped once before any location fix, to get the not-known toast, and again
 * after one, to get the route.
 */
package com.dravodex.pelbenor.lib.locations.activity;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import standin.start.AppSession;

/** The SIMPLE_LOCATION module: the place from its parameters, its map and route, its children. */
public class SimpleLocationActivityTest extends AppSession {

	@Test
	public void detailsShareMapRouteAndChildModules() {
		open();
		String details = run("tap Directorio", "tap Oficina de Kansas Directorio");
		assertTrue(details, details.contains("== SimpleLocationActivity\n  Oficina de Kansas Directorio\n"));
		assertTrue(details, details.contains("  [image 320x200]\n  Oficina de Kansas Directorio\n  1701 Summit St / Kansas City, MO 64108\n"
				+ "  #3 Map centre 39.09210, -94.59250, zoom 15.0; 1 markers\n"));
		assertTrue(details, details.contains("Nuestra oficina en el Westside.") && details.contains("#6 Llamar a la oficina\n  #7 Visitar nuestro sitio\n"));

		String shared = run("tap share");
		// The maps query holds the address and coordinates percent-encoded, with the newline as
		// %0A and the @ before the coordinates as %40.
		assertTrue(shared, shared.contains("(chooser \"Share using\"): android.intent.action.SEND, null, text/plain, {android.intent.extra.TEXT="
				+ "1701 Summit St\nKansas City, MO 64108 (http://maps.google.com?q=1701%20Summit%20St%0AKansas%20City%2C%20MO%2064108"
				+ "%4039.092100%2C-94.592500). Nuestra oficina en el Westside."));

		String noFix = run("tap Take me there");
		assertTrue(noFix, noFix.contains("toast: Your location is not known yet."));
		String map = run("tap Map centre");
		assertTrue(map, map.contains("== FullMapActivity\n") && map.contains("1 markers; info window: Oficina de Kansas Directorio - 1701 Summit St"));

		// back leaves the full map for the details screen before the fix is given.
		String route = run("back", "location 39.0997 -94.5786", "tap Take me there");
		assertTrue(route, route.contains("handed to other app: android.intent.action.VIEW, "
				+ "http://maps.google.com/maps?saddr=39.0997,-94.5786&daddr=39.0921,-94.5925, null, {}"));

		String children = run("tap Llamar a la oficina", "tap Visitar nuestro sitio");
		assertTrue(children, children.contains("handed to other app: android.intent.action.DIAL, tel:+18165550142, null, {}"));
		assertTrue(children, children.contains("handed to other app: android.intent.action.VIEW, http://localhost:18765/files/about.html, null, {}"));
	}
}
