/*
 * Drives paged, asynchronous loading of stored locations around a reference point through a small
 * state machine. Public requests and the storage manager's replies become events for
 * executeStateMachine, which picks an action from the current status and the event, and drops
 * events that status does not handle. Each request to the shared LocationsStorageManager stores
 * the token it returns, so only the reply to the latest request moves the machine on. The status
 * that issued the request decides whether the reply reaches the listener as the first page or as a
 * further page. The cached valid category list is sent as a filter with every request.
 */
package com.dravodex.pelbenor.lib.locations.helper;

import android.location.Location;
import android.util.Log;

import com.dravodex.pelbenor.lib.locations.model.Category;
import com.dravodex.pelbenor.lib.locations.model.MapBoundaries;
import com.dravodex.pelbenor.lib.locations.storagemanager.LocationsStorageManager;

import java.util.ArrayList;
import java.util.List;

public class LocationsStateMachine implements LocationsStorageManager.LocationsStorageManagerListener{
	/**
	 * Each storage request asks for at most this many locations, starting at the offset given by
	 * the caller (0 for a first page).
	 */
	public static final int LOCATIONS_PAGE_SIZE = 60;
	
	
	public interface LocationsStateMachineListener{
		public void onFirstLocationsGot(List<com.dravodex.pelbenor.lib.locations.model.Location> firstLocationList, boolean thereAreMoreLocationsAvailable);
		public void onMoreLocationsGot(List<com.dravodex.pelbenor.lib.locations.model.Location> receivedLocationList, boolean thereAreMoreLocationsAvailable);
		public void onValidCategoryListUpdated(List<Category> validCategoryList);
	}
	
	/**
	 * Statuses: NO_REFERENCE_LOCATION is the start state, the two UPDATING statuses mean a request
	 * is in flight, and IDLE means the last reply has been reported.
	 */
	public static final int STATUS_NO_REFERENCE_LOCATION = 0;
	public static final int STATUS_UPDATING_LOCATIONS_NEW_REFERENCE = 1;
	public static final int STATUS_UPDATING_LOCATIONS_NEW_PAGE = 2;
	public static final int STATUS_IDLE = 3;
	
	/**
	 * EVENT_LOCATIONS_GOT is raised only from the storage-manager callbacks below; the others come
	 * from the public methods.
	 */
	public static final int EVENT_SET_REFERENCE_LOCATION = 1;
	public static final int EVENT_MORE_LOCATIONS_REQUESTED = 2;
	public static final int EVENT_LOCATIONS_GOT = 3;
	public static final int EVENT_SET_NEW_VALID_CATEGORY_LIST = 4;
	
	private LocationsStorageManager locationsStorageManager = null;
	private LocationsStateMachineListener listener = null;
	private int appModuleId;
	
	//list for caching
	private List<Category> validCategoryList = null;
	
	// state machine vars
	private int status = LocationsStateMachine.STATUS_NO_REFERENCE_LOCATION;
	private Location currentReferenceLocation = null;
	/**
	 * Token of the request in flight; overwritten by every new request, so a reply to a superseded
	 * request fails the token check and is dropped.
	 */
	private int locationsStorageManagerAsyncToken = 0;

	/**
	 * Used only to fill in each location's readable distance; it is separate from the reference
	 * location that centres the query.
	 */
	private Location currentUserLocation = null;
	
	/**
	 * Registers with the storage manager singleton, so replies for every request it serves arrive
	 * here and must be filtered by token and module id.
	 */
	public LocationsStateMachine(int appModuleId, LocationsStateMachineListener listener) {
		if(listener == null) throw new RuntimeException("listener cannot be null");
		
		this.appModuleId = appModuleId;
		this.locationsStorageManager = LocationsStorageManager.getInstance();
		this.locationsStorageManager.registerListener(this);
		
		this.listener = listener;
		this.status = LocationsStateMachine.STATUS_NO_REFERENCE_LOCATION;
	}
	
