package com.dravodex.pelbenor.lib.locations.storagemanager;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import com.dravodex.pelbenor.lib.core.helper.CustomAsyncTask;
import com.dravodex.pelbenor.lib.core.network.BaseService;
import com.dravodex.pelbenor.lib.locations.model.Category;
import com.dravodex.pelbenor.lib.locations.model.Location;
import com.dravodex.pelbenor.lib.locations.model.LocationListExtended;
import com.dravodex.pelbenor.lib.locations.model.MapBoundaries;
import com.dravodex.pelbenor.lib.locations.network.LocationsDataVersionService;
import com.dravodex.pelbenor.lib.locations.network.LocationsDownloadService;
import com.dravodex.pelbenor.lib.locations.storagemanager.storage.LocationListExtendedStorage;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/*
 * It is ok to only keep one instance of this class.
 * It doesn't hold any real state but the listeners.
 */
public class LocationsStorageManager {

	/**
	 * Created when the class loads, so getInstance normally hands out this one object. The
	 * listeners list lives here, so all callers must share it.
	 */
	private static LocationsStorageManager _instance = new LocationsStorageManager(); 

	private ArrayList<LocationsStorageManagerListener> listeners = new ArrayList<LocationsStorageManagerListener>();


    //--[Initialization Methods]-->
	
	
    public static LocationsStorageManager getInstance(){
    	// The field is never set to null in this class; this branch only keeps the method from
    	// returning null.
    	if(LocationsStorageManager._instance == null) {
    		// We create a new instance just to do not return null.
    		LocationsStorageManager._instance = new LocationsStorageManager();
    	}
    	return LocationsStorageManager._instance;
    }
    
	
	private LocationsStorageManager(){
	}
	

	//--[Public API]-->
	

	/**
	 * Check if the DB has any data downloaded for this appModuleId.
	 */
	public boolean hasDataDownloaded(int appModuleId){
		LocationListExtended locationListExtended = LocationListExtendedStorage.getListExtended(appModuleId);		
		if(locationListExtended == null) { return false; }
		
		// A row whose current data version is 0 counts as not downloaded, the same as having no
		// row at all.
		if(locationListExtended.getCurrentDataVersion() == 0) { return false; }
		
		return true;
	}
	
	public int asyncGetLocationsNearLatLng(int appModuleId, int offset, int limit, double nearLat, double nearLng, MapBoundaries mapBoundaries, List<Category> validCategoryList){		
		GetLocationsNearLatLngTaskInput getLocationsNearLatLngTaskInput = new GetLocationsNearLatLngTaskInput();
    	getLocationsNearLatLngTaskInput.appModuleId = appModuleId;
    	getLocationsNearLatLngTaskInput.offset = offset;
    	getLocationsNearLatLngTaskInput.limit = limit;
    	getLocationsNearLatLngTaskInput.nearLat = nearLat;
    	getLocationsNearLatLngTaskInput.nearLng = nearLng;
    	getLocationsNearLatLngTaskInput.mapBoundaries = mapBoundaries;
    	getLocationsNearLatLngTaskInput.validCategoryList = validCategoryList;
		// Results never come back through this call; they reach the listeners through onOk or
		// onError. The int from executeAsync is returned to the caller unchanged.
		return new GetLocationsNearLatLngTask().executeAsync(getLocationsNearLatLngTaskInput);	
	}
	
	/**
	 * Get this locations dataset boundaries. If the boundaries are invalid or the
	 * data hasn't been downloaded yet, a default set of boundaries (all the globe) will be
	 * returned.
	 */
	public MapBoundaries getMapBoundaries(int appModuleId){
    	return LocationListExtendedStorage.getMapBoundaries(appModuleId);
	}
	
	/**
	 * Get a list with all the categories of this appModuleId content. 
	 * If the current dataset has no categories this method will return null.
	 */
	public List<Category> getAllCategories(int appModuleId){
		List<Category> categoryList = LocationListExtendedStorage.getAllCategories(appModuleId);		
		if(categoryList == null) { return null; }
		// An empty list is turned into null, so callers only need to check for null.
		if(categoryList.size() == 0) { return null; }
		
		return categoryList;
	}
	
	/*
	 * Returns true if the module's data is being downloaded.
	 * This is just a pass-through method to avoid making the SQLite Storage manager
	 * public.
	 */
	public boolean isDataDownloading(int appModuleId){		
    	LocationListExtended locationListExtended = LocationListExtendedStorage.getListExtended(appModuleId);
    	if(locationListExtended == null) { return false; }
    	return locationListExtended.isDataDownloading();
	}
	
