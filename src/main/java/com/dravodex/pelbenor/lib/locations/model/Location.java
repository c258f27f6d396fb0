/*
 * Wraps one location's JSON object and reads its fields from it on demand, alongside a computed
 * distance, an incremental-update tag and an optional Category. The constructor is private, so
 * instances come from parse, safeParse or singleLocationConstructor. For Java serialization the
 * JSON object is transient and travels as its string form, which readObject turns back into an
 * object.
 */
package com.dravodex.pelbenor.lib.locations.model;

import android.graphics.Bitmap;
import android.util.Log;

import com.dravodex.pelbenor.lib.core.helper.LocationUtil;
import com.dravodex.pelbenor.lib.core.model.BaseModel;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Location extends BaseModel implements Serializable{
	private static final long serialVersionUID = -5042019954431546441L;

	public static final String INCREMENTAL_TYPE_ADD = "ADD";
	public static final String INCREMENTAL_TYPE_MODIFY = "MODIFY";
	public static final String INCREMENTAL_TYPE_REMOVE = "REMOVE";
	
	private transient JSONObject locationJson;
	private String locationJsonString;
	
	/**
	 * Stays at its initial value until calculateDistanceToUser runs with a non-null user location.
	 */
	private String readableDistanceToUser = "";
	private float numericDistanceToReferenceMeters;
	
	/**
	 * Incremental-update tag, compared against the INCREMENTAL_TYPE constants; only REMOVE is
	 * tested here.
	 */
	private String auxIncrementalType;
	
	private Category category = null;
	
	private Location() {}
	
	/**
	 * Requires locationJson to be set, because its text is the only form of the JSON that gets
	 * serialized.
	 */
	private void writeObject( ObjectOutputStream out) throws IOException {
		this.locationJsonString = this.locationJson.toString();
		out.defaultWriteObject();
	}
	 
	/**
	 * If the stored text no longer parses, the error is logged and locationJson stays null.
	 */
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
	   in.defaultReadObject();
	   try {
		this.locationJson = new JSONObject(this.locationJsonString);
	} catch (JSONException e) {
		Log.e("PelbeNor", "Error deserializing Location", e);
	}
	}
	
	
	/**
	 * Only checks that the five required fields exist and have the right types. It then keeps the
	 * given object itself, so later changes to that object show through the getters.
	 */
	public static Location parse(JSONObject object)
			throws ModelException {
		
		try {
			object.getString("id");
			object.getString("title");
			object.getString("address");
			object.getDouble("latitude");
			object.getDouble("longitude");
		} catch (JSONException e) {
			throw new ModelException(e);
		}
		
		
		Location result = new Location();
		result.locationJson = object;
		return result;
	}
	
	/**
	 * Parses without checking for any required field and throws a RuntimeException when the text
	 * is not valid JSON.
	 */
	public static Location safeParse(String jsonString) {
		Location result = new Location();
		try {
			result.locationJson = new JSONObject(jsonString);
		} catch (JSONException e) {
			throw new RuntimeException("Location json string should be correct!");
		}
		return result;
	}
	
	public static Location singleLocationConstructor(String title, String address, String description,
			double latitude, double longitude) {
		if (title == null) throw new RuntimeException("title must be module title");
		if (address == null) throw new RuntimeException("address must be location address");
		if (description == null) description = "";
		
		// Keys are left unquoted, which Android's lenient JSONObject parser accepts. Latitude and
		// longitude are written as quoted strings, and getDouble converts them back to numbers.
		// The id is set to an empty string.
		String singleLocationAsJsonString =
			"id: " + JSONObject.quote("") + "," +
			"title: " + JSONObject.quote(title) + "," +
			"address: " + JSONObject.quote(address) + "," +
			"description: " + JSONObject.quote(description) + "," +
			"latitude: \"" + latitude + "\", " +
			"longitude: \"" + longitude + "\"";
		
		singleLocationAsJsonString = "{" + singleLocationAsJsonString + "}";
		return Location.safeParse(singleLocationAsJsonString);
	}
	
	public String getId(){
		try {
			return this.locationJson.getString("id");
		} catch (JSONException e) {
			throw new RuntimeException("id is required in JSON location");
		}
	}
	
	public String getTitle(){
		try {
			return this.locationJson.getString("title");
		} catch (JSONException e) {
			throw new RuntimeException("title is required in JSON location");
		}
	}
	
	/**
	 * Description is optional and reads as an empty string when absent.
	 */
	public String getDescription(){
		String result = "";
		try {
			result = this.locationJson.getString("description");
		} catch (JSONException e) { }
		return result;
	}
	
	public String getAddress(){
		try {
			return this.locationJson.getString("address");
		} catch (JSONException e) {
			throw new RuntimeException("address is required in JSON location");
		}
	}
	
	public double getLatitude(){
		try {
			return this.locationJson.getDouble("latitude");
		} catch (JSONException e) {
			throw new RuntimeException("latitude is required in JSON location");
		}
	}
	
	public double getLongitude(){
		try {
			return this.locationJson.getDouble("longitude");
		} catch (JSONException e) {
			throw new RuntimeException("longitude is required in JSON location");
		}
	}
	
	/**
	 * Category id is optional and reads as null when absent.
	 */
	public String getCategoryId() {
		String result = null;
		try {
			result = this.locationJson.getString("category_id");
		} catch (JSONException e) {}
		return result;
	}
	
	public String getLocationJsonString(){
		return this.locationJson.toString();
	}
	
	//METHODS RELATED TO INCREMENTAL UPDATES
	
	public void setAuxIncrementalType(String auxIncrementalType){
		this.auxIncrementalType = auxIncrementalType;
	}
	
	public boolean isIncrementalTypeRemove(){
		return this.auxIncrementalType == null ? false : Location.INCREMENTAL_TYPE_REMOVE.equals(this.auxIncrementalType);
	}
	
	/**
	 * Distance in metres from Android's Location.distanceTo between this point and the reference.
	 * The provider name is irrelevant, so an empty one is used.
	 */
	public void calculateDistanceToReference(double referenceLatitude, double referenceLongitude){
		android.location.Location referenceLocation = new android.location.Location("");
		referenceLocation.setLatitude(referenceLatitude);
		referenceLocation.setLongitude(referenceLongitude);
		
		android.location.Location thisLocation = new android.location.Location("");
		thisLocation.setLatitude(this.getLatitude());
		thisLocation.setLongitude(this.getLongitude());
		
		this.numericDistanceToReferenceMeters = thisLocation.distanceTo(referenceLocation);
	}
	
	/**
	 * A null user location leaves the previous distance text unchanged.
	 */
	public void calculateDistanceToUser(android.location.Location currentUserLocation) {
		if (currentUserLocation != null) {
			this.readableDistanceToUser = LocationUtil.getReadableDistance(currentUserLocation,
					this.getLatitude(), this.getLongitude());
		}
	}
	
	public String getReadableDistanceToUser(){
		return this.readableDistanceToUser;
	}
	
	public float getNumericDistanceToReferenceMeters(){
		return this.numericDistanceToReferenceMeters;
	}
	
	//METHODS FOR THE CATEGORY TO WHICH THIS LOCATION BELONGS
	public void setCategory(Category category){
		this.category = category;
	}
	
	//this could return null
	public Category getCategory(){
		return this.category;
	}
	
	/**
	 * Uncategorised locations fall back to the shared grey default marker.
	 */
	public Bitmap getMarkerBitmap(){
		return this.getCategory() == null ? Category.getDefaultMarkerBitmap() : this.getCategory().getMarkerBitmap();
	}
}
