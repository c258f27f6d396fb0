/*
 * Reads the YouTube list settings from the custom_parameters object of the module's JSON. The url
 * getter falls back to an empty string, while the list type and user getters throw a
 * RuntimeException when their key is absent. The playlist getter returns null when the key is
 * missing or holds JSON null.
 */
package com.dravodex.pelbenor.lib.youtube.model;

import com.dravodex.pelbenor.lib.core.model.AppModule;

import org.json.JSONException;

public class AppModuleYoutube extends AppModule {
	/**
	 * Values that youtube_list_type is compared against by the two type checks.
	 */
	public static String YOUTUBE_LIST_TYPE_UPLOADED = "UPLOADED";
	public static String YOUTUBE_LIST_TYPE_PLAYLIST = "PLAYLIST";

	
	public AppModuleYoutube(AppModule appModule) {
		super(appModule);
	}
	
	public String getUrl() {
		String shortUrl = "";
		
		try {
			shortUrl = appModuleJson.getJSONObject("custom_parameters").getString("url");
		} catch (JSONException e) {
		}
		
		return shortUrl;
	}
	
	public String getYoutubeListType() {
        try {
			return appModuleJson.getJSONObject("custom_parameters").getString("youtube_list_type");
		} catch (JSONException e) {
			throw new RuntimeException("youtube_list_type is required in JSON app_module.custom_parameters");
		}
    }
    
    public boolean isTypeUploaded() {
    	return YOUTUBE_LIST_TYPE_UPLOADED.equals(getYoutubeListType());
    }
    
    public boolean isTypePlaylist() {
    	return YOUTUBE_LIST_TYPE_PLAYLIST.equals(getYoutubeListType());
    }
    
    public String getUser() {
        try {
			return appModuleJson.getJSONObject("custom_parameters").getString("user");
		} catch (JSONException e) {
			throw new RuntimeException("user is required in JSON app_module.custom_parameters");
		}
    }
    
    public String getPlaylist() {
        try {
			// isNull is true for both a missing key and a JSON null, so the catch is reached only
			// when custom_parameters itself is absent.
			return appModuleJson.getJSONObject("custom_parameters").isNull("playlist") ?
			    null : appModuleJson.getJSONObject("custom_parameters").getString("playlist");
		} catch (JSONException e) {
			throw new RuntimeException("playlist is required in JSON app_module.custom_parameters");
		}
    }

}
