/*
 * Reads values out of a JSONObject by a dotted path such as "a.b.c", walking through nested
 * objects. It returns null instead of throwing when a step is missing or has the wrong type. Every
 * typed getter goes through the same path lookup with "." as the separator, then filters or
 * converts the value it finds.
 */
package com.dravodex.pelbenor.lib.core.model.json;

import com.dravodex.pelbenor.lib.core.helper.StringHelper;

import org.json.JSONArray;
import org.json.JSONObject;

public class JSONObjectWrapper {
	private JSONObject jsonObject;
	
	/**
	 * A null argument is replaced by an empty object, so the lookups never need a null check on
	 * the root.
	 */
	public JSONObjectWrapper(JSONObject jsonObject) {
		super();
		this.jsonObject = jsonObject;
		if (jsonObject == null) {
			this.jsonObject = new JSONObject();
		}
	}
	
	/**
	 * Splits the path with the regular expression. Each part except the last must resolve to a
	 * JSONObject, and the last part returns whatever opt gives, of any type. For example,
	 * "user.name" on {"user":{"name":"x"}} gives "x", but on {"user":"x"} it gives null because
	 * "user" is not an object.
	 */
	public Object getPath(String pathKey, String separatorRegExp) {
		if (StringHelper.isNullOrEmpty(pathKey) || StringHelper.isNullOrEmpty(separatorRegExp)) {
			return null;
		}
		
		JSONObject target = this.jsonObject;
		String[] keyParts = pathKey.split(separatorRegExp);
		
		for (int index = 0; index < keyParts.length; index++) {
			String currentKey = keyParts[index];
			Object current = target.opt(currentKey);
			
			if (index == keyParts.length-1) {
				return current;
			}
			
			if (current != null && current instanceof JSONObject) {
				target = (JSONObject) current;
			} else {
				return null;
			}
		}
		
		// Reached only when the split yields no parts, for example a path of just separators such
		// as "..", which splits to an empty array.
		return null;
	}
	
	public Object getPath(String pathKey) {
		// The separator is a regular expression, so the dot must be escaped to match literally.
		return this.getPath(pathKey, "\\.");
	}
	
	public String getString(String pathKey) {
		Object value = this.getPath(pathKey);		
		return (value == null || !(value instanceof String) ? null : (String) value);		
	}

    /**
     * Widens the boxed numeric types and parses strings; "3.5" gives 3.5, while "abc" or any other
     * value type gives null.
     */
    public Double getDouble(String pathKey) {
        Object value = this.getPath(pathKey);
        if (value == null) {
            return null;
        }

        if (value instanceof Double) {
            return (Double) value;
        } else if (value instanceof Float) {
            return (double) ((Float) value);
        } else if (value instanceof Integer) {
            return (double) ((Integer) value);
        } else if (value instanceof Long) {
            return (double) ((Long) value);
        } else if (value instanceof String) {
            try {
                return Double.parseDouble((String) value);
            } catch (Throwable ignored) {
            }
        }

        return null;
    }


	public JSONArray getJsonArray(String pathKey) {
		Object value = this.getPath(pathKey);
		return (value == null || !(value instanceof JSONArray) ? null : (JSONArray) value);
	}



}
