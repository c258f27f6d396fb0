/*
 * Stores per-module location lists, their categories and their locations through one
 * LocationListExtendedDbHelper, exposing all of it as static methods over a single instance
 * created eagerly. Writes are upserts: putListExtended and putLocation look the row up first and
 * then insert or update, and putLocations also applies removal entries. getLocationsNearLatLng
 * pages the database query and attaches a Category to each returned Location. It does this through
 * a static cache keyed by module and category id, which putAllCategories throws away whenever
 * categories are rewritten.
 */
package com.dravodex.pelbenor.lib.locations.storagemanager.storage;

import android.util.Log;

import com.dravodex.pelbenor.lib.core.helper.Configuration;
import com.dravodex.pelbenor.lib.locations.model.Category;
import com.dravodex.pelbenor.lib.locations.model.Location;
import com.dravodex.pelbenor.lib.locations.model.LocationListExtended;
import com.dravodex.pelbenor.lib.locations.model.MapBoundaries;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LocationListExtendedStorage {

    /*************************************************************************************
     * SINGLETON
     *************************************************************************************/

    private static LocationListExtendedStorage _instance;

    /**
     * Category cache keyed by "module id/category id" and filled lazily by attachCategoryToLocation;
     * putAllCategories replaces it with an empty map.
     */
    private static HashMap<String, Category> categoryHash = null;

    static {
        // The instance is built when the class is first loaded, so a failure in the constructor
        // surfaces as an ExceptionInInitializerError and the class stays unusable afterwards.
        _instance = new LocationListExtendedStorage();
        categoryHash = new HashMap<String, Category>();
    }

    /*************************************************************************************
     * MEMBERS
     *************************************************************************************/

    private LocationListExtendedDbHelper locationListExtendedDbHelper = null;

    /*************************************************************************************
     * CONSTRUCTOR
     *************************************************************************************/

    private LocationListExtendedStorage() {

        try {

            // The helper is given the context held by Configuration, so Configuration must already
            // hold it before any static method of this class is first touched.
            this.locationListExtendedDbHelper = new LocationListExtendedDbHelper(Configuration.getContext());

        } catch (Throwable t) {

            Log.e("PelbeNor", "Error initializing LocationListExtendedDbHelper", t);
            // Rethrown rather than swallowed, because every static method dereferences the helper
            // and would otherwise fail later with a NullPointerException.
            throw new RuntimeException(t);

        }

    }

    /*************************************************************************************
     * PUBLIC INTERFACE
     *************************************************************************************/

    public static LocationListExtended getListExtended(int appModuleId) {

        return _instance.locationListExtendedDbHelper.findList(appModuleId);

    }

    public static void putListExtended(LocationListExtended locationListExtended) {

        // Existence is checked by the list's app module id, so at most one list row is kept per
        // module.
        LocationListExtended existingListExtended = getListExtended(locationListExtended.getAppModuleId());
        if (existingListExtended == null) {

            _instance.locationListExtendedDbHelper.insertList(locationListExtended);

        } else {

            _instance.locationListExtendedDbHelper.updateList(locationListExtended);

        }

    }

    public static List<Category> getAllCategories(int appModuleId) {

        return _instance.locationListExtendedDbHelper.getAllCategories(appModuleId);

    }

    public static void putAllCategories(int appModuleId, List<Category> categoryList) {

        // Replaces the whole cache, so entries for every module are cleared, not only those of
        // appModuleId, and the next lookup reloads categories from the database.
        categoryHash = new HashMap<String, Category>();

        // Existing categories are deleted before inserting, so the stored set becomes exactly
        // categoryList; a null list leaves the module with no categories.
        _instance.locationListExtendedDbHelper.removeAllCategoriesFromList(appModuleId);
        if (categoryList != null) {

            for (int i = 0; i < categoryList.size(); i++) {

                Category category = categoryList.get(i);
                _instance.locationListExtendedDbHelper.insertCategory(appModuleId, category);

            }

        }

    }

    public static MapBoundaries getMapBoundaries(int appModuleId) {

        return _instance.locationListExtendedDbHelper.getMapBoundaries(appModuleId);

    }

    public static class GetLocationsNearLatLngResult {

        public List<Location> locationList;
        public boolean thereAreMore;

    }

    public static GetLocationsNearLatLngResult getLocationsNearLatLng(
            int appModuleId,
            int offset, int limit,
            double nearLat, double nearLng,
            MapBoundaries mapBoundaries,
            List<Category> validCategoryList) {

        // Asks for one row more than the limit, to learn whether another page exists without a
        // separate count query. Example: with limit 20 the helper returns 21 rows, thereAreMore
        // becomes true and the 21st row is dropped; if it returns 15 rows, thereAreMore stays
        // false.
        List<Location> resultLocationList = _instance.locationListExtendedDbHelper.getLocationsNearLatLng(appModuleId, offset, limit + 1, nearLat, nearLng, mapBoundaries, validCategoryList);
        if (resultLocationList == null) {
            resultLocationList = new ArrayList<Location>();
        }

        boolean resultThereAreMore = false;
        if (resultLocationList.size() > limit) {

            resultThereAreMore = true;
            // subList returns a view backed by the helper's list, not a copy.
            resultLocationList = resultLocationList.subList(0, limit);

        }

        // Categories are attached only to the locations actually returned, after trimming.
        for (int i = 0; i < resultLocationList.size(); i++) {

            Location location = resultLocationList.get(i);
            attachCategoryToLocation(appModuleId, location);

        }

        GetLocationsNearLatLngResult result = new GetLocationsNearLatLngResult();
        result.locationList = resultLocationList;
        result.thereAreMore = resultThereAreMore;

        return result;

    }

    public static void removeAllLocations(int appModuleId) {

        _instance.locationListExtendedDbHelper.removeAllLocationsFromList(appModuleId);

    }

    public static void putLocation(int appModuleId, Location location) {

        // Looked up by location id alone, not by module, so an id already stored under another
        // module is routed to updateLocation rather than insertLocation.
        Location existingLocation = _instance.locationListExtendedDbHelper.findLocation(location.getId());
        if (existingLocation == null) {

            _instance.locationListExtendedDbHelper.insertLocation(appModuleId, location);

        } else {

            _instance.locationListExtendedDbHelper.updateLocation(appModuleId, location);

        }

    }

    public static void putLocations(int appModuleId, List<Location> locationList) {

        if (locationList != null) {

            for (int i = 0; i < locationList.size(); i++) {

                Location location = locationList.get(i);

                // Entries flagged as incremental removals are deleted by id and all others are
                // upserted through putLocation, in list order, so for a repeated id the later
                // entry decides the outcome.
                if (location.isIncrementalTypeRemove()) {

                    _instance.locationListExtendedDbHelper.removeLocation(location.getId());

                } else {

                    putLocation(appModuleId, location);

                }

            }

        }

    }

    /*************************************************************************************
     * PRIVATE INTERFACE
     *************************************************************************************/

    private static void attachCategoryToLocation(int appModuleId, Location location) {

        // Locations without a category id are left as they were, so their category is not touched
        // here.
        if ((location != null) && (location.getCategoryId() != null)) {

            // Keyed by module too, as two modules' categories may share an id.
            Category category = categoryHash.get(appModuleId + "/" + location.getCategoryId());
            // On a cache miss the module's full category list is loaded and every entry is cached,
            // so one miss fills the cache for all of that module's categories.
            if (category == null) {

                List<Category> categoryList = getAllCategories(appModuleId);
                if (categoryList != null) {

                    for (int i = 0; i < categoryList.size(); i++) {

                        Category addedCategory = categoryList.get(i);
                        categoryHash.put(appModuleId + "/" + addedCategory.getId(), addedCategory);

                    }

                }

                category = categoryHash.get(appModuleId + "/" + location.getCategoryId());
                if (category == null) {

                    // Unknown category ids still get a Category built from fixed literal values;
                    // it is not put in the cache, so each later location with that id reloads the
                    // module's categories again.
                    category = new Category("", "-", "FFFFFF");

                }

            }

            location.setCategory(category);

        }

    }

}
