/*
 * Fetches and parses one page of location data from a JSON web service. download adds the download
 * type, current version, last-update timestamp and offset to the generic URL parameters, then
 * fetches the response as a string. It reads the "data" object into a DownloadResult holding a
 * timestamp, data version, total item count, categories and locations. A caller pages through the
 * data by passing offset equal to the number of items received so far, until it reaches
 * totalItems.
 */
package com.dravodex.pelbenor.lib.locations.network.proxy;

import com.dravodex.pelbenor.lib.core.model.BaseModel;
import com.dravodex.pelbenor.lib.core.network.proxy.JsonServiceClient;
import com.dravodex.pelbenor.lib.core.network.proxy.WebServiceClient;
import com.dravodex.pelbenor.lib.locations.model.Category;
import com.dravodex.pelbenor.lib.locations.model.Location;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceLocationsProxy {

	/**
	 * totalItems counts items across all pages, while locationList holds only this page's items.
	 */
	public static class DownloadResult {
		public String currentTimestamp;
		public int dataVersion;
        public int totalItems;
		public List<Category> categoryList;
		public List<Location> locationList;
	}


	/**
	 * Every parameter is sent as a string; numbers are converted with Integer.toString.
	 */
	public static DownloadResult download(String dataServiceUrl, String downloadType, int currentDataVersion, String lastUpdatedAt, int offset) throws WebServiceClient.WebServiceClientException, JsonServiceClient.JsonClientException, BaseModel.ModelException {
		Hashtable<String,String> urlParams = JsonServiceClient.getGenericUrlParameters();
		urlParams.put("download_type", downloadType);
		urlParams.put("current_data_version", Integer.toString(currentDataVersion));
		urlParams.put("last_updated_at", lastUpdatedAt);
		urlParams.put("offset", Integer.toString(offset));

		// Get result as string
		String resultString = JsonServiceClient.getResultAsString(dataServiceUrl, urlParams);
		DownloadResult downloadResult = new DownloadResult();
		// Any missing key or wrongly typed value fails the whole page, because the JSONException
		// is wrapped in a JsonClientException.
		try {
			JSONObject result = new JSONObject(resultString);
			downloadResult.currentTimestamp = result.getJSONObject("data").getString("current_timestamp");
			downloadResult.dataVersion = result.getJSONObject("data").getInt("data_version");
            downloadResult.totalItems = result.getJSONObject("data").getInt("total_items");
			// Parse categories array
			downloadResult.categoryList = new ArrayList<Category>();
			JSONArray categoryArray = result.getJSONObject("data").getJSONArray("categories");
			int categoryCount = categoryArray.length();
			for (int i = 0; i < categoryCount;i++) {
				// Each element of "categories" must be a JSON object with string "id", "title" and
				// "color" fields.
				JSONObject categoryItem = (JSONObject)categoryArray.get(i);
				Category newCategory = new Category(
					categoryItem.getString("id"),
					categoryItem.getString("title"),
					categoryItem.getString("color"));
				downloadResult.categoryList.add(newCategory);
			}
			// Parse items array
			downloadResult.locationList = new ArrayList<Location>();
			JSONArray itemsArray = result.getJSONObject("data").getJSONArray("items");
			int itemsCount = itemsArray.length();
			for (int i = 0; i < itemsCount;i++) {
				JSONObject item = (JSONObject)itemsArray.get(i);
				Location newRecord = Location.parse(item);
                // Every item must carry "incremental_type", even in a full download; it is stored
                // on the parsed Location.
                newRecord.setAuxIncrementalType(item.getString("incremental_type"));
				downloadResult.locationList.add(newRecord);
			}
		} catch (JSONException e) {
			throw new JsonServiceClient.JsonClientException(e);
		}

		return downloadResult;
	}
	
}
