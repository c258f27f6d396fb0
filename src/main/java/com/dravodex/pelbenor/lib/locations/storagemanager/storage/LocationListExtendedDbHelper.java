package com.dravodex.pelbenor.lib.locations.storagemanager.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dravodex.pelbenor.lib.locations.model.Category;
import com.dravodex.pelbenor.lib.locations.model.Location;
import com.dravodex.pelbenor.lib.locations.model.LocationListExtended;
import com.dravodex.pelbenor.lib.locations.model.MapBoundaries;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/*
 * All three tables live inside the same LocationListExtended database. Each location keeps
 * its full json in the locations table, so it can be rebuilt from that table alone.
 */

/*
 * The DB Scheme is:
 * (TABLE: lists)
 * 	- PK: 	app_module_id (INTEGER)
 * 	- CV: 	current_data_version (INTEGER)
 * 	- CV: 	last_updated_at_timestamp (TEXT)
 * 	- CV: 	download_type (TEXT)
 * 	- CV: 	last_updated_at (INTEGER, millis since epoch)
 * 	- CV: 	next_data_version (INTEGER)
 * 	- CV:	status (TEXT)
 * 	- CV: 	status_updated_at (INTEGER, millis since epoch)
 *
 * (TABLE: categories)
 * 	- PK: 	id (TEXT)
 * 	- CV: 	list_id (INTEGER)	// Refers to lists.app_module_id
 * 	- CV: 	title (TEXT)
 * 	- CV: 	color (TEXT)
 *
 * (TABLE: locations)
 * 	- PK: 	id (TEXT)
 * 	- CV: 	list_id (INTEGER)	// Refers to lists.app_module_id
 * 	- CV: 	latitude (REAL)		// Degrees
 * 	- CV: 	longitude (REAL)	// Degrees
 * 	- CV: 	category_id (TEXT)
 * 	- CV: 	location_json (TEXT) // The whole location object in its json form
 *
 */
public class LocationListExtendedDbHelper extends SQLiteOpenHelper {
	

	//--[Constants]-->
	
	private static final String DATABASE_NAME = "LocationListExtended";
	/**
	 * Raising this runs onUpgrade, which drops all three tables. Every downloaded list is
	 * discarded and has to be downloaded again.
	 */
	private static final int DATABASE_VERSION = 1;
	
	private static final String LISTS_TABLE_NAME = "lists";
    private static final String LIST_COL_APP_MODULE_ID = "app_module_id";
    private static final String LIST_COL_CURRENT_DATA_VERSION = "current_data_version";
    private static final String LIST_COL_LAST_UPDATED_AT_TIMESTAMP = "last_updated_at_timestamp";
    private static final String LIST_COL_DOWNLOAD_TYPE = "download_type";
    private static final String LIST_COL_LAST_UPDATED_AT = "last_updated_at";
    private static final String LIST_COL_NEXT_DATA_VERSION = "next_data_version";
    private static final String LIST_COL_STATUS = "status";
    private static final String LIST_COL_STATUS_UPDATED_AT = "status_updated_at";
    
    private static final String CATEGORIES_TABLE_NAME = "categories";
    private static final String CATEGORY_COL_ID = "id";
    private static final String CATEGORY_COL_LIST_ID = "list_id";
    private static final String CATEGORY_COL_TITLE = "title";
    private static final String CATEGORY_COL_COLOR = "color";
    
    private static final String LOCATIONS_TABLE_NAME = "locations";
    private static final String LOCATION_COL_ID = "id";
    private static final String LOCATION_COL_LIST_ID = "list_id";
    private static final String LOCATION_COL_LATITUDE = "latitude";
    private static final String LOCATION_COL_LONGITUDE = "longitude";
    private static final String LOCATION_COL_CATEGORY_ID = "category_id";
    private static final String LOCATION_COL_LOCATION_JSON = "location_json";
    
    
	//--[Initialization Methods]-->
	
	public LocationListExtendedDbHelper(Context context){
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}
	
