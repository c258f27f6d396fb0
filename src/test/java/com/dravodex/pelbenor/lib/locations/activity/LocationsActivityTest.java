/*
 * Runs the LOCATIONS module (module 201) through AppSession and checks both the screen dump and
 * what LocationListExtendedStorage holds afterwards. openLocations() reaches the module through
 * the Directorio menu, and stored() reads back every stored place of module 201. change() rewrites
 * one item's version and change type in the served JSON, so tests can script incremental updates.
 * The tests cover paging and updates, the map with its reference point and follow modes, list
 * distances, the category filter, details, and a first visit with no server.
 */
package com.dravodex.pelbenor.lib.locations.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.dravodex.pelbenor.lib.locations.model.Location;
import com.dravodex.pelbenor.lib.locations.storagemanager.storage.LocationListExtendedStorage;

import java.util.List;

import standin.start.AppSession;

/**
 * The LOCATIONS module's jobs, run as the start runs them: the data, the map and the list around
 * the reference point, the toolbar's modes, the category filter and a location's details.
 */
public class LocationsActivityTest extends AppSession {

	private String openLocations() {
		open();
		return run("tap Directorio", "tap Negocios y servicios");
	}

	private static List<Location> stored() {
		// Offset 0 with limit 1000 takes every stored place, and the null box and null category
		// list apply no filter.
		return LocationListExtendedStorage.getLocationsNearLatLng(201, 0, 1000, 39, -94.6, null, null).locationList;
	}

	/** Gives the item before nextId the data version 3 and this change type. */
	private static String change(String data, String nextId, String type) {
		// The item is found by the text that closes it and opens the next one, so nextId must
		// directly follow the target. For example, change(data, "loc-002", "REMOVE") turns loc-001
		// into a version-3 REMOVE. If the text is not found, replace leaves the data as it was.
		String next = "},\n\t\t{\"id\": \"" + nextId + "\"";
		return data.replace("\"version\": 1, \"incremental_type\": \"ADD\"" + next, "\"version\": 3, \"incremental_type\": \"" + type + "\"" + next);
	}

	@Test
	public void locationsArePagedStoredAndUpdatedIncrementally() throws Exception {
		openLocations();
		// The first open fetched data version 2 with 65 places.
		assertEquals(2, LocationListExtendedStorage.getListExtended(201).getCurrentDataVersion());
		assertEquals(65, stored().size());

		// A later data version changes one place, removes one and adds one.
		String data = read("modules/201.json").replace("\"data_version\": 2", "\"data_version\": 3")
				.replace("\"Supermercado Sabor Latino\"", "\"Supermercado Sabor Latino Express\"")
				.replace("}\n\t]\n}", "},\n\t\t{\"id\": \"loc-067\", \"title\": \"Nevería Polar\", \"address\": \"1 Main St\", "
						+ "\"latitude\": 39.1, \"longitude\": -94.58, \"version\": 3, \"incremental_type\": \"ADD\"}\n\t]\n}");
		// This makes loc-001 a REMOVE and the item before loc-010 a MODIFY. With the one ADD, the
		// count stays at 65 - 1 + 1 = 65.
		write("modules/201.json", change(change(data, "loc-002", "REMOVE"), "loc-010", "MODIFY"));
		// Going back and tapping again reopens the module, which fetches version 3.
		String out = run("back", "tap Negocios y servicios", "tap [list_mode]");
		assertTrue(out, out.contains("Supermercado Sabor Latino Express"));
		assertEquals(3, LocationListExtendedStorage.getListExtended(201).getCurrentDataVersion());
		List<Location> stored = stored();
		assertEquals(65, stored.size());
		String ids = "";
		for (Location l : stored) {
			ids += l.getId() + " ";
		}
		// The trailing space keeps loc-001 from matching an id that merely begins with it.
		assertTrue(ids, ids.contains("loc-067") && !ids.contains("loc-001 "));

		// Without the server, the stored places are shown, and no error.
		run("server stop");
		out = run("back", "tap Negocios y servicios");
		// These are the same 60 of 65 markers as online, read from storage.
		assertTrue(out, out.contains("60 markers") && !out.contains("toast:"));

		// Data rewritten at an older version comes whole, and replaces what was stored.
		write("modules/201.json", data.substring(0, data.indexOf(",\n\t\t{\"id\": \"loc-004\"")).replace("\"data_version\": 3", "\"data_version\": 1") + "\n\t]\n}");
		// The file written above keeps only the items before loc-004, three places, at
		// data_version 1. server start makes that file the one served.
		out = run("server start", "back", "tap Negocios y servicios");
		assertTrue(out, out.contains("3 markers"));
		assertEquals(3, stored().size());
		assertEquals(1, LocationListExtendedStorage.getListExtended(201).getCurrentDataVersion());
	}

	@Test
	public void mapShowsTheNearestAroundTheReferencePointAndTheToolbarSwitchesModes() {
		// 60 of the 65 places, around the centre of their region, named by the geocoder.
		String out = openLocations();
		// The map centre prints rounded to five decimals, while the reference line prints the
		// coordinate as it is, so -94.60552 and -94.605515 are the same point.
		assertTrue(out, out.contains("#3 Map centre 39.03375, -94.60552, zoom 9.8; 60 markers\n  #4 [user_location_inactive]\n  #5 [list_mode]\n"
				+ "  Showing locations near\n  Kansas City, MO, United States\n  39.03375, -94.605515\n"));
		out = run("tap [list_mode]");
		assertTrue(out, out.contains("#3 Contadores Unidos / 147 Independence Ave Kansas City, MO 64124") && out.contains("[map_mode]"));
		out = run("tap [map_mode]");
		assertTrue(out, out.contains("60 markers") && out.contains("[list_mode]"));
	}

