/*
 * An event whose data lives in its JSON object, read field by field on each getter call. parse
 * checks that four string fields are present, while safeParse only checks the JSON syntax. Java
 * serialization carries the JSON as a string, because the JSONObject field is transient and is
 * rebuilt in readObject. Required fields throw when missing; optional ones fall back to "" or 0.
 */
package com.dravodex.pelbenor.lib.events.model;

import android.util.Log;

import com.dravodex.pelbenor.lib.core.model.BaseModel;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class Event implements Serializable {

	/*
	 * Internal 
	 */
	private static final long serialVersionUID = 5092735365931344470L;
	/**
	 * Transient because JSONObject is not Serializable; eventJsonString carries its content
	 * instead.
	 */
	private transient JSONObject eventJson;
	private String eventJsonString;
	private String auxIncrementalType;
	
	/*
	 * Incremental Types 
	 */
	public static final String INCREMENTAL_TYPE_ADD = "ADD";
	public static final String INCREMENTAL_TYPE_REMOVE = "REMOVE";    
	public static final String INCREMENTAL_TYPE_MODIFY = "MODIFY";
	
	/*
	 * Private Constructor
	 */
	private Event(){}
	
	/*
	 * Java Serializable - JSONObject Hack
	 */
    private void writeObject(ObjectOutputStream out) throws IOException {
        // The string must be refreshed before defaultWriteObject so the current JSON is what gets
        // written.
        eventJsonString = eventJson.toString();
        out.defaultWriteObject();
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        try {
			// If the stored string does not parse, the error is only logged and eventJson stays
			// null.
			eventJson = new JSONObject(eventJsonString);
		} catch (JSONException e) {
			Log.e("PelbeNor", "Error deserializing Location", e);
		}
    }
    
	/*
	 * Static Public
	 */
	public static Event parse(JSONObject eventJson) throws BaseModel.ModelException {
		try {
			// Validate fields
			eventJson.getString("id");
			eventJson.getString("title");
			eventJson.getString("description");
			eventJson.getString("event_datetime");
		} catch (JSONException e) {
			throw new BaseModel.ModelException(e);
		}

		// Build object
		Event event = new Event();
		// The caller's JSONObject is kept by reference, so later changes to it show through the
		// getters.
		event.eventJson = eventJson;
		return event;
	}
	
	public static Event safeParse(String eventJsonString) {
		Event event = new Event();
		try {
			// No field checks here: only malformed JSON fails, and it fails as a RuntimeException.
			event.eventJson = new JSONObject(eventJsonString);
		} catch (JSONException e) {
			throw new RuntimeException("Event json string should be correct!");
		}
		return event;
	}

	/*
	 * Getters
	 */
	public String getId() {
		try {
			return eventJson.getString("id");
		} catch (JSONException e) {
			throw new RuntimeException("id is required in JSON event");
		}
	}

	public String getTitle() {
		try {
			return eventJson.getString("title");
		} catch (JSONException e) {
			throw new RuntimeException("title is required in JSON event");
		}
	}

	public String getDescription() {
		String description = "";
		try {
			description = eventJson.getString("description");
		} catch (JSONException e) {
		}
		return description;
	}

	private String getEventDateTimeUtcString() {
		try {
			return eventJson.getString("event_datetime");
		} catch (JSONException e) {
			throw new RuntimeException("event_datetime is required in JSON event");
		}
	}

	public Date getEventDatetime() {
		try {
			// 2014-04-27T16:00:00Z
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
			formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
			return formatter.parse(getEventDateTimeUtcString());
		} catch (ParseException e) {
			throw new RuntimeException("event_datetime is malformed: " + getEventDateTimeUtcString(), e);
		}
	}

	public boolean hasLocation() {
		// True only if all three keys are present and latitude and longitude read as numbers. Any
		// failure leaves it false.
		boolean result = false;
		try {
			eventJson.getString("address");
			eventJson.getDouble("latitude");
			eventJson.getDouble("longitude");
			result = true;
		} catch (JSONException e) {
		}
		return result;
	}

	public String getAddress() {
		String address = "";
		try {
			address = eventJson.getString("address");
		} catch (JSONException e) {
		}
		return address;
	}

	public double getLatitude() {
		// A missing or non-numeric value yields 0.
		double latitude = 0;
		try {
			latitude = eventJson.getDouble("latitude");
		} catch (JSONException e) {
		}
		return latitude;
	}

	public double getLongitude() {
		double longitude = 0;
		try {
			longitude = eventJson.getDouble("longitude");
		} catch (JSONException e) {
		}
		return longitude;
	}

	public String getEventJsonString() {
		return eventJson.toString();
	}
	
	/*
	 * Incremental Type (Add, Modify, Remove)
	 */
	public void setAuxIncrementalType(String auxIncrementalType){
		this.auxIncrementalType = auxIncrementalType;
	}
	
	public boolean isIncrementalTypeRemove() {
		// An event that was never given an incremental type does not count as a removal.
		if (auxIncrementalType == null)
			return false;
		else
			return INCREMENTAL_TYPE_REMOVE.equals(auxIncrementalType);
	}
}
