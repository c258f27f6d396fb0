/*
 * Shows a paged list of videos for a configured channel or playlist and opens a tapped video in an
 * external app. Creation adds the list view and then requests the first page. Each later page is
 * requested when the list view asks for more, but only if the last reply carried a next-page
 * token. The status field and the token returned by each async request together filter the
 * callbacks: only the reply to the latest request, arriving while a request is in flight, changes
 * the spinner, the status or the list.
 */
package com.dravodex.pelbenor.lib.youtube.activity;

import android.os.Bundle;
import android.widget.Toast;

import com.dravodex.pelbenor.lib.R;
import com.dravodex.pelbenor.lib.core.activity.AppModuleStartBaseActivity;
import com.dravodex.pelbenor.lib.core.helper.ActivityLauncherHelper;
import com.dravodex.pelbenor.lib.core.helper.StringHelper;
import com.dravodex.pelbenor.lib.core.model.YoutubeVideo;
import com.dravodex.pelbenor.lib.youtube.model.AppModuleYoutube;
import com.dravodex.pelbenor.lib.youtube.network.YoutubeClient;
import com.dravodex.pelbenor.lib.youtube.view.YoutubeVideoListView;

import java.util.List;

public class YoutubeActivity extends AppModuleStartBaseActivity implements YoutubeVideoListView.YoutubeVideoListViewListener, YoutubeClient.YoutubeClientGetVideosListener {
	
	/**
	 * Idle means no request is in flight; the two retrieving states say which page is loading,
	 * though both callbacks treat them alike.
	 */
	private enum YoutubeActivity_Status {
		Idle,
		RetrievingFirstPage,
		RetrievingNewPage
	};
	
	private AppModuleYoutube appModuleYoutube;
	private YoutubeActivity_Status status = YoutubeActivity_Status.Idle;
	private YoutubeVideoListView youtubeVideoListView = null;
	/**
	 * Token of the most recent request; replies carrying any other token are dropped.
	 */
	private int asyncGetVideosToken = 0;
    /**
     * Next-page token from the last successful reply; null or empty means no further page is
     * known.
     */
    private String nextPageToken = null;
	
	
	
	@Override
	protected void onPreCreateActivity(Bundle savedInstanceState) {
		super.onPreCreateActivity(savedInstanceState);
		appModuleYoutube = new AppModuleYoutube(appModule);
	}
	
	
	
	@Override
	protected void onCreateActivity(Bundle savedInstanceState) {
		super.onCreateActivity(savedInstanceState);
		buildUi();
	}
	
	
	
	@Override
	protected void onPostCreateActivity(Bundle savedInstanceState) {
		super.onPostCreateActivity(savedInstanceState);
		// Both reply handlers depend on youtubeVideoListView and actionBar, so the first request
		// starts only after the view is built.
		startRetrievingFirstPage();
	}
	
	
	
	private void buildUi() {
		youtubeVideoListView = new YoutubeVideoListView(this, this);
		appModuleBaseActivityMainContainer.addView(youtubeVideoListView);
	}
	
	
	
    private void startRetrievingFirstPage() {
    	status = YoutubeActivity_Status.RetrievingFirstPage;
		actionBar.showSpinningWheel(null);
		
		// A null page token asks for the first page, and the returned token replaces any earlier
		// one, so replies to older requests are ignored.
		asyncGetVideosToken = YoutubeClient.asyncGetVideos(appModuleYoutube.getUrl(), appModuleYoutube.getYoutubeListType(),
				appModuleYoutube.getUser(), appModuleYoutube.getPlaylist(), null, this);
    }
    
    private void startRetrievingNewPage(String nextPageToken) {
		// Only one request runs at a time: a request for more videos that arrives while any page
		// is loading is dropped, and the list may ask again later.
		if (status != YoutubeActivity_Status.Idle) {
            return;
        }
		
		status = YoutubeActivity_Status.RetrievingNewPage;
		actionBar.showSpinningWheel(null);
		
		asyncGetVideosToken = YoutubeClient.asyncGetVideos(appModuleYoutube.getUrl(), appModuleYoutube.getYoutubeListType(),
				appModuleYoutube.getUser(), appModuleYoutube.getPlaylist(), nextPageToken, this);
    }
	
	
	
	//YoutubeClientGetVideosListener methods
	@Override
	public void onGetVideosError(int token) {
		// Both checks must pass, so a reply to an older request, or one arriving while Idle,
		// leaves the spinner and the list untouched.
		if (token != asyncGetVideosToken) { return; }
		if ((status != YoutubeActivity_Status.RetrievingFirstPage) && (status != YoutubeActivity_Status.RetrievingNewPage)) { return; }
		
		actionBar.hideSpinningWheel();
		status = YoutubeActivity_Status.Idle;
		// Status returns to Idle and nextPageToken is unchanged, so the next request for more
		// videos retries the same page.
		Toast.makeText(YoutubeActivity.this, R.string.generic_network_error, Toast.LENGTH_SHORT).show();
	}
	
    
    @Override
	public void onGetVideosOk(int token, List<YoutubeVideo> youtubeVideoList, String nextPageToken) {
		if (token != asyncGetVideosToken) { return; }
		if ((status != YoutubeActivity_Status.RetrievingFirstPage) && (status != YoutubeActivity_Status.RetrievingNewPage)) { return; }
		
		actionBar.hideSpinningWheel();
		status = YoutubeActivity_Status.Idle;
		this.nextPageToken = nextPageToken;
		
		// The flag tells the list whether another page exists, e.g. a null or empty token gives
		// false.
		youtubeVideoListView.addMoreVideos(youtubeVideoList, !StringHelper.isNullOrEmpty(nextPageToken));
	}



	//YoutubeVideoListViewListener Methods
    @Override
	public void onYoutubeVideoClicked(String youtubeId) {
		// The video id becomes the v query parameter of a watch URL, which is handed to an
		// external app.
		String url = "https://www.youtube.com/watch?v=" + youtubeId;
    	ActivityLauncherHelper.launchUrlOnExternalApp(YoutubeActivity.this, url);
	}



	@Override
	public void onMoreVideosRequested(int offset) {
		// Without a stored token the last page has already been shown, so nothing is requested.
		if (!StringHelper.isNullOrEmpty(nextPageToken)) {
            startRetrievingNewPage(nextPageToken);
        }
	}
}
