package com.dravodex.pelbenor.lib.images.model;

import android.util.Log;

import com.dravodex.pelbenor.lib.core.model.BaseModel;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wraps the raw image JSON object. Each getter reads its field on demand.
 */
public class Image implements Serializable {
    /* ############################## *
     * STATIC
     */
    private static final long serialVersionUID = 3699622793618912890L;

    public static final String INCREMENTAL_TYPE_ADD = "ADD";
    public static final String INCREMENTAL_TYPE_MODIFY = "MODIFY";
    public static final String INCREMENTAL_TYPE_REMOVE = "REMOVE";


    /**
     * @param jsonObject JSONObject with the image json data
     * @return an Image wrapping the given JSONObject
     * @throws BaseModel.ModelException if id, thumb_url, url or position is missing
     */
    public static Image parse(JSONObject jsonObject) throws BaseModel.ModelException {
        // Only the fields required by getters that throw are checked here
        try {
            jsonObject.getString("id");
            jsonObject.getString("thumb_url");
            jsonObject.getString("url");
            jsonObject.getInt("position");
        } catch (JSONException e) {
            // Turns the JSON error into the checked model exception that callers must handle.
            throw new BaseModel.ModelException(e);
        }

        Image image = new Image();
        image.imageJson = jsonObject;
        return image;
    }

    /**
     * @param json image json string, expected to be valid
     * @return an Image wrapping the parsed json
     * @throws RuntimeException if the string is not valid json
     */
    public static Image safeParse(String json) {
        // Unlike parse, this checks no required fields. A missing field surfaces later as a
        // RuntimeException from its getter.
        Image image = new Image();

        try {
            image.imageJson = new JSONObject(json);
        } catch (JSONException e) {
            throw new RuntimeException("Image json string should be correct!");
        }

        return image;
    }

    /* ############################## *
     * MEMBERS
     */
    private transient JSONObject imageJson;
    /**
     * Holds the JSON text only for serialization. It is filled in by writeObject and stale at
     * other times.
     */
    private String imageJsonString;

    /**
     * Set during incremental updates. Null means the image is not a removal.
     */
    private String auxIncrementalType;

    /* ############################## *
     * CONSTRUCTOR
     */
    private Image() {
    }

    /* ############################## *
     * AUX to SERIALIZE THE DECODED JSONOBJECT "imageJson"
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        // convert the JSONObject to JSONString
        imageJsonString = imageJson.toString();

        // performs the normal serialize process
        out.defaultWriteObject();
    }

    /**
     * If the stored text is not valid JSON, imageJson stays null and every later getter fails.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        // performs the normal de-serialize process
        in.defaultReadObject();

        try {
            imageJson = new JSONObject(imageJsonString);
        } catch (JSONException e) {
            Log.e("PelbeNor", "Error deserializing Location", e);
        }
    }

    /* ############################## *
     * CALL INTERFACE
     */

    public String getId() {
        try {
            return imageJson.getString("id");
        } catch (JSONException e) {
            throw new RuntimeException("id is required in JSON event");
        }
    }

    public int getPosition() {
        try {
            return imageJson.getInt("position");
        } catch (JSONException e) {
            throw new RuntimeException("position is required in JSON event");
        }
    }

    public String getTitle() {
        // A missing title gives an empty string rather than an exception.
        String title = "";

        try {
            title = imageJson.getString("title");
        } catch (JSONException e) {
            // title is optional
        }

        return title;
    }

    public String getThumbUrl() {
        try {
            return imageJson.getString("thumb_url");
        } catch (JSONException e) {
            throw new RuntimeException("thumb_url is required in JSON event");
        }
    }

    public String getUrl() {
        try {
            return imageJson.getString("url");
        } catch (JSONException e) {
            throw new RuntimeException("url is required in JSON event");
        }
    }

    public String getImageJsonString() {
        return imageJson.toString();
    }

    public void setAuxIncrementalType(final String auxIncrementalType) {
        this.auxIncrementalType = auxIncrementalType;
    }

    public boolean isIncrementalTypeRemove() {
        return (auxIncrementalType == null) ? false : INCREMENTAL_TYPE_REMOVE.equals(
                auxIncrementalType);
    }
}
