/*
 * Builds YouTube Data API requests, sends them through WebServiceClient and parses the JSON
 * replies. One call turns a user name or channel id into the channel's uploads playlist id. The
 * other fetches one page of up to YOUTUBE_MAX_RESULTS items from a playlist and returns the parsed
 * videos with the next-page token. JSON parse failures in either reply are logged and rethrown as
 * WebServiceClientException, the type the request call also declares, so callers handle both kinds
 * of failure in one place.
 */
package com.dravodex.pelbenor.lib.youtube.network.proxy;

import android.util.Log;

import com.dravodex.pelbenor.lib.core.helper.StringHelper;
import com.dravodex.pelbenor.lib.core.model.YoutubeVideo;
import com.dravodex.pelbenor.lib.core.network.proxy.WebServiceClient;

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YoutubeApiProxy {
	public static String YOUTUBE_API_BASE_URL = "https://www.googleapis.com/youtube/v3";
	public static String YOUTUBE_ANDROID_API_KEY = "YOUR_YOUTUBE_API_KEY";
	/**
	 * Page size sent as maxResults for playlist items.
	 */
	public static int YOUTUBE_MAX_RESULTS = 50;


	/**
	 *
	 * @param userChannel
	 * @return playlistId
	 * @throws WebServiceClient.WebServiceClientException
	 */
	public static String playlistForUserChannel(String originalUrl, String userChannel) throws WebServiceClient.WebServiceClientException {
		String url = YOUTUBE_API_BASE_URL + "/channels";

		Hashtable<String, String> parameters = new Hashtable<String, String>();
		parameters.put("key", YOUTUBE_ANDROID_API_KEY);
		parameters.put("part", "contentDetails");
		// Only the first matching channel is read, so one result is enough.
		parameters.put("maxResults", Integer.toString(1));

		// A URL containing /user/ in any letter case is looked up by user name; any other URL
		// sends the value as a channel id, e.g. the empty url that getUrl returns when none is set
		// takes the id path.
		if (originalUrl.toLowerCase().contains("/user/"))
			parameters.put("forUsername", userChannel);
		else
			parameters.put("id", userChannel);

		String resultString = WebServiceClient.getResultAsString(url, parameters);

		return parsePlaylist(resultString);
	}

    public static YoutubeVideoResult videoList(String playlist, String nextPageToken) throws WebServiceClient.WebServiceClientException {
		String url = YOUTUBE_API_BASE_URL + "/playlistItems";

		Hashtable<String, String> parameters = new Hashtable<String, String>();
		parameters.put("key", YOUTUBE_ANDROID_API_KEY);
		parameters.put("part", "snippet,contentDetails");
		parameters.put("maxResults", Integer.toString(YOUTUBE_MAX_RESULTS));
		parameters.put("playlistId", playlist);

		// Leaving out pageToken returns the first page of the playlist.
		if (!StringHelper.isNullOrEmpty(nextPageToken)) {
            parameters.put("pageToken", nextPageToken);
        }

		String resultString = WebServiceClient.getResultAsString(url, parameters);

		return parseVideoList(resultString);
	}

    private static YoutubeVideoResult parseVideoList(String resultString) throws WebServiceClient.WebServiceClientException {
		try {
			ArrayList<YoutubeVideo> youtubeVideoList = new ArrayList<YoutubeVideo>();

			JSONObject result = new JSONObject(resultString);

			JSONArray items = result.getJSONArray("items");
			for (int i = 0; i < items.length(); i++) {
				JSONObject item = items.getJSONObject(i);

				// Items the parser rejects come back as null and are skipped, so a page can hold
				// fewer videos than the reply has items.
				YoutubeVideo youtubeVideo = YoutubeVideo.parseFromJson(item);
				if (youtubeVideo != null) {
				    youtubeVideoList.add(youtubeVideo);
                }
			}

			// The null fallback gives null on the last page, which the activity reads as no more
			// pages.
			String nextPageToken = result.optString("nextPageToken", null);

			return new YoutubeVideoResult(nextPageToken, youtubeVideoList);

		} catch (JSONException e) {
			Log.e("PelbeNor", "Error parsing youtube response");
			throw new WebServiceClient.WebServiceClientException(e);
		}
	}

	// Returns the channel's "uploads" playlist id, or null when no channel was found
	private static String parsePlaylist(String resultString) throws WebServiceClient.WebServiceClientException {
		try {
			JSONArray items = new JSONObject(resultString).getJSONArray("items");

			// Reads items[0].contentDetails.relatedPlaylists.uploads; an empty items array means
			// no channel matched and yields null, while a missing nested key throws and becomes a
			// WebServiceClientException.
			return (items.length() > 0) ? items.getJSONObject(0)
					.getJSONObject("contentDetails")
					.getJSONObject("relatedPlaylists")
					.getString("uploads")
					: null;

		} catch (JSONException e) {
			Log.e("PelbeNor", "Error parsing youtube response");
			throw new WebServiceClient.WebServiceClientException(e);
		}
	}

    /**
     * Holds one page of parsed videos together with the token for the following page.
     */
    public static class YoutubeVideoResult {
    	private String nextPageToken;
    	private ArrayList<YoutubeVideo> youtubeVideoList;
    	
    	public YoutubeVideoResult(String nextPageToken, ArrayList<YoutubeVideo> youtubeVideoList) {
    		this.nextPageToken = nextPageToken;
    		this.youtubeVideoList = youtubeVideoList;
    	}
    	
    	public String getNextPageToken() {
			return nextPageToken;
		}
    	
    	public ArrayList<YoutubeVideo> getYoutubeVideoList() {
			return youtubeVideoList;
		}
    }
}
