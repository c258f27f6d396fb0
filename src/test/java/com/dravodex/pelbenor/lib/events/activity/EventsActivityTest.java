/*
 * Drives the events module through the app session with commands such as tap and scroll, and
 * checks the screen text each command returns. The tests change modules/205.json on the local
 * server between runs. They set up paging, a later data version that adds, changes and removes
 * items, and an event place used by share, the map and the route.
 */
package com.dravodex.pelbenor.lib.events.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.dravodex.pelbenor.lib.events.storagemanager.storage.EventListExtendedStorage;

import standin.start.AppSession;

/** The EVENTS module: its list, paged and kept up to date from the server, and an event's details. */
public class EventsActivityTest extends AppSession {

	@Test
	public void listShowsYearHeadersAndLoadsTheNextPageOnScroll() throws Exception {
		// 45 events, latest first in the file: more than one page of the server (10) and of the
		// list (40).
		StringBuilder items = new StringBuilder();
		for (int i = 45; i >= 1; i--) {
			// i runs from 45 down to 1, and year 2026 + (i-1)/12 with month (i-1)%12 + 1 puts
			// evt-901 in January 2026, evt-902 in February 2026, evt-937 in January 2029 and
			// evt-945 in September 2029.
			items.append(i < 45 ? "," : "").append(String.format("{\"id\":\"evt-9%02d\",\"title\":\"Evento %02d\","
					+ "\"description\":\"d\",\"event_datetime\":\"%d-%02d-10T18:00:00Z\",\"version\":1,"
					+ "\"incremental_type\":\"ADD\"}", i, i, 2026 + (i - 1) / 12, (i - 1) % 12 + 1));
		}
		write("modules/205.json", "{\"data_version\":1,\"items\":[" + items + "]}");
		open();
		String list = run("tap Directorio", "tap Agenda de eventos");
		// Rows run in date order from the earliest, and a year header appears only before the
		// first row of each year, so row 3, in the same year, has none.
		assertTrue(list, list.contains("#2 2026 / 10 / Jan / Evento 01 / ") && list.contains("#3 10 / Feb / Evento 02 / "));
		// Only the first 40 of the 45 events are in the list before any scroll.
		assertTrue(list, list.contains("of 40 shown)"));

		// The fling stops at the end of the first page; the page it loaded lies below.
		String more = run("scroll");
		// Evento 37 is the first event of 2029, so it carries the year header, and the count now
		// reads 45.
		assertTrue(more, more.contains("#7 2029 / 10 / Jan / Evento 37 / ") && more.contains("(list: items 32-40 of 45 shown)"));
		String end = run("scroll");
		// A second scroll reaches the last event, Evento 45 in September 2029.
		assertTrue(end, end.contains("10 / Sep / Evento 45 / ") && end.contains("(list: items 37-45 of 45 shown)"));
	}

	@Test
	public void aFirstPageThatFitsOnTheScreenLoadsTheNextOne() {
		// Pages of 3 rows fit on the screen, which then cannot be scrolled to ask for more.
		EventsActivity.EventsActivity_EVENTS_PER_PAGE = 3;
		open();
		String list = run("tap Directorio", "tap Agenda de eventos");
		// Nine rows, three pages of 3, are in the list without any scroll.
		assertTrue(list, list.contains("of 9 shown)"));
	}

	@Test
	public void laterDataVersionAddsChangesAndRemovesOnlyWhatChanged() throws Exception {
		open();
		run("tap Directorio", "tap Agenda de eventos", "back");
		// Works on the server's current file, which the first visit downloaded at data_version 3.
		String json = read("modules/205.json").replace("\"data_version\": 3", "\"data_version\": 4");
		// evt-001 gets a new title and version 4 as a MODIFY; evt-002 becomes a REMOVE at version
		// 4.
		json = item(json, "evt-001", "comunitaria 2026\"", "comunitaria 2026 (nueva sede)\"", "\"version\": 1, \"incremental_type\": \"ADD\"", "\"version\": 4, \"incremental_type\": \"MODIFY\"");
		json = item(json, "evt-002", "\"version\": 1, \"incremental_type\": \"ADD\"", "\"version\": 4, \"incremental_type\": \"REMOVE\"");
		// Changed without a new version: an incremental download does not fetch it.
		json = item(json, "evt-003", "agricultores 2026", "agricultores (cancelado)");
		// The new item evt-027 goes in before the array's closing line, so the file must end its
		// items with a newline, a tab and ].
		json = json.replace("\n\t]", ",\n{\"id\": \"evt-027\", \"title\": \"Feria del libro 2026\", \"description\": \"Libros.\", "
				+ "\"event_datetime\": \"2026-01-25T18:00:00Z\", \"version\": 4, \"incremental_type\": \"ADD\"}\n\t]");
		write("modules/205.json", json);

		// Only the module is tapped again, because back left the session on the screen that lists
		// it.
		String list = run("tap Agenda de eventos");
		assertTrue(list, list.contains("#2 2026 / 19 / Jan / Feria de salud comunitaria 2026 (nueva sede)"));
		// The 25 January of evt-027 falls between 19 January and 16 March, and evt-003 keeps its
		// old title because its version did not change.
		assertTrue(list, list.contains("#3 25 / Jan / Feria del libro 2026 / ") && list.contains("#4 16 / Mar / Mercado de agricultores 2026 / "));
		assertTrue(list, list.contains("of 40 shown)"));
		// The stored list now records data version 4.
		assertEquals(4, EventListExtendedStorage.getListExtended(205).getCurrentDataVersion());
	}