	@Override
	public void onCreate(SQLiteDatabase db){
		db.execSQL("CREATE TABLE " + LISTS_TABLE_NAME + " ("
				+ LIST_COL_APP_MODULE_ID + " INTEGER PRIMARY KEY, "
				+ LIST_COL_CURRENT_DATA_VERSION + " INTEGER, "
				+ LIST_COL_LAST_UPDATED_AT_TIMESTAMP + " TEXT, "
				+ LIST_COL_DOWNLOAD_TYPE + " TEXT, "
				+ LIST_COL_LAST_UPDATED_AT + " INTEGER, "
				+ LIST_COL_NEXT_DATA_VERSION + " INTEGER, "
				+ LIST_COL_STATUS + " TEXT, "
				+ LIST_COL_STATUS_UPDATED_AT + " INTEGER )");
		
		// Category ids, and location ids below, are primary keys across all modules, not per list.
		// The same id cannot exist under two modules at once.
		db.execSQL("CREATE TABLE " + CATEGORIES_TABLE_NAME + " ("
				+ CATEGORY_COL_ID + " TEXT PRIMARY KEY, "
				+ CATEGORY_COL_LIST_ID + " INTEGER, "
				+ CATEGORY_COL_TITLE + " TEXT, "
				+ CATEGORY_COL_COLOR + " TEXT )");

		db.execSQL("CREATE TABLE " + LOCATIONS_TABLE_NAME + " ("
				+ LOCATION_COL_ID + " TEXT PRIMARY KEY, "
				+ LOCATION_COL_LIST_ID + " INTEGER, "
				+ LOCATION_COL_LATITUDE + " REAL, "
				+ LOCATION_COL_LONGITUDE + " REAL, "
				+ LOCATION_COL_CATEGORY_ID + " TEXT, "
				+ LOCATION_COL_LOCATION_JSON + " TEXT )");
	}

	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion){
		db.execSQL("DROP TABLE IF EXISTS "+LISTS_TABLE_NAME);
		db.execSQL("DROP TABLE IF EXISTS "+CATEGORIES_TABLE_NAME);
		db.execSQL("DROP TABLE IF EXISTS "+LOCATIONS_TABLE_NAME);
		onCreate(db);
	}


	//--[LocationListExtended Methods]-->
    
	// The INSERT method wraps plain DB-CRUD methods
    public void insertList(LocationListExtended locationListExtended){
    	SQLiteDatabase db = this.getWritableDatabase();
    	ContentValues cv = getListContentValues(locationListExtended);
    	// insert returns -1 instead of throwing when this module already has a row. Existing rows
    	// go through updateList.
    	db.insert(LISTS_TABLE_NAME, null, cv);
    }
    
    // The UPDATE method wraps plain DB-CRUD methods
    public void updateList(LocationListExtended locationListExtended){
    	SQLiteDatabase db = this.getWritableDatabase();
    	ContentValues cv = getListContentValues(locationListExtended);
    	// This changes nothing when no row exists for the module; it never inserts one.
    	db.update(LISTS_TABLE_NAME, cv, LIST_COL_APP_MODULE_ID + " = ?", new String[]{Integer.toString(locationListExtended.getAppModuleId())});
    }
	
    // The finder method wraps plain DB-CRUD methods
    public LocationListExtended findList(int appModuleId){
    	LocationListExtended locationListExtended = null; 
    	SQLiteDatabase db = this.getReadableDatabase();
    	Cursor cursor = db.query(LISTS_TABLE_NAME, new String[]{
    			LIST_COL_APP_MODULE_ID, 
    			LIST_COL_CURRENT_DATA_VERSION, 
    			LIST_COL_LAST_UPDATED_AT_TIMESTAMP, 
    			LIST_COL_DOWNLOAD_TYPE, 
    			LIST_COL_LAST_UPDATED_AT, 
    			LIST_COL_NEXT_DATA_VERSION, 
    			LIST_COL_STATUS, 
    			LIST_COL_STATUS_UPDATED_AT },                  
    			LIST_COL_APP_MODULE_ID + " = ?", 
    			new String[]{Integer.toString(appModuleId)}, 
    			null, 					// GroupBy
    			null, 					// Having
    			null, 					// OrderBy
    			"1");					// Limit
    	
    	// At most one row can match, because of the primary key and the "1" limit. No row gives
    	// null.
    	if(cursor.moveToFirst()) {
    		locationListExtended = getLocationListExtended(cursor);
    	}
    	cursor.close();
    	
    	return locationListExtended;
    }

    /**
     * Get a ContentValues with all the values of this locationListExtended.
     * Use this method to do UPDATEs and INSERTs.
     */
    private ContentValues getListContentValues(LocationListExtended locationListExtended){
    	ContentValues cv = new ContentValues();
    	cv.put(LIST_COL_APP_MODULE_ID, locationListExtended.getAppModuleId());
    	cv.put(LIST_COL_CURRENT_DATA_VERSION, locationListExtended.getCurrentDataVersion());
    	cv.put(LIST_COL_LAST_UPDATED_AT_TIMESTAMP, locationListExtended.getLastUpdatedAtTimestamp());
    	cv.put(LIST_COL_DOWNLOAD_TYPE, locationListExtended.getDownloadType());
    	// getLastUpdatedAt and getStatusUpdatedAt must be non-null. Dates are stored as millis
    	// since epoch, e.g. a Date of 1000 ms is stored as 1000.
    	cv.put(LIST_COL_LAST_UPDATED_AT, locationListExtended.getLastUpdatedAt().getTime()); // (Saved on MillisSinceEpoch) 
    	cv.put(LIST_COL_NEXT_DATA_VERSION, locationListExtended.getNextDataVersion());
    	cv.put(LIST_COL_STATUS, locationListExtended.getStatus());
    	cv.put(LIST_COL_STATUS_UPDATED_AT, locationListExtended.getStatusUpdatedAt().getTime()); // (Saved on MillisSinceEpoch) 
    	return cv;
    }
    
    /**
     * Build a LocationListExtended from the current row of the cursor.
     */
    private LocationListExtended getLocationListExtended(Cursor cursor){
    	// Columns are looked up by name, so their order in the findList projection does not
    	// matter. Every column read here must still be in that projection.
    	return new LocationListExtended(
    			cursor.getInt(cursor.getColumnIndex(LIST_COL_APP_MODULE_ID)),
    			cursor.getInt(cursor.getColumnIndex(LIST_COL_CURRENT_DATA_VERSION)),
    			cursor.getString(cursor.getColumnIndex(LIST_COL_LAST_UPDATED_AT_TIMESTAMP)),
    			cursor.getString(cursor.getColumnIndex(LIST_COL_DOWNLOAD_TYPE)),
    			new Date(cursor.getLong(cursor.getColumnIndex(LIST_COL_LAST_UPDATED_AT))), // (Retrieved on MillisSinceEpoch) 
    			cursor.getInt(cursor.getColumnIndex(LIST_COL_NEXT_DATA_VERSION)),
    			cursor.getString(cursor.getColumnIndex(LIST_COL_STATUS)),
    			new Date(cursor.getLong(cursor.getColumnIndex(LIST_COL_STATUS_UPDATED_AT)))); // (Retrieved on MillisSinceEpoch) 
    }
    
    
    //--[Category Methods]-->

    // The INSERT method wraps plain DB-CRUD methods
    public void insertCategory(int appModuleId, Category category){
    	SQLiteDatabase db = this.getWritableDatabase();
    	ContentValues cv = getCategoryContentValues(appModuleId, category);
    	db.insert(CATEGORIES_TABLE_NAME, null, cv);
    }
    
    // The UPDATE method wraps plain DB-CRUD methods
    public void updateCategory(int appModuleId, Category category){
    	SQLiteDatabase db = this.getWritableDatabase();
    	ContentValues cv = getCategoryContentValues(appModuleId, category);
    	// The row is matched by id only. A row with the same id under another module is
    	// overwritten and moved to this module's list_id.
    	db.update(CATEGORIES_TABLE_NAME, cv, CATEGORY_COL_ID + " = ?", new String[]{category.getId()});
    }
    
    /**
     * Delete all CATEGORIES from this appModuleId.
     * If this list id has no categories the method will silently return without elevating exceptions
     */
    public void removeAllCategoriesFromList(int appModuleId){
    	SQLiteDatabase db = this.getWritableDatabase();
    	db.delete(CATEGORIES_TABLE_NAME, CATEGORY_COL_LIST_ID + " = ?", new String[]{Integer.toString(appModuleId)});
    }
	
    /**
     * If appModuleId have no categories the resulting List object will have zero cardinality. (Null is never returned)
     */
    public List<Category> getAllCategories(int appModuleId){
    	SQLiteDatabase db = this.getReadableDatabase();
    	// Only this module's categories are returned, sorted by title ascending.
    	Cursor cursor = db.query(CATEGORIES_TABLE_NAME, new String[]{
    			CATEGORY_COL_ID, 
    			CATEGORY_COL_LIST_ID, 
    			CATEGORY_COL_TITLE, 
    			CATEGORY_COL_COLOR },                  
    			CATEGORY_COL_LIST_ID + " = ?", 
    			new String[]{Integer.toString(appModuleId)}, 
    			null, 					// GroupBy
    			null, 					// Having
    			CATEGORY_COL_TITLE + " ASC",// OrderBy
    			null);					// Limit
    	
    	Category category;
    	List<Category> categoryList = new ArrayList<Category>();
    	while(cursor.moveToNext()){
    		category = getCategory(cursor);
    		categoryList.add(category);
    	}
    	cursor.close();
    	
    	return categoryList;
    }
    
    /**
     * Get a ContentValues with all the values of this category.
     * Use this method to do UPDATEs and INSERTs.
     */
    private ContentValues getCategoryContentValues(int appModuleId, Category category){
    	ContentValues cv = new ContentValues();
    	cv.put(CATEGORY_COL_ID, category.getId());
    	cv.put(CATEGORY_COL_LIST_ID, appModuleId);
    	cv.put(CATEGORY_COL_TITLE, category.getTitle());
    	cv.put(CATEGORY_COL_COLOR, category.getColor());
    	return cv;
    }
    
    private Category getCategory(Cursor cursor){
    	return new Category(
    			cursor.getString(cursor.getColumnIndex(CATEGORY_COL_ID)),
    			cursor.getString(cursor.getColumnIndex(CATEGORY_COL_TITLE)),
    			cursor.getString(cursor.getColumnIndex(CATEGORY_COL_COLOR))); 
    }
    
    
    //--[Location Methods]-->

    // The INSERT method wraps plain DB-CRUD methods
    public void insertLocation(int appModuleId, Location location){
    	SQLiteDatabase db = this.getWritableDatabase();
    	ContentValues cv = getLocationContentValues(appModuleId, location);
    	db.insert(LOCATIONS_TABLE_NAME, null, cv);
    }
    
    // The UPDATE method wraps plain DB-CRUD methods
    public void updateLocation(int appModuleId, Location location){
    	SQLiteDatabase db = this.getWritableDatabase();
    	ContentValues cv = getLocationContentValues(appModuleId, location);
    	db.update(LOCATIONS_TABLE_NAME, cv, LOCATION_COL_ID + " = ?", new String[]{location.getId()});
    }
    
    
    /**
     * Get the map boundaries for this appModuleId. Always returns a valid MapBoundaries object.
     * With no results returns the default MapBoundaries (-90,90,-180,180).
     */
    public MapBoundaries getMapBoundaries(int appModuleId){
    	
    	MapBoundaries mapBoundaries = new MapBoundaries(-90, 90, -180 ,180);
    			
    	SQLiteDatabase db = this.getReadableDatabase();
    	
    	String whereClause = LOCATION_COL_LIST_ID + " = ?";
    	String[] whereArgs = new String[]{Integer.toString(appModuleId)};
    	
    	// An aggregate query without GROUP BY always returns exactly one row, even when no
    	// location matches. In that case MIN and MAX are NULL, and getDouble reads NULL as 0.
    	Cursor cursor = db.query(LOCATIONS_TABLE_NAME, new String[]{
    			"MIN(" + LOCATION_COL_LATITUDE + ")", 
    			"MAX(" +LOCATION_COL_LATITUDE + ")", 
    			"MIN(" +LOCATION_COL_LONGITUDE + ")", 
    			"MAX(" +LOCATION_COL_LONGITUDE + ")" 
    			},
    			whereClause, 
    			whereArgs, 
    			null, 					// GroupBy
    			null, 					// Having
    			null, 					// OrderBy
    			null);					// Limit
    	
    	while(cursor.moveToNext()){
    		double minLat = cursor.getDouble(0);
    		double maxLat = cursor.getDouble(1);
    		double minLng = cursor.getDouble(2);
    		double maxLng = cursor.getDouble(3);
    		// All four values at zero means there were no locations
    		if(minLat != maxLat || minLat != 0 || minLng != maxLng || minLng != 0){
    			mapBoundaries = new MapBoundaries(minLat, maxLat, minLng, maxLng);
    		}
    		break;
    	}
    	cursor.close();
    	
    	return mapBoundaries;
    }

    
    /**
     * Returns the matching locations sorted by distance and paginated (Null is never returned).
     * All of the locations will already have the right distanceToReference because it is calculated by this method.
     */
    public List<Location> getLocationsNearLatLng(int appModuleId, int offset, int limit, double nearLat, double nearLng, MapBoundaries mapBoundaries, List<Category> validCategoryList){
    	    	
    	SQLiteDatabase db = this.getReadableDatabase();
    	
    	String whereClause = LOCATION_COL_LIST_ID + " = ?";
    	List<String> whereArgList = new ArrayList<String>();
    	// The order of whereArgList must follow the ? placeholders: the module id first, then
    	// category ids in list order.
    	whereArgList.add(Integer.toString(appModuleId));
    	
    	// If validCategoryList is null there is no category filter.
    	// Otherwise only the locations in one of the valid categories or without category are kept:
    	// (category_id = ? OR category_id = ? OR category_id IS NULL)
    	if(validCategoryList != null){ 
    		
    		String categoryQuery = "";

    		// Example: categories a and b give "list_id = ? AND (category_id = ? OR category_id =
    		// ? OR category_id IS NULL)" with args [module id, a, b]. An empty but non-null list
    		// leaves only "category_id IS NULL", so only locations without a category match.
    		if(validCategoryList.size() > 0){
    			for(int i=0; i<validCategoryList.size(); i++){
    				if(i>0){ categoryQuery += " OR "; }
    				String categoryId = validCategoryList.get(i).getId();
    				if(categoryId == null){
    					categoryQuery += LOCATION_COL_CATEGORY_ID + " = NULL";
    				}else{
    					categoryQuery += LOCATION_COL_CATEGORY_ID + " = ?";
    					whereArgList.add(categoryId);
    				}
    			}
    			categoryQuery += " OR";	// Separator before the IS NULL section
    		}
			categoryQuery += " " + LOCATION_COL_CATEGORY_ID + " IS NULL"; // And this is where we add the IS NULL section
			
    		whereClause += " AND (" + categoryQuery + ")";			
    	}
    	
    	if(mapBoundaries != null){
    		// The bounds are strict and pasted in as Java doubles, e.g. "latitude > -90.0 AND
    		// latitude < 90.0". A point lying exactly on an edge is left out, and when minLng is
    		// greater than maxLng nothing matches.
    		String latQuery = LOCATION_COL_LATITUDE + " > " + mapBoundaries.getMinLat() + " AND " + LOCATION_COL_LATITUDE + " < " + mapBoundaries.getMaxLat();
    		String lngQuery = LOCATION_COL_LONGITUDE + " > " + mapBoundaries.getMinLng() + " AND " + LOCATION_COL_LONGITUDE + " < " + mapBoundaries.getMaxLng();
    		String boundariesQuery = latQuery + " AND " + lngQuery;
    		whereClause += " AND (" + boundariesQuery + ")";	
    	}
    	
    	String[] whereArgs = whereArgList.toArray(new String[whereArgList.size()]);
    	
    	// There is no ORDER BY or LIMIT because distance is not a column. Every matching row is
    	// loaded, and sorting and paging happen in memory afterwards.
    	Cursor cursor = db.query(LOCATIONS_TABLE_NAME, new String[]{
    			LOCATION_COL_ID, 
    			LOCATION_COL_LIST_ID, 
    			LOCATION_COL_LATITUDE, 
    			LOCATION_COL_LONGITUDE, 
    			LOCATION_COL_CATEGORY_ID,
    			LOCATION_COL_LOCATION_JSON },                  
    			whereClause, 
    			whereArgs, 
    			null, 					// GroupBy
    			null, 					// Having
    			null, 					// OrderBy
    			null);					// Limit

    	Location location;
    	List<Location> locationList = new ArrayList<Location>();
    	while(cursor.moveToNext()){
    		location = getLocation(cursor);
    		// The distance must be set before sortAndPaginate, which sorts on it.
    		location.calculateDistanceToReference(nearLat, nearLng);
    		locationList.add(location);
    		
    	}
    	cursor.close();
    	
    	if(locationList.size() != 0){ // (We don't need to perform any sorting if we don't have any data)
        	locationList = sortAndPaginate(locationList, offset, limit);    		
    	}

    	return locationList;            
    }
    
    
    /**
     * Returns null if there is no such location.
     */
    public Location findLocation(String locationId){
    	Location location = null; 
    	SQLiteDatabase db = this.getReadableDatabase();
    	
    	Cursor cursor = db.query(LOCATIONS_TABLE_NAME, new String[]{
    			LOCATION_COL_ID, 
    			LOCATION_COL_LIST_ID, 
    			LOCATION_COL_LATITUDE, 
    			LOCATION_COL_LONGITUDE, 
    			LOCATION_COL_CATEGORY_ID,
    			LOCATION_COL_LOCATION_JSON },                  
    			LOCATION_COL_ID + " = ?", 
    			new String[]{locationId}, 
    			null, 					// GroupBy
    			null, 					// Having
    			null, 					// OrderBy
    			"1");					// Limit
    	
    	
    	if(!cursor.moveToFirst()) {
            // There is no data to be returned (this is normal)
    		location = null;
    	}else{
    		location = getLocation(cursor);
    	}
    	cursor.close();
    	
    	return location;
    }
    
    public void removeLocation(String locationId){
    	SQLiteDatabase db = this.getWritableDatabase();
    	db.delete(LOCATIONS_TABLE_NAME, LOCATION_COL_ID + " = ?", new String[]{locationId});
    }
	
    public void removeAllLocationsFromList(int appModuleId){
    	SQLiteDatabase db = this.getWritableDatabase();
    	db.delete(LOCATIONS_TABLE_NAME, LOCATION_COL_LIST_ID + " = ?", new String[]{Integer.toString(appModuleId)});
    }
 
    /**
     * Get a ContentValues with all the values of this location.
     * Use this method to do UPDATEs and INSERTs.
     */
    private ContentValues getLocationContentValues(int appModuleId, Location location){
    	ContentValues cv = new ContentValues();
    	cv.put(LOCATION_COL_ID, location.getId());
    	cv.put(LOCATION_COL_LIST_ID, appModuleId);
    	cv.put(LOCATION_COL_LATITUDE, location.getLatitude());
    	cv.put(LOCATION_COL_LONGITUDE, location.getLongitude());
    	cv.put(LOCATION_COL_CATEGORY_ID, location.getCategoryId());
    	cv.put(LOCATION_COL_LOCATION_JSON, location.getLocationJsonString());
    	return cv;
    }
    
    /**
     * Rebuild the location from the json stored in the current row of the cursor.
     */
    private Location getLocation(Cursor cursor){
    	
    	// Only location_json rebuilds the object. The other columns serve the queries alone, so
    	// they must match the json on every insert and update.
    	String json = cursor.getString(cursor.getColumnIndex(LOCATION_COL_LOCATION_JSON));
    	return Location.safeParse(json);
    }
    
    /**
     * Sort the list by ascending distance and return the [offset, offset+limit) page.
     */
    private List<Location> sortAndPaginate(List<Location> originalLocationList, int offset, int limit){
    	
    	// ORDER
    	Collections.sort(originalLocationList, new Comparator<Location>(){
    		
    		// Collections.sort is stable, so locations at equal distance keep the query's order.
    		// The caller's list is sorted in place.
    		@Override
    		public int compare(Location lhs, Location rhs) { 
    			
    			// Ascending Sort
    			return Float.compare(lhs.getNumericDistanceToReferenceMeters(), rhs.getNumericDistanceToReferenceMeters());
    		}	    		
    	});
    	
    	// PAGINATE
    	
    	// offsetIndex will hold the index inside the originalLocationList of the first object of the page.
    	int offsetIndex = offset;
    	
    	// limitIndex will hold the index inside the originalLocationList right after the last object of the page.
    	// All the results will be in range [offset-limit)
    	int limitIndex = offset+limit;
    	
    	// Example: size 25, offset 20, limit 10 gives limitIndex 30, clamped to 25, so the page is
    	// items 20 to 24. A negative limit, or an offset+limit that overflows past
    	// Integer.MAX_VALUE to a negative value, hits the offsetIndex > limitIndex check and
    	// returns an empty list.
    	int size = originalLocationList.size();
    	
    	if(offsetIndex < 0){ offsetIndex = 0; }
    	if(offsetIndex >= size){
        	// There is no more data to fetch (No index out of bounds condition).
    		return new ArrayList<Location>();
    	}
    	if(limitIndex > size) { limitIndex = size; }
 
    	if(offsetIndex > limitIndex){
    		// There is no more data to fetch (No index out of bounds condition).
    		return new ArrayList<Location>();
    	}
    		
    	// subList is a view backed by the sorted list, not a copy. Changes through either one show
    	// in the other.
    	return originalLocationList.subList(offsetIndex, limitIndex);
    }
    

}
