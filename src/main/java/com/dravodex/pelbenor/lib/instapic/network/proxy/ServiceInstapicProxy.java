/*
 * Fetches a batch of skin records from a JSON data service and turns the reply into a
 * DownloadResult. download adds the caller's type, version, timestamp and offset to the generic
 * URL parameters, then reads the reply's "data" object for timestamp, data version and total
 * count. Each entry of "items" is parsed into an InstapicSkin tagged with its incremental type,
 * and JSON errors are rethrown as JsonClientException.
 */
package com.dravodex.pelbenor.lib.instapic.network.proxy;

import com.dravodex.pelbenor.lib.core.model.BaseModel;
import com.dravodex.pelbenor.lib.core.network.proxy.JsonServiceClient;
import com.dravodex.pelbenor.lib.core.network.proxy.WebServiceClient;
import com.dravodex.pelbenor.lib.instapic.model.InstapicSkin;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceInstapicProxy {


    public static DownloadResult download(String dataServiceUrl, String downloadType, int currentDataVersion, String lastUpdatedAt, int offset)
            throws WebServiceClient.WebServiceClientException, JsonServiceClient.JsonClientException, BaseModel.ModelException {
        Hashtable<String, String> parameters = JsonServiceClient.getGenericUrlParameters();

        // parameters
        parameters.put("download_type", downloadType);
        parameters.put("current_data_version", Integer.toString(currentDataVersion));
        // Hashtable rejects null values, so a null lastUpdatedAt throws NullPointerException here,
        // before any request is made.
        parameters.put("last_updated_at", lastUpdatedAt);
        parameters.put("offset", Integer.toString(offset));

        // get json from service
        String resultString = JsonServiceClient.getResultAsString(dataServiceUrl, parameters);

        // process json result
        DownloadResult result = new DownloadResult();
        try {
            JSONObject resultJson = new JSONObject(resultString);

            result.currentTimestamp = resultJson.getJSONObject("data").getString("current_timestamp");
            result.dataVersion = resultJson.getJSONObject("data").getInt("data_version");
            result.totalItems = resultJson.getJSONObject("data").getInt("total_items");

            // inicializa o array de resultados
            result.instapicSkinList = new ArrayList<InstapicSkin>();

            JSONArray itemsJson = resultJson.getJSONObject("data").getJSONArray("items");

            for (int i = 0; i < itemsJson.length(); i++) {
                // A non-object item throws ClassCastException, which the JSONException catch below
                // does not handle.
                JSONObject instapicSkinJson = (JSONObject) itemsJson.get(i);

                InstapicSkin newInstapicSkin = InstapicSkin.parse(instapicSkinJson);
                // A missing "incremental_type" throws JSONException and fails the whole reply
                // rather than skipping the item.
                newInstapicSkin.setAuxIncrementalType(instapicSkinJson.getString("incremental_type"));

                result.instapicSkinList.add(newInstapicSkin);
            }

        } catch (JSONException e) {

            // The partly filled result is discarded, and callers see only the method's declared
            // exception types.
            throw new JsonServiceClient.JsonClientException(e);

        }

        return result;
    }


    /**
     * totalItems is the server's reported count and can differ from instapicSkinList, which holds
     * only this reply's items.
     */
    public static class DownloadResult {
        public String currentTimestamp;
        public int dataVersion;
        public int totalItems;

        public List<InstapicSkin> instapicSkinList;
    }


}
