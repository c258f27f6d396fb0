/*
 * Fetches one page of a module's image data from a JSON web service and parses it into a
 * `DownloadResult`. The request combines the generic parameters from `JsonServiceClient` with the
 * download type, current version, last-update timestamp and page offset. The reply's "data" object
 * supplies the version, timestamp, total count and items. Any JSON parsing error is rethrown as
 * `JsonClientException`.
 */
package com.dravodex.pelbenor.lib.images.network.proxy;

import com.dravodex.pelbenor.lib.core.model.BaseModel;
import com.dravodex.pelbenor.lib.core.network.proxy.JsonServiceClient;
import com.dravodex.pelbenor.lib.core.network.proxy.WebServiceClient;
import com.dravodex.pelbenor.lib.images.model.Image;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceImagesProxy {

    public static DownloadResult download(String dataServiceUrl, String downloadType, int dataVersion, String lastUpdatedAt, int offset)
            throws WebServiceClient.WebServiceClientException, JsonServiceClient.JsonClientException, BaseModel.ModelException {
        // Prepare parameters
        Hashtable<String, String> parameters = JsonServiceClient.getGenericUrlParameters();
        // The offset is the number of items the caller has already received, and the server pages
        // from there.
        parameters.put("download_type", downloadType);
        parameters.put("current_data_version", Integer.toString(dataVersion));
        parameters.put("last_updated_at", lastUpdatedAt);
        parameters.put("offset", Integer.toString(offset));

        // Make request
        String resultString = JsonServiceClient.getResultAsString(dataServiceUrl, parameters);

        // Parse result json
        DownloadResult result = new DownloadResult();
        try {
            JSONObject resultJson = new JSONObject(resultString);
            // The reply must hold a "data" object with "current_timestamp", "data_version",
            // "total_items" and "items". If any is missing or has the wrong type, a
            // `JSONException` is thrown and converted below.
            result.currentTimestamp = resultJson.getJSONObject("data").getString("current_timestamp");
            result.dataVersion = resultJson.getJSONObject("data").getInt("data_version");
            result.totalItems = resultJson.getJSONObject("data").getInt("total_items");
            result.imageList = new ArrayList<Image>();
            JSONArray itemsJson = resultJson.getJSONObject("data").getJSONArray("items");
            for (int i = 0; i < itemsJson.length(); i++) {
                // An item that is not a JSON object fails this cast with a `ClassCastException`,
                // which the catch below does not convert.
                JSONObject imageJson = (JSONObject) itemsJson.get(i);
                Image newImage = Image.parse(imageJson);
                // Each item must also carry "incremental_type", which is kept on the `Image`
                // alongside the fields read by `Image.parse`.
                newImage.setAuxIncrementalType(imageJson.getString("incremental_type"));
                result.imageList.add(newImage);
            }
        } catch (JSONException e) {
            throw new JsonServiceClient.JsonClientException(e);
        }
        return result;
    }

    /**
     * `totalItems` counts items across all pages, while `imageList` holds only this page.
     * `ImagesDownloadService` uses the first as its loop bound and the second's size to advance
     * the offset.
     */
    public static class DownloadResult {
        public int dataVersion;
        public String currentTimestamp;
        public int totalItems;
        public List<Image> imageList;
    }
}