	/*
	 * Start the services to download the module's data.
	 */
	public void startDownloadData(int appModuleId, String versionServiceUrl, String dataServiceUrl){
		
    	LocationListExtended locationListExtended = LocationListExtendedStorage.getListExtended(appModuleId);

    	// Order of decisions: with no row, or an idle row at version 0, the download starts at
    	// once. An idle row that has data asks the version service first. A row that is not idle
    	// is left alone, so this call does not start a second service for the module.
    	if(locationListExtended == null) {
    		// We have to start the download service immediately
    		startDownloadDataService(appModuleId, dataServiceUrl);
    	}else{ 
    		
    		if(locationListExtended.isIdle()){
        		if(locationListExtended.getCurrentDataVersion() == 0){
        			// There is no data for this list yet. We have to start the DownloadDataService immediately.
            		startDownloadDataService(appModuleId, dataServiceUrl);
        		}else{
        			// The list is idle. We can start the module DataVersion service to check if there is a new version.
        			startModuleDataVersionService(appModuleId, versionServiceUrl, dataServiceUrl);
        		}
    		}
    		// Otherwise a service is already running. Do nothing.

    	}
	}
	
	/*
	 * Start the appModuleId's DataVersion service (for the provided appModuleId). 
	 */
	private void startModuleDataVersionService(final int appModuleId, final String locationsDataVersionServiceUrl, final String locationsDownloadServiceUrl){
		
		// new Handler() binds to the calling thread's Looper. This must be called from a thread
		// with a Looper, and onReceiveResult runs on that thread. The same applies to the download
		// service below.
		LocationsDataVersionService.start(appModuleId, locationsDataVersionServiceUrl, new ResultReceiver(new Handler()) {

			@Override
			protected void onReceiveResult(int resultCode, Bundle resultData) {
				
				// Only BaseService.STATUS_OK counts as success. Any other code ends here without telling
				// the listeners.
				if(resultCode == BaseService.STATUS_OK) {
					
					// We have finished this task. Let's check if we have to start a download service
			    	LocationListExtended locationListExtended = LocationListExtendedStorage.getListExtended(appModuleId);
			    	// The row is read again here, so mustUpdate and isIdle reflect its state after
			    	// the version service ran, not the state seen in startDownloadData.
			    	if(locationListExtended != null){
				    	if(locationListExtended.mustUpdate()){
				    		if(locationListExtended.isIdle()){
					    		// We have to start a new download.
					    		startDownloadDataService(appModuleId, locationsDownloadServiceUrl);
				    		}
				    	}
			    	}
					
				}

			}
		});

		
	}
	
	/*
	 * Start the download data service for this appModuleId.
	 */
	private void startDownloadDataService(final int appModuleId, final String locationsDownloadServiceUrl){
		// Started is reported before the service is launched. Each download therefore gives
		// listeners Started, followed later by either Finished or Error.
		reportListenersUpdateDataStarted(appModuleId);
		LocationsDownloadService.start(appModuleId, locationsDownloadServiceUrl, new ResultReceiver(new Handler()) {

			@Override
			protected void onReceiveResult(int resultCode, Bundle resultData) {		
				
				if(resultCode != BaseService.STATUS_OK) {
					reportListenersUpdateDataError(appModuleId);
					return;
				}

				// We have finished this task
				
				reportListenersUpdateDataFinished(appModuleId);

			}
		});
	}
	
	//--[Listeners Methods]-->
	
	public void registerListener(LocationsStorageManagerListener listener){
		// Duplicates are not filtered. A listener added twice is called twice and has to be
		// removed twice.
		listeners.add(listener);
	}

	public void unregisterListener(LocationsStorageManagerListener listener){
		listeners.remove(listener);
	}
	
	//--[listeners Reporting Methods]-->
	
	private void reportListenersUpdateDataStarted(int appModuleId){
		// This iterates a copy of the list, so a listener may register or unregister from inside
		// a callback without a ConcurrentModificationException.
		Iterator<LocationsStorageManagerListener> i = new ArrayList<LocationsStorageManagerListener>(listeners).iterator();
		while(i.hasNext()) {
			LocationsStorageManagerListener listener = i.next();
			listener.onUpdateDataStarted(appModuleId);
		}
	}
	
	private void reportListenersUpdateDataFinished(int appModuleId){
		Iterator<LocationsStorageManagerListener> i = new ArrayList<LocationsStorageManagerListener>(listeners).iterator();
		while(i.hasNext()) {
			LocationsStorageManagerListener listener = i.next();
			listener.onUpdateDataFinished(appModuleId);
		}
	}
	