	@Test
	public void detailsShareShowTheMapAndHandTheRouteToMaps() throws Exception {
		// The event without a place comes first.
		write("modules/205.json", read("modules/205.json").replace("2026-12-02T17:00:00Z", "2025-12-02T17:00:00Z"));
		open();
		run("tap Directorio", "tap Agenda de eventos");
		// This event has no place, so neither the route nor the map is offered and its shared text
		// has no maps link.
		String online = run("tap Torneo de fútbol juvenil 2026", "tap share");
		assertFalse(online, online.contains("Take me there") || online.contains("Map centre"));
		assertTrue(online, online.contains("{android.intent.extra.TEXT=Torneo de fútbol juvenil 2026 (Tuesday, December 2, 2025, ")
				&& online.contains("). Evento en línea: enlace en nuestro sitio.}"));
		assertFalse(online, online.contains("maps.google"));

		String details = run("back", "tap Feria de salud comunitaria 2026");
		assertTrue(details, details.contains("  Feria de salud comunitaria 2026\n  Monday, January 19, 2026\n"));
		// The map centre is shown with five decimals.
		assertTrue(details, details.contains("  20 E 5th St, Kansas City, MO 64106\n  #3 Map centre 39.10990, -94.58270"));
		assertTrue(details, details.contains("Exámenes gratuitos de presión y glucosa. / Traiga a toda la familia."));
		String shared = run("tap share");
		assertTrue(shared, shared.contains("(chooser \"Share using\"): android.intent.action.SEND, null, text/plain, "
				+ "{android.intent.extra.TEXT=Feria de salud comunitaria 2026 (Monday, January 19, 2026, "));
		// The shared text percent-encodes the address and coordinates into a maps.google.com
		// query, with six decimals.
		assertTrue(shared, shared.contains(" - 20 E 5th St, Kansas City, MO 64106 (http://maps.google.com?q=20%20E%205th%20St%2C"
				+ "%20Kansas%20City%2C%20MO%2064106%4039.109900%2C-94.582700). Exámenes gratuitos"));

		String noFix = run("tap Take me there");
		assertTrue(noFix, noFix.contains("toast: Your location is not known yet."));
		String map = run("tap Map centre");
		assertTrue(map, map.contains("== FullMapActivity\n"));
		assertTrue(map, map.contains("Map centre 39.10990, -94.58270, zoom 15.0; 1 markers; info window: Feria de salud comunitaria 2026 - 20 E 5th St"));

		// Once a location is set, the device position becomes saddr and the event's place becomes
		// daddr, each with four decimals.
		String route = run("back", "location 39.0997 -94.5786", "tap Take me there");
		assertTrue(route, route.contains("handed to other app: android.intent.action.VIEW, "
				+ "http://maps.google.com/maps?saddr=39.0997,-94.5786&daddr=39.1099,-94.5827, null, {}"));
	}

	/** The data file with the replacements made in the line of one item. */
	private static String item(String json, String id, String... fromTo) {
		// The id is matched with its quotes, so evt-001 does not match evt-0010; an id missing
		// from the file makes substring throw.
		int start = json.indexOf("\"" + id + "\"");
		// The edit covers the text from the id to the end of its line, so each item must sit on
		// one line with its id before the fields being replaced.
		int end = json.indexOf('\n', start);
		String line = json.substring(start, end);
		// fromTo holds pairs of from and to; each one is replaced everywhere in that part of the
		// line, and an odd count throws.
		for (int i = 0; i < fromTo.length; i += 2) {
			line = line.replace(fromTo[i], fromTo[i + 1]);
		}
		return json.substring(0, start) + line + json.substring(end);
	}
}