	/**
	 * Returns to the start state without clearing the reference location or the token, so a reply
	 * still pending is then ignored because NO_REFERENCE_LOCATION does not handle
	 * EVENT_LOCATIONS_GOT.
	 */
	public void resetStatus(){
		this.status = LocationsStateMachine.STATUS_NO_REFERENCE_LOCATION;
	}
	
	public void setReferenceLocation(Location newReferenceLocation){
		executeStateMachine(LocationsStateMachine.EVENT_SET_REFERENCE_LOCATION, new Object[]{newReferenceLocation});
	}
		
	/**
	 * Acted on only in IDLE; while any request is in flight the request is dropped and the caller
	 * must ask again later.
	 */
	public void moreLocationsRequested(int listenerOffset, MapBoundaries mapBoundaries){
		executeStateMachine(LocationsStateMachine.EVENT_MORE_LOCATIONS_REQUESTED, new Object[]{listenerOffset, mapBoundaries});
	}
	
	public void setValidCategoryList(List<Category> validCategoryList){
		executeStateMachine(LocationsStateMachine.EVENT_SET_NEW_VALID_CATEGORY_LIST, new Object[]{validCategoryList});
	}
	
	public List<Category> getValidCategoryList(){
		return this.validCategoryList;
	}
	
	/**
	 * Only when the previous user location was null is the current reference re-sent, fetching a
	 * fresh first page whose distances can now be filled in. With no reference yet,
	 * updateReferenceLocation ignores the null and nothing is requested.
	 */
	public void setUserLocation(Location newUserLocation) {
		boolean wasUserLocationNull = (this.currentUserLocation == null);
		this.currentUserLocation = newUserLocation;
		if (wasUserLocationNull) setReferenceLocation(this.currentReferenceLocation);
	}
	
	public Location getUserLocation() {
		return this.currentUserLocation;
	}
	
