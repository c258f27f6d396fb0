package com.dravodex.pelbenor.lib.core.helper;

import android.content.SharedPreferences;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Reads and writes single values in the app's global preferences file
 * (Configuration.getSharedPreferences).
 */
public class SharedPreferencesHelper {

	public static String getString(String key, String defaultValue) {
		return Configuration.getSharedPreferences().getString(key, defaultValue);
	}

	public static void putString(String key, String value) {
		SharedPreferences.Editor editor = Configuration.getSharedPreferences().edit();
		editor.putString(key, value);
		editor.commit();
	}

	/**
	 * Returns defaultValue when nothing is stored under key, or when what is stored is not a
	 * list written by putStringArray. The list returned is a fresh, modifiable copy.
	 */
	public static List<String> getStringArray(String key, List<String> defaultValue) {
		String stored = Configuration.getSharedPreferences().getString(key, null);
		if (stored == null) {
			return defaultValue;
		}
		try {
			JSONArray jsonArray = new JSONArray(stored);
			List<String> result = new ArrayList<String>(jsonArray.length());
			for (int i = 0; i < jsonArray.length(); i++) {
				result.add(jsonArray.getString(i));
			}
			return result;
		} catch (JSONException e) {
			Log.e("PelbeNor", "SharedPreferencesHelper: stored value of " + key + " is not a string array", e);
			return defaultValue;
		}
	}

	/**
	 * Stored as one JSON array string: values may hold any character, line breaks included
	 * (SSL certificate descriptions do), which a separator-joined string could not keep apart.
	 */
	public static void putStringArray(String key, List<String> values) {
		JSONArray jsonArray = new JSONArray();
		for (String value : values) {
			jsonArray.put(value);
		}
		SharedPreferences.Editor editor = Configuration.getSharedPreferences().edit();
		editor.putString(key, jsonArray.toString());
		editor.commit();
	}
}
