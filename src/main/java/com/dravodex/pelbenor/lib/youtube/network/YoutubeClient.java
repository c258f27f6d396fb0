/*
 * Runs video-list requests on a background task and reports each result to the caller's listener,
 * tagged with the task's token. When no playlist id is given, the user or channel is first
 * resolved to its uploads playlist. A static map shared by all requests keeps each resolved id, so
 * a user needs only one successful network lookup per process. One page of the playlist is then
 * fetched with the given page token.
 */
package com.dravodex.pelbenor.lib.youtube.network;

import com.dravodex.pelbenor.lib.core.helper.CustomAsyncTask;
import com.dravodex.pelbenor.lib.core.helper.StringHelper;
import com.dravodex.pelbenor.lib.core.model.YoutubeVideo;
import com.dravodex.pelbenor.lib.youtube.network.proxy.YoutubeApiProxy;

import java.util.Hashtable;
import java.util.List;

public class YoutubeClient {
	public static String YOUTUBE_LIST_TYPE_UPLOADED = "UPLOADED";
	public static String YOUTUBE_LIST_TYPE_PLAYLIST = "PLAYLIST";

	
	// Map to keep track of userChannel-playlist information
	public static Hashtable<String, String> userChannelToPlaylistMap = new Hashtable<String, String>();


    
    public interface YoutubeClientGetVideosListener {
    	public void onGetVideosOk(int token, List<YoutubeVideo> youtubeVideoList, String nextPageToken);
    	public void onGetVideosError(int token);
    }
    
    /**
     * Returns the token the caller keeps to match the later callback; the listener is required
     * because both outcomes are delivered only through it.
     */
    public static int asyncGetVideos(String url, String youtubeListType, String user, String playlist, String nextPageToken, final YoutubeClientGetVideosListener youtubeClientGetVideosListener) {
        if (youtubeClientGetVideosListener == null) {
			throw new RuntimeException("youtubeClientGetVideosListener cannot be null");
		}

		GetVideosIn getVideosIn = new GetVideosIn();
		getVideosIn.url = url;
        getVideosIn.youtubeListType = youtubeListType;
		getVideosIn.user = user;
		getVideosIn.playlist = playlist;
		getVideosIn.nextPageToken = nextPageToken;
		getVideosIn.youtubeClientGetVideosListener = youtubeClientGetVideosListener;
		
		return new GetVideosTask().executeAsync(getVideosIn);
    }
    
    

	
	private static class GetVideosIn {
		String url;
        String youtubeListType;
		String user;
    	String playlist;
    	String nextPageToken;
    	YoutubeClientGetVideosListener youtubeClientGetVideosListener;
	}
	
	private static class GetVideosOut {
    	String nextPageToken;
    	List<YoutubeVideo> youtubeVideoList;
	}
	
	private static class GetVideosTask extends CustomAsyncTask<GetVideosIn, GetVideosOut> {
    	
		@Override
		protected GetVideosOut executeInBackground(GetVideosIn in) throws Throwable {
			GetVideosOut out = new GetVideosOut();
			
			// An empty playlist counts as missing too, e.g. "" triggers the map lookup and, on a
			// miss, a channel request.
			if (StringHelper.isNullOrEmpty(in.playlist)) { //if playlist not passed, we try to obtain the uploaded playlist
                in.playlist = userChannelToPlaylistMap.get(in.user);
				if (StringHelper.isNullOrEmpty(in.playlist)) {
					in.playlist = YoutubeApiProxy.playlistForUserChannel(in.url, in.user);
					if (StringHelper.isNullOrEmpty(in.playlist)) {
						// A null from the channel lookup means no channel matched; failing here
						// keeps videoList from being called without a playlist id.
						throw new Exception("Could not retrieve a valid playlist for user/channel");
					}

                    userChannelToPlaylistMap.put(in.user, in.playlist);
				}
			}
			
			YoutubeApiProxy.YoutubeVideoResult youtubeVideoResult = YoutubeApiProxy.videoList(in.playlist, in.nextPageToken);
    		
    		out.nextPageToken = youtubeVideoResult.getNextPageToken();
    		out.youtubeVideoList = youtubeVideoResult.getYoutubeVideoList();
			
			return out;
		}

		@Override
		protected void onOk(int token, GetVideosIn in, GetVideosOut out) {
			// The input object carries the listener, so each result goes back to the caller that
			// started this request.
			in.youtubeClientGetVideosListener.onGetVideosOk(token, out.youtubeVideoList, out.nextPageToken);
		}

		@Override
		protected void onError(int token, GetVideosIn in, Throwable e) {
			in.youtubeClientGetVideosListener.onGetVideosError(token);
		}
    }
}