	private void reportListenersUpdateDataError(int appModuleId){
		Iterator<LocationsStorageManagerListener> i = new ArrayList<LocationsStorageManagerListener>(listeners).iterator();
		while(i.hasNext()) {
			LocationsStorageManagerListener listener = i.next();
			listener.onUpdateDataError(appModuleId);
		}
	}
	
	private void reportListenersGetLocationsNearLatLngTaskOk(int token, int appModuleId, List<Location> locationList, boolean thereAreMore){
		Iterator<LocationsStorageManagerListener> i = new ArrayList<LocationsStorageManagerListener>(listeners).iterator();
		while(i.hasNext()) {
			LocationsStorageManagerListener listener = i.next();
			listener.onGetLocationsNearLatLngTaskOk(token, appModuleId, locationList, thereAreMore);
		}
	}
	
	private void reportListenersGetLocationsNearLatLngTaskError(int token, int appModuleId){
		Iterator<LocationsStorageManagerListener> i = new ArrayList<LocationsStorageManagerListener>(listeners).iterator();
		while(i.hasNext()) {
			LocationsStorageManagerListener listener = i.next();
			listener.onGetLocationsNearLatLngTaskError(token, appModuleId);
		}
	}
	
	
	//--[Inner Classes]-->
	
	/*
	 * The storage classes are called from CustomAsyncTask subclasses (started with
	 * executeAsync) so the DB work runs off the calling thread.
	 */
	
	private class GetLocationsNearLatLngTaskInput {
		int appModuleId;
		int offset;
		int limit;
		double nearLat;
		double nearLng;
		MapBoundaries mapBoundaries;
		List<Category> validCategoryList;
	}
	
	private class GetLocationsNearLatLngTaskOutput {
		List<Location> locationList;
		boolean thereAreMore;
	}
	
	private class GetLocationsNearLatLngTask extends CustomAsyncTask<GetLocationsNearLatLngTaskInput, GetLocationsNearLatLngTaskOutput> {
		
		@Override
		protected GetLocationsNearLatLngTaskOutput executeInBackground(GetLocationsNearLatLngTaskInput input) throws Throwable {			

			// These defaults mean listeners get an empty list and thereAreMore false when the
			// module has no row or the storage returns null.
			GetLocationsNearLatLngTaskOutput getLocationsNearLatLngTaskOutput = new GetLocationsNearLatLngTaskOutput();
			getLocationsNearLatLngTaskOutput.locationList = new ArrayList<Location>();
			getLocationsNearLatLngTaskOutput.thereAreMore = false;
			
			LocationListExtended locationListExtended = LocationListExtendedStorage.getListExtended(input.appModuleId);
			
			if(locationListExtended != null) {
				LocationListExtendedStorage.GetLocationsNearLatLngResult locationsNearLatLngResult = LocationListExtendedStorage.getLocationsNearLatLng(
	    			input.appModuleId, 
	    			input.offset, 
	    			input.limit, 
	    			input.nearLat, 
	    			input.nearLng, 
	    			input.mapBoundaries, 
	    			input.validCategoryList);
				
				if(locationsNearLatLngResult != null){
					getLocationsNearLatLngTaskOutput.locationList = locationsNearLatLngResult.locationList;
					getLocationsNearLatLngTaskOutput.thereAreMore = locationsNearLatLngResult.thereAreMore;
				}
			}
			
			return getLocationsNearLatLngTaskOutput;
		}
		
		@Override
		protected void onOk(int token, GetLocationsNearLatLngTaskInput input, GetLocationsNearLatLngTaskOutput output){
			reportListenersGetLocationsNearLatLngTaskOk(token, input.appModuleId, output.locationList, output.thereAreMore);
		}
		
		@Override
		protected void onError(int token, GetLocationsNearLatLngTaskInput input, Throwable e){
			// Any Throwable from executeInBackground ends up here. Listeners get only the token
			// and the module id.
			reportListenersGetLocationsNearLatLngTaskError(token, input.appModuleId);
		}	
		
	}
	
	
	
	//--[Interfaces]-->
	
	public interface LocationsStorageManagerListener {
		
		// Notice that the onXXXStarted, onXXXFinished or onXXXError callback methods do not return any object.
		// If the listener needs access to the data, it must fetch it by itself.
		void onUpdateDataStarted(int appModuleId);
		void onUpdateDataFinished(int appModuleId);
		void onUpdateDataError(int appModuleId);
		
		/**
		 * If thereAreMore is true then there is a next page that can also be fetched.
		 */
		void onGetLocationsNearLatLngTaskOk(int token, int appModuleId, List<Location> locationList, boolean thereAreMore);
		void onGetLocationsNearLatLngTaskError(int token, int appModuleId);
		
	}


}