	/**
	 * Typical trace: NO_REFERENCE plus SET_REFERENCE goes to UPDATING_NEW_REFERENCE and requests
	 * offset 0; the reply moves to IDLE and calls onFirstLocationsGot. Then
	 * moreLocationsRequested(60, bounds) goes to UPDATING_NEW_PAGE, and its reply returns to IDLE
	 * through onMoreLocationsGot.
	 */
	private void executeStateMachine (int eventType, Object[] params){
		if(this.status == LocationsStateMachine.STATUS_NO_REFERENCE_LOCATION){
			if(eventType == LocationsStateMachine.EVENT_SET_REFERENCE_LOCATION){
				Location newReferenceLocation = (Location) params[0];
				
				this.status = LocationsStateMachine.STATUS_UPDATING_LOCATIONS_NEW_REFERENCE;
				updateReferenceLocation(newReferenceLocation);
			} else if(eventType == LocationsStateMachine.EVENT_SET_NEW_VALID_CATEGORY_LIST){
				List<Category> newValidCategoryList = (List<Category>)params[0];
				
				this.status = LocationsStateMachine.STATUS_NO_REFERENCE_LOCATION;
				updateValidCategoryList(newValidCategoryList);
			}
		} else if(this.status == LocationsStateMachine.STATUS_UPDATING_LOCATIONS_NEW_REFERENCE){
			// A new reference during a first-page load sends a new request; the token swap makes
			// the older reply be ignored.
			if(eventType == LocationsStateMachine.EVENT_SET_REFERENCE_LOCATION){
				Location newReferenceLocation = (Location) params[0];
				
				this.status = LocationsStateMachine.STATUS_UPDATING_LOCATIONS_NEW_REFERENCE;
				updateReferenceLocation(newReferenceLocation);
				
			} else if(eventType == LocationsStateMachine.EVENT_LOCATIONS_GOT){
				List<com.dravodex.pelbenor.lib.locations.model.Location> receivedLocations = (List<com.dravodex.pelbenor.lib.locations.model.Location>) params[0];
				boolean thereAreMore = (Boolean) params[1];
				
				this.status = LocationsStateMachine.STATUS_IDLE;
				reportOnFirstLocationsGot(receivedLocations, thereAreMore);
			} else if(eventType == LocationsStateMachine.EVENT_SET_NEW_VALID_CATEGORY_LIST){
				// A new category filter restarts the first-page query around the current reference
				// so the results match the new filter.
				List<Category> newValidCategoryList = (List<Category>)params[0];
				
				this.status = LocationsStateMachine.STATUS_UPDATING_LOCATIONS_NEW_REFERENCE;
				updateValidCategoryList(newValidCategoryList);
				updateReferenceLocation(currentReferenceLocation);
			}
		} else if(this.status == LocationsStateMachine.STATUS_IDLE){
			if(eventType == LocationsStateMachine.EVENT_SET_REFERENCE_LOCATION){
				Location newReferenceLocation = (Location) params[0];
				
				this.status = LocationsStateMachine.STATUS_UPDATING_LOCATIONS_NEW_REFERENCE;
				updateReferenceLocation(newReferenceLocation);
				
			} else if(eventType == LocationsStateMachine.EVENT_MORE_LOCATIONS_REQUESTED){
				Integer offset = (Integer) params[0];
				MapBoundaries mapBoundaries = (MapBoundaries) params[1];
				
				this.status = LocationsStateMachine.STATUS_UPDATING_LOCATIONS_NEW_PAGE;
				requestMoreLocations(offset, mapBoundaries);
			} else if(eventType == LocationsStateMachine.EVENT_SET_NEW_VALID_CATEGORY_LIST){
				List<Category> newValidCategoryList = (List<Category>)params[0];
				
				this.status = LocationsStateMachine.STATUS_UPDATING_LOCATIONS_NEW_REFERENCE;
				updateValidCategoryList(newValidCategoryList);
				updateReferenceLocation(currentReferenceLocation);
			}
		} else if(this.status == LocationsStateMachine.STATUS_UPDATING_LOCATIONS_NEW_PAGE){
			// A reference change during a page load turns it into a first-page load, and the page
			// reply is then dropped by the token check.
			if(eventType == LocationsStateMachine.EVENT_SET_REFERENCE_LOCATION){
				Location newReferenceLocation = (Location) params[0];
				
				this.status = LocationsStateMachine.STATUS_UPDATING_LOCATIONS_NEW_REFERENCE;
				updateReferenceLocation(newReferenceLocation);
				
			} else if(eventType == LocationsStateMachine.EVENT_LOCATIONS_GOT){
				List<com.dravodex.pelbenor.lib.locations.model.Location> receivedLocationList = (List<com.dravodex.pelbenor.lib.locations.model.Location>) params[0];
				boolean thereAreMoreLocationsAvailable = (Boolean) params[1];
				
				this.status = LocationsStateMachine.STATUS_IDLE;
				reportOnMoreLocationsGot(receivedLocationList, thereAreMoreLocationsAvailable);
			} else if(eventType == LocationsStateMachine.EVENT_SET_NEW_VALID_CATEGORY_LIST){
				List<Category> newValidCategoryList = (List<Category>)params[0];
				
				this.status = LocationsStateMachine.STATUS_UPDATING_LOCATIONS_NEW_REFERENCE;
				updateValidCategoryList(newValidCategoryList);
				updateReferenceLocation(currentReferenceLocation);
			}
		}
	}
	
	/**
	 * A null reference keeps the previous one and sends no request.
	 */
	private void updateReferenceLocation(Location newReferenceLocation){
		if (newReferenceLocation != null) {
			this.currentReferenceLocation = newReferenceLocation;
			startUpdatingLocations(0, null);
		}
	}
	
