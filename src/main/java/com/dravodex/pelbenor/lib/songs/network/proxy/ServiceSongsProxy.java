/*
 * Calls the songs data service for one page and turns its JSON reply into a DownloadResult.
 * download adds download_type, current_data_version, last_updated_at and offset to the generic URL
 * parameters, fetches the reply as a string and reads every value from its data object. Any
 * JSONException from a missing key or wrong type is rethrown as JsonClientException.
 */
package com.dravodex.pelbenor.lib.songs.network.proxy;

import com.dravodex.pelbenor.lib.core.network.proxy.JsonServiceClient;
import com.dravodex.pelbenor.lib.core.network.proxy.WebServiceClient;
import com.dravodex.pelbenor.lib.songs.model.Song;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceSongsProxy {
	//entity to hold returned service info
	public static class DownloadResult {
		public String currentTimestamp;
		public int dataVersion;
		/**
		 * Counts all items available for the request, not just this page; the caller compares it
		 * with offset plus page size to decide whether to fetch more.
		 */
		public int totalItems;
		public List<Song> songList;
	}
	
    public static 
    	DownloadResult download(String dataServiceUrl, String downloadType, int currentDataVersion, String lastUpdatedAt, int offset) throws WebServiceClient.WebServiceClientException, JsonServiceClient.JsonClientException {
            Hashtable<String, String> parameters = JsonServiceClient.getGenericUrlParameters();
            
            parameters.put("download_type", downloadType); 
            parameters.put("current_data_version", Integer.toString(currentDataVersion)); 
            parameters.put("last_updated_at", lastUpdatedAt);
            parameters.put("offset", Integer.toString(offset));

            String resultString = JsonServiceClient.getResultAsString(dataServiceUrl, parameters);
            
            DownloadResult result = new DownloadResult();
            
            JSONObject resultJson;
        	
            try {
            	resultJson = new JSONObject(resultString);

		        result.currentTimestamp = resultJson.getJSONObject("data").getString("current_timestamp");
		        result.dataVersion = resultJson.getJSONObject("data").getInt("data_version");
		        result.totalItems = resultJson.getJSONObject("data").getInt("total_items");
		        
		        // On success songList is never null; an empty items array yields an empty list,
		        // which ends the caller's paging loop.
		        result.songList = new ArrayList<Song>();
		        JSONArray itemsJson = resultJson.getJSONObject("data").getJSONArray("items");
		        
	            for (int i = 0; i < itemsJson.length(); i++) {
	    	        JSONObject songJson;
	    	        songJson = (JSONObject) itemsJson.get(i);
	    		    
	    	        Song newSong = new Song(
	    	        		songJson.getString("id"),
	    	        		songJson.getString("title"),
	    	        		songJson.getString("url"),
	    	        		songJson.getInt("position"),
	    	        		songJson.getInt("duration_seconds"));
	    	        // incremental_type is read for every item, in full downloads too, so one item
	    	        // without it fails the whole page.
	    	        newSong.setAuxIncrementalType(songJson.getString("incremental_type"));
	    	        
	    	        result.songList.add(newSong);
	            }
            }
    		catch(JSONException ex) {
    			throw(new JsonServiceClient.JsonClientException(ex)); 
    		}
            
            return result;
    }
}
