/*
 * Holds one skin as its backing JSON object and serves each field through a getter that rethrows
 * JSON errors as unchecked ones. parse checks that id, thumb_url, url and position are present,
 * while safeParse builds the object without that check. Java serialization carries the JSON as a
 * string: writeObject copies the object into the string field before the default write, and
 * readObject rebuilds the object from it. A separate incremental-type tag, set after construction,
 * marks whether the skin is a removal.
 */
package com.dravodex.pelbenor.lib.instapic.model;

import android.util.Log;

import com.dravodex.pelbenor.lib.core.model.BaseModel;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class InstapicSkin implements Serializable {
	private static final long serialVersionUID = 6481673340487945744L;

	public static final String INCREMENTAL_TYPE_ADD = "ADD";
	public static final String INCREMENTAL_TYPE_MODIFY = "MODIFY";
	public static final String INCREMENTAL_TYPE_REMOVE = "REMOVE";

	/**
	 * Transient, so only instapicSkinJsonString is written; writeObject refreshes that string
	 * first.
	 */
	private transient JSONObject instapicSkinJson;
	private String instapicSkinJsonString;
	private String auxIncrementalType;

	private InstapicSkin() {
		// Private constructor. Use parse or safeParse.
	}

	private void writeObject(ObjectOutputStream oos) throws IOException {
		// Takes the string from the JSON just before writing, so the serialized form matches the
		// object even if it changed after construction.
		this.instapicSkinJsonString = instapicSkinJson.toString();

		oos.defaultWriteObject();
	}

	private void readObject(ObjectInputStream ois) throws IOException, ClassNotFoundException {
		ois.defaultReadObject();

		try {
			// If the string does not parse, the error is logged and instapicSkinJson is left null.
			this.instapicSkinJson = new JSONObject(this.instapicSkinJsonString);
		} catch (JSONException e) {
			Log.e("PelbeNor", "Error deserializing " + InstapicSkin.class.getSimpleName(), e);
		}
	}

	public static InstapicSkin parse(JSONObject instapicSkinJson) throws BaseModel.ModelException {
		try {
			// The values are discarded; these calls only confirm that each required key exists
			// with a usable type, so the getters below can read it for a skin built by parse.
			instapicSkinJson.getString("id");
			instapicSkinJson.getString("thumb_url");
			instapicSkinJson.getString("url");
			instapicSkinJson.getInt("position"); // In JSON it is returned as
													// int type
		} catch (JSONException e) {
			throw new BaseModel.ModelException(e);
		}

		InstapicSkin ret = new InstapicSkin();
		ret.instapicSkinJson = instapicSkinJson;

		return ret;
	}

	/**
	 * Should only be used when it is certain that instapicSkinJsonString is
	 * correct.
	 */
	public static InstapicSkin safeParse(String instapicSkinJsonString) {
		InstapicSkin ret = new InstapicSkin();

		try {
			ret.instapicSkinJson = new JSONObject(instapicSkinJsonString);
		} catch (JSONException e) {
			throw new RuntimeException("InstapicSkin json string should be correct!");
		}

		return ret;
	}

	/* Getters */

	public String getId() {
		try {
			return instapicSkinJson.getString("id");
		} catch (JSONException e) {
			throw new RuntimeException("id is required in JSON InstapicSkin");
		}
	}

	/**
	 * Returns the position (order) that this InstapicSkin must be sorted when
	 * returned in a list.
	 * 
	 * @return int with InstapicSkin position.
	 * 
	 */
	public int getPosition() {
		try {
			return instapicSkinJson.getInt("position");
		} catch (JSONException e) {
			throw new RuntimeException("position is required in JSON InstapicSkin");
		}
	}

	public String getThumbUrl() {
		try {
			return instapicSkinJson.getString("thumb_url");
		} catch (JSONException e) {
			throw new RuntimeException("thumb_url is required in JSON InstapicSkin");
		}
	}

	public String getUrl() {
		try {
			return instapicSkinJson.getString("url");
		} catch (JSONException e) {
			throw new RuntimeException("url is required in JSON InstapicSkin");
		}
	}

	public String getInstapicSkinJsonString() {
		return instapicSkinJson.toString();
	}

	public void setAuxIncrementalType(String auxIncrementalType) {
		this.auxIncrementalType = auxIncrementalType;
	}

	public boolean isIncrementalTypeRemove() {
		// A null value, or any value other than REMOVE, including ADD and MODIFY, gives false.
		return this.auxIncrementalType == null ? false : INCREMENTAL_TYPE_REMOVE.equals(this.auxIncrementalType);
	}

}
