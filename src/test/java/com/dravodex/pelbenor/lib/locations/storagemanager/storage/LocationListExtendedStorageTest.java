/*
 * Calls LocationListExtendedStorage directly under Robolectric with two module ids, so data stored
 * for one can be checked not to show in the other. empty() runs before each test: it clears both
 * modules and stores categories A and B for MODULE only. place() builds locations from JSON on a
 * line through 0,0. ids() queries around 0,0 and renders each page as a short string ending in
 * more or end.
 */
package com.dravodex.pelbenor.lib.locations.storagemanager.storage;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.dravodex.pelbenor.lib.core.helper.Configuration;
import com.dravodex.pelbenor.lib.locations.model.Category;
import com.dravodex.pelbenor.lib.locations.model.Location;
import com.dravodex.pelbenor.lib.locations.model.MapBoundaries;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The rules the locations screen rests on: pages nearest first, the category filter, the region
 * of a module's places, and incremental changes.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationListExtendedStorageTest {

	/**
	 * OTHER_MODULE holds places that must never appear in MODULE's results, even when they lie
	 * nearer the reference.
	 */
	private static final int MODULE = 9101;
	private static final int OTHER_MODULE = 9102;
	private static final Category A = new Category("t-cat-a", "Alfa", "E4572E");
	private static final Category B = new Category("t-cat-b", "Beta", "29A19C");

	@Before
	public void empty() {
		// The storage needs the application context set before any call.
		Configuration.setContext(RuntimeEnvironment.getApplication());
		LocationListExtendedStorage.removeAllLocations(MODULE);
		LocationListExtendedStorage.removeAllLocations(OTHER_MODULE);
		LocationListExtendedStorage.putAllCategories(MODULE, Arrays.asList(A, B));
	}

	/** A place steps*1.2 km north-east of 0,0 (south-west when negative), of a category or none (null). */
	private static Location place(String id, double steps, String categoryId, String type) {
		// Latitude is steps/100 and longitude steps/200, so steps -2 gives -0.02, -0.01. Distance
		// from 0,0 grows with the absolute value of steps, which sets the order.
		Location l = Location.safeParse("{\"id\": \"" + id + "\", \"title\": \"" + id + "\", \"address\": \"-\", \"latitude\": " + steps / 100
				+ ", \"longitude\": " + steps / 200 + (categoryId == null ? "" : ", \"category_id\": \"" + categoryId + "\"") + "}");
		l.setAuxIncrementalType(type);
		return l;
	}

	/**
	 * Each id is followed by its category title in brackets, and the string ends with more when
	 * thereAreMore is set.
	 */
	private static String ids(int offset, int limit, List<Category> valid, MapBoundaries box) {
		LocationListExtendedStorage.GetLocationsNearLatLngResult r = LocationListExtendedStorage.getLocationsNearLatLng(MODULE, offset, limit, 0, 0, box, valid);
		String ids = "";
		for (Location l : r.locationList) {
			ids += l.getId() + (l.getCategory() != null ? "(" + l.getCategory().getTitle() + ")" : "") + " ";
		}
		return ids + (r.thereAreMore ? "more" : "end");
	}

	@Test
	public void pagesComeNearestFirst() {
		LocationListExtendedStorage.putLocations(MODULE, Arrays.asList(place("t-3", 3, "t-cat-a", "ADD"), place("t-1", 1, "t-cat-b", "ADD"),
				place("t-5", -5, null, "ADD"), place("t-2", -2, "t-cat-a", "ADD"), place("t-4", 4, "t-cat-x", "ADD")));
		LocationListExtendedStorage.putLocations(OTHER_MODULE, Collections.singletonList(place("t-0", 0, null, "ADD")));

		// Nearest first by absolute steps: t-1, t-2 (at -2), t-3, t-4, t-5. t-0, which is at 0,0
		// but belongs to the other module, never appears. t-4 names a category never stored and
		// shows with the title -.
		assertEquals("t-1(Beta) t-2(Alfa) more", ids(0, 2, null, null));
		assertEquals("t-3(Alfa) t-4(-) more", ids(2, 2, null, null));
		assertEquals("t-5 end", ids(4, 2, null, null));
		// Offset 5 is past all five places, so the page is empty and reports end.
		assertEquals("end", ids(5, 2, null, null));
		List<Location> page = LocationListExtendedStorage.getLocationsNearLatLng(MODULE, 0, 5, 0, 0, null, null).locationList;
		// Index 1 is t-2 at -0.02, -0.01 degrees, about 2476 m from 0,0, with 5 m allowed either
		// way.
		assertEquals(2476, page.get(1).getNumericDistanceToReferenceMeters(), 5);
	}

	@Test
	public void untickedCategoriesAreLeftOutButPlacesWithoutOneStay() {
		LocationListExtendedStorage.putLocations(MODULE, Arrays.asList(place("t-1", 1, "t-cat-a", "ADD"), place("t-2", 2, "t-cat-b", "ADD"),
				place("t-3", 3, null, "ADD")));

		assertEquals("t-1(Alfa) t-2(Beta) t-3 end", ids(0, 10, new ArrayList<>(Arrays.asList(A, B)), null));
		assertEquals("t-2(Beta) t-3 end", ids(0, 10, Collections.singletonList(B), null));
		// An empty list hides every place with a category but keeps t-3, which has none, while
		// null applies no filter at all.
		assertEquals("t-3 end", ids(0, 10, new ArrayList<Category>(), null));
	}

	@Test
	public void theRegionHoldsEveryPlaceOfTheModule() {
		// With no places stored, the region is the whole world centred on 0,0.
		MapBoundaries world = LocationListExtendedStorage.getMapBoundaries(MODULE);
		assertEquals("-90.0 90.0 -180.0 180.0 0.0 0.0", world.getMinLat() + " " + world.getMaxLat() + " " + world.getMinLng() + " "
				+ world.getMaxLng() + " " + world.getCenterLat() + " " + world.getCenterLng());

		LocationListExtendedStorage.putLocations(MODULE, Arrays.asList(place("t-1", 1, null, "ADD"), place("t-2", -3, null, "ADD"),
				place("t-3", 5, null, "ADD")));
		LocationListExtendedStorage.putLocations(OTHER_MODULE, Collections.singletonList(place("t-0", 40, null, "ADD")));
		MapBoundaries box = LocationListExtendedStorage.getMapBoundaries(MODULE);
		// Steps -3 and 5 bound the region at -0.03 to 0.05 latitude and -0.015 to 0.025 longitude,
		// and its centre is the midpoint, 0.01, 0.005. The float casts keep double rounding out of
		// the printed centre.
		assertEquals("-0.03 0.05 -0.015 0.025 0.01 0.005", box.getMinLat() + " " + box.getMaxLat() + " " + box.getMinLng() + " "
				+ box.getMaxLng() + " " + (float) box.getCenterLat() + " " + (float) box.getCenterLng());

		// Places on the edge of a box are outside it.
		assertEquals("t-1 end", ids(0, 10, null, new MapBoundaries(-0.03, 0.05, -0.015, 0.025)));
	}

	@Test
	public void changesAddModifyAndRemoveOnlyTheirPlaces() {
		LocationListExtendedStorage.putLocations(MODULE, Arrays.asList(place("t-1", 1, "t-cat-a", "ADD"), place("t-2", 2, "t-cat-a", "ADD"),
				place("t-3", 3, "t-cat-a", "ADD")));
		// REMOVE drops t-2, MODIFY moves t-3 to steps 6 with category B, and ADD stores t-4, while
		// t-1 is left as it was.
		LocationListExtendedStorage.putLocations(MODULE, Arrays.asList(place("t-2", 2, null, "REMOVE"), place("t-3", 6, "t-cat-b", "MODIFY"),
				place("t-4", 4, "t-cat-a", "ADD")));

		// t-3, now at 6 steps, sorts last.
		assertEquals("t-1(Alfa) t-4(Alfa) t-3(Beta) end", ids(0, 10, null, null));
		// The category now is the one that counts for the filter.
		assertEquals("t-1(Alfa) t-4(Alfa) end", ids(0, 10, Collections.singletonList(A), null));

		// New categories replace the old ones, and places show them at once.
		LocationListExtendedStorage.putAllCategories(MODULE, Collections.singletonList(new Category("t-cat-a", "Alfa nueva", "000000")));
		// t-cat-b no longer exists, so t-3 shows its category as -.
		assertEquals("t-1(Alfa nueva) t-4(Alfa nueva) t-3(-) end", ids(0, 10, null, null));
	}
}
