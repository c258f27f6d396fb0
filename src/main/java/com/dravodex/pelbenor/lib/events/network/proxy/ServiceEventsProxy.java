/*
 * Fetches one page of a module's events from the data service and turns the JSON reply into a
 * DownloadResult. download adds the download type, current data version, last-update timestamp and
 * paging offset to the generic URL parameters, then gets the reply as a string. It reads the
 * timestamp, version, total count and items from the reply's data object. Each item is parsed by
 * Event.parse and tagged with its incremental_type, and any JSON error becomes a
 * JsonClientException.
 */
package com.dravodex.pelbenor.lib.events.network.proxy;

import com.dravodex.pelbenor.lib.core.model.BaseModel;
import com.dravodex.pelbenor.lib.core.network.proxy.JsonServiceClient;
import com.dravodex.pelbenor.lib.core.network.proxy.WebServiceClient;
import com.dravodex.pelbenor.lib.events.model.Event;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceEventsProxy {

  /**
   * One page of a download: totalItems counts over all pages, while eventList holds only this
   * page, so callers keep paging until the summed page sizes reach totalItems.
   */
  public static class DownloadResult {
    public String currentTimestamp;
    public int dataVersion;
    public int totalItems;
    public List<Event> eventList;
  }

  public static DownloadResult download(String dataServiceUrl, String downloadType,
      int currentDataVersion, String lastUpdatedAt, int offset)
      throws WebServiceClient.WebServiceClientException, JsonServiceClient.JsonClientException,
      BaseModel.ModelException {
    // build parameters and call proxy
    Hashtable<String, String> parameters = JsonServiceClient.getGenericUrlParameters();
    parameters.put("download_type", downloadType);
    parameters.put("current_data_version", Integer.toString(currentDataVersion));
    parameters.put("last_updated_at", lastUpdatedAt);
    // offset is the number of events already received in earlier pages of this download, so 0 asks
    // for the first page.
    parameters.put("offset", Integer.toString(offset));
    String resultString = JsonServiceClient.getResultAsString(dataServiceUrl, parameters);

    // parse result
    DownloadResult result = new DownloadResult();
    try {
      JSONObject resultJson = new JSONObject(resultString);
      result.currentTimestamp =
          resultJson.getJSONObject("data").getString("current_timestamp");
      result.dataVersion =
          resultJson.getJSONObject("data").getInt("data_version");
      result.totalItems =
          resultJson.getJSONObject("data").getInt("total_items");
      result.eventList = new ArrayList<>();
      JSONArray itemsJson =
          resultJson.getJSONObject("data").getJSONArray("items");
      for (int i = 0; i < itemsJson.length(); i++) {
        JSONObject eventJson = (JSONObject) itemsJson.get(i);
        Event newEvent = Event.parse(eventJson);
        // incremental_type is required on every item; a missing key throws JSONException, which
        // fails the whole page.
        newEvent.setAuxIncrementalType(eventJson.getString("incremental_type"));
        result.eventList.add(newEvent);
      }
    } catch (JSONException ex) {
      // Wrapping keeps download within its declared exceptions, and the partly filled result is
      // dropped.
      throw new JsonServiceClient.JsonClientException(ex);
    }

    return result;
  }

}