	/**
	 * Needs currentReferenceLocation to be non-null. First pages pass null map boundaries, and
	 * only page requests pass the caller's boundaries.
	 */
	private void startUpdatingLocations(int listenerOffset, MapBoundaries mapBoundaries){
		this.locationsStorageManagerAsyncToken = this.locationsStorageManager.asyncGetLocationsNearLatLng(this.appModuleId, listenerOffset, LocationsStateMachine.LOCATIONS_PAGE_SIZE, this.currentReferenceLocation.getLatitude(), this.currentReferenceLocation.getLongitude(), mapBoundaries, this.validCategoryList);
	}
	
	/**
	 * The listener is told before the field changes, so getValidCategoryList called inside that
	 * callback still returns the old list.
	 */
	private void updateValidCategoryList(List<Category> newValidCategoryList){
		reportValidCategoryListUpdated(newValidCategoryList);
		
		this.validCategoryList = newValidCategoryList;
	}
	
	private void requestMoreLocations(int listenerOffset, MapBoundaries mapBoundaries){
		startUpdatingLocations(listenerOffset, mapBoundaries);
	}
	
	
	
	private void reportOnFirstLocationsGot(List<com.dravodex.pelbenor.lib.locations.model.Location> firstLocationList, boolean thereAreMoreLocationsAvailable){
		listener.onFirstLocationsGot(firstLocationList, thereAreMoreLocationsAvailable);
	}
	
	private void reportOnMoreLocationsGot(List<com.dravodex.pelbenor.lib.locations.model.Location> receivedLocationList, boolean thereAreMoreLocationsAvailable){
		listener.onMoreLocationsGot(receivedLocationList, thereAreMoreLocationsAvailable);
	}
	
	private void reportValidCategoryListUpdated(List<Category> newValidCategoryList){
		listener.onValidCategoryListUpdated(newValidCategoryList);
	}
	
	/**
	 * Writes each location's readable distance in place. With no user location the locations keep
	 * their default distance text.
	 */
	private void populateDistances(List<com.dravodex.pelbenor.lib.locations.model.Location> locationList) {
		if (locationList == null || locationList.size() == 0) return;
		if (this.currentUserLocation == null) return;
		for (int i=0; i<locationList.size(); i++) {
			com.dravodex.pelbenor.lib.locations.model.Location location = locationList.get(i);
			location.calculateDistanceToUser(this.currentUserLocation);
		}
	}
	
	//LocationsStorageManagerListener methods
	@Override
	public void onGetLocationsNearLatLngTaskOk(int token, int appModuleId, List<com.dravodex.pelbenor.lib.locations.model.Location> locationList, boolean thereAreMoreLocationsAvailable) {
		// Both the token and the module id must match, because the singleton storage manager
		// reports replies for every registered listener.
		if(token == this.locationsStorageManagerAsyncToken && appModuleId == this.appModuleId){
			populateDistances(locationList);
			executeStateMachine(LocationsStateMachine.EVENT_LOCATIONS_GOT, new Object[]{locationList, thereAreMoreLocationsAvailable});
		}
	}
	
	@Override
	public void onGetLocationsNearLatLngTaskError(int token, int appModuleId) {
		// A failure is turned into an empty reply with no more pages, so the machine still returns
		// to IDLE and the listener still gets a callback.
		if(token == this.locationsStorageManagerAsyncToken && appModuleId == this.appModuleId){
			Log.e("PelbeNor", "Error retrieving locations from local storage");
			executeStateMachine(LocationsStateMachine.EVENT_LOCATIONS_GOT, new Object[]{new ArrayList<com.dravodex.pelbenor.lib.locations.model.Location>(), false});
		}
	}
	
	/**
	 * Data-update notifications from the storage manager do not affect this machine.
	 */
	@Override
	public void onUpdateDataStarted(int appModuleId) {}

	@Override
	public void onUpdateDataFinished(int appModuleId) {}

	@Override
	public void onUpdateDataError(int appModuleId) {}
}
