/*
 * Wraps an app summary JSON object that is checked once at parse time and read again afterwards.
 * parse verifies that code, title and icon_url are present with the right types, then keeps the
 * object itself, and each getter reads its key again on every call. For Java serialization the
 * JSON travels as text: writeObject renders it into a string field before the default write, and
 * readObject rebuilds the object from that string after the default read.
 */
package com.dravodex.pelbenor.lib.core.model;

import android.util.Log;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class AppDescriptionSummary extends BaseModel implements Serializable{

	private static final long serialVersionUID = 7395050626144874324L;
	
	/**
	 * Marked transient because org.json's JSONObject is not Serializable; it crosses serialization
	 * through the string field below.
	 */
	private transient JSONObject appDescriptionSummaryJson;
	/**
	 * Only refreshed inside writeObject, so between serializations it may be stale or null.
	 */
	private String appDescriptionSummaryJsonString;
	
	private AppDescriptionSummary() {
		super();
	}

	private void writeObject(ObjectOutputStream oos) throws IOException {
	    // Must run before defaultWriteObject so the written string matches the current JSON;
	    // relies on the JSON being set, which parse does.
	    appDescriptionSummaryJsonString = appDescriptionSummaryJson.toString();
	    oos.defaultWriteObject();
	}

	private void readObject(ObjectInputStream ois) throws IOException, ClassNotFoundException {
	    ois.defaultReadObject();
	    try {
			// On malformed text the error is only logged and the JSON field stays null.
			appDescriptionSummaryJson = new JSONObject(appDescriptionSummaryJsonString);
		} catch (JSONException e) {
			Log.e("PelbeNor", "Error deserializing Location", e);
		}
	}
	
	public static AppDescriptionSummary parse(JSONObject appDescriptionSummaryJson) throws ModelException
	{

    	try
    	{
    		// These reads are done only for their exceptions: a missing key or a wrong type
    		// becomes a ModelException before any instance exists.
    		appDescriptionSummaryJson.getInt("code");
    		appDescriptionSummaryJson.getString("title");
    		appDescriptionSummaryJson.getString("icon_url");
    	}
    	catch(JSONException e)
    	{
    		throw new ModelException(e);
    	}	    	

		// The private constructor makes parse the only way to get an instance, so the JSON field
		// is set whenever an object is handed out.
		AppDescriptionSummary appDescriptionSummary = new AppDescriptionSummary();
		appDescriptionSummary.appDescriptionSummaryJson = appDescriptionSummaryJson;
		
		return appDescriptionSummary;
	}

	public int getAppCode()
	{
		int appCode = 0;
		try
		{
			appCode = appDescriptionSummaryJson.getInt("code");
		}
		catch(JSONException e)
		{
			throw new RuntimeException("code node is required in JSON app_description_summary");
		}
		return appCode;
	}
	
	public String getTitle()
	{
		String appTitle = null;
		try
		{
			appTitle = appDescriptionSummaryJson.getString("title");
		}
		catch (JSONException e)
		{
			throw new RuntimeException("Version is required in JSON app_description_summary");
		}
		return appTitle;
	}
	
	public String getIconUrl()
	{
		String appIconUrl = null;
		try
		{
			appIconUrl = appDescriptionSummaryJson.getString("icon_url");
		}
		catch (JSONException e)
		{
			throw new RuntimeException("icon_url is required in JSON app_description_summary");
		}
		return appIconUrl;
	}

}