	@Test
	public void listShowsTheNearestFirstWithDistancesAndMoreOnScroll() {
		openLocations();
		// A fix is given, then the location button makes it the reference, so list distances are
		// measured from it.
		String out = run("location 39.0997 -94.5786", "tap [user_location_inactive]", "tap [list_mode]");
		assertTrue(out, out.contains("#3 Dentista Sonrisa Feliz / 1.3mi / 1301 Troost Ave Kansas City, MO 64109\n"
				+ "  #4 Tienda de Celulares Conecta / 1.4mi /"));
		// The first page holds 60 places, and scrolling loads the rest, up to 65.
		assertTrue(out, out.contains("of 60 shown)"));
		out = run("scroll");
		assertTrue(out, out.contains("of 65 shown)") && out.contains("Tortillería"));
	}

	@Test
	public void followModeTracksTheDeviceAndManualModeKeepsTheMapCentre() {
		openLocations();
		String out = run("location 38.98 -94.67", "tap [user_location_inactive]");
		// The places nearest the new reference replace the markers of those it leaves out.
		assertTrue(out, out.contains("Map centre 38.98000, -94.67000, zoom 9.8; 60 markers") && out.contains("#4 [user_location_active]")
				&& out.contains("Overland Park, KS, United States\n  38.98, -94.67\n"));
		// The device's fixes come a second apart.
		out = run("wait 1", "location 39.0997 -94.5786");
		// The second fix comes one second later, and the map and reference follow it.
		assertTrue(out, out.contains("Map centre 39.09970, -94.57860") && out.contains("Kansas City, MO, United States\n  39.0997, -94.5786\n"));
		// A finger on the map: the reference becomes the map's centre, and stays there.
		out = run("tap #3", "wait 1", "location 38.88 -94.82");
		// Tapping the map (#3) switches to manual mode. A later fix is then shown only as the
		// device's position, and the reference stays put.
		assertTrue(out, out.contains("#4 [user_location_inactive]\n  #5 [list_mode]\n  Showing locations near\n  Kansas City, MO, United States\n"
				+ "  39.0997, -94.5786\n  (the device is at 38.88, -94.82)\n"));
	}

	@Test
	public void untickedCategoriesLeaveTheMapAndTheList() {
		openLocations();
		String out = run("tap [filter]");
		assertTrue(out, out.contains("== LocationCategoryFilterActivity") && out.contains("#2 Restaurantes\n  #3 Servicios\n  #4 Tiendas y mercados\n"));
		out = run("tap Restaurantes", "back");
		// Unticking Restaurantes leaves 43 of the 60 markers, and ticking it again brings back 60.
		assertTrue(out, out.contains("43 markers"));
		out = run("tap [list_mode]");
		assertTrue(out, out.contains("of 43 shown)") && out.contains("Contadores Unidos") && !out.contains("Panadería Las Palomas"));
		out = run("tap [filter]", "tap Restaurantes", "back");
		assertTrue(out, out.contains("of 60 shown)") && out.contains("Panadería Las Palomas"));
	}

	@Test
	public void detailsShowThePlaceAndShareRouteAndMapIt() {
		openLocations();
		String out = run("location 39.0997 -94.5786", "tap [user_location_inactive]", "tap [list_mode]", "tap Dentista Sonrisa Feliz");
		assertTrue(out, out.contains("== LocationDetailsActivity\n  Negocios y servicios\n  #1 [navbar_back]\n  #2 [share]\n  Dentista Sonrisa Feliz\n"
				+ "  [image 66x66]\n  Servicios\n  1301 Troost Ave / Kansas City, MO 64109\n  1.3mi\n"));
		assertTrue(out, out.contains("#5 Take me there\n  Aceptamos Medicaid.\n"));
		out = run("tap [share]");
		assertTrue(out, out.contains("android.intent.extra.TEXT=Dentista Sonrisa Feliz (Servicios) - 1301 Troost Ave\nKansas City, MO 64109 (http://maps.google.com?q="));
		out = run("tap Take me there");
		// saddr is the reference fix and daddr is the place.
		assertTrue(out, out.contains("android.intent.action.VIEW, http://maps.google.com/maps?saddr=39.0997,-94.5786&daddr=39.08564,-94.56357"));
		out = run("tap [View]");
		assertTrue(out, out.contains("== FullMapActivity") && out.contains("info window: Dentista Sonrisa Feliz"));
	}

	@Test
	public void aFirstVisitWithoutTheServerWarnsAndShowsTheWholeWorld() throws Exception {
		open();
		// The server stops after the menu is open, so the first fetch of module 201 fails with
		// nothing stored. The map then shows the whole world at zoom 2 with no markers and no
		// filter button.
		String out = run("tap Directorio", "server stop", "tap Negocios y servicios");
		assertTrue(out, out.contains("#2 Map centre 0.00000, 0.00000, zoom 2.0; 0 markers\n") && !out.contains("[filter]")
				&& out.contains("toast: Could not connect."));
		out = run("server start", "back", "tap Negocios y servicios");
		assertTrue(out, out.contains("60 markers"));
	}
}
