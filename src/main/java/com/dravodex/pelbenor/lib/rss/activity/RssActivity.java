/*
 * Lists the entries of one RSS feed, whose url comes from the module JSON, in pages read
 * asynchronously from local storage through the RssStorageManager singleton. After the UI is
 * built, onPostCreateActivity registers as a listener, matches any network update already running,
 * asks the manager to refresh if the feed is stale and reads the first page. A status field and a
 * request token let only the answer to the latest read change the list, and a finished network
 * update starts a new first-page read. The spinning wheel stays on while either a read or a
 * network update is running.
 */
package com.dravodex.pelbenor.lib.rss.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.dravodex.pelbenor.lib.R;
import com.dravodex.pelbenor.lib.core.activity.AppModuleStartBaseActivity;
import com.dravodex.pelbenor.lib.core.theme.DynamicTheme;
import com.dravodex.pelbenor.lib.core.view.CustomButton;
import com.dravodex.pelbenor.lib.rss.model.AppModuleRss;
import com.dravodex.pelbenor.lib.rss.model.FeedEntry;
import com.dravodex.pelbenor.lib.rss.storagemanager.RssStorageManager;
import com.dravodex.pelbenor.lib.rss.view.RssListView;

import java.util.List;

public class RssActivity extends AppModuleStartBaseActivity
implements RssStorageManager.RssStorageManagerListener, RssListView.RssListViewListener {

	/* Constants
	 */
	public static int ARTICLES_PER_PAGE = 30;
	
	/* Internal status
	 */
	private enum Status { Idle, RetrievingFirstPage, RetrievingNewPage };
	/**
	 * Idle means no local read is pending. A new page is requested only from Idle, so scrolling
	 * cannot start overlapping reads.
	 */
	private Status status = Status.Idle;
	
	/**
	 * True between onRssUpdateStarted and its finish or error. It keeps the wheel on when a local
	 * read ends during a network update.
	 */
	private boolean updatingFromNetwork = false;	
	
	/**
	 * Token from the latest asyncGetEntriesOlderThan call. Answers that carry any other token are
	 * stale and are ignored.
	 */
	private int asyncGetEntriesOlderThanToken = 0;

	/* Input parameters
	 */
	private AppModuleRss appModuleRss;

	/* Contained views
	 */
	private RssListView rssListView;

	/* Utils
	 */
	private RssStorageManager rssStorageManager;
	
	@Override
	protected void onPreCreateActivity(Bundle savedInstanceState) {
		super.onPreCreateActivity(savedInstanceState);
		
		// Get input parameters
		appModuleRss = new AppModuleRss(appModule);
	}

	@Override
	protected void onCreateActivity(Bundle savedInstanceState) {
		super.onCreateActivity(savedInstanceState);
		
		// Build user interface
		buildUi();
	}

	@Override
	protected void onPostCreateActivity(Bundle savedInstanceState) {
		super.onPostCreateActivity(savedInstanceState);

		// Register listener
		rssStorageManager = RssStorageManager.getInstance();
		// The listener is registered before the checks below, so start, finish and result
		// callbacks that follow them reach this activity.
		rssStorageManager.registerListener(this);

		// Check if it's already downloading
		if(rssStorageManager.isRssUpdating(appModuleRss.getUrl())){
			// Replays the start callback for an update that is already running, so the wheel and
			// updatingFromNetwork match it.
			onRssUpdateStarted(appModuleRss.getUrl());
		}
		
		// Check staleness
		rssStorageManager.updateRssIfNeeded(appModuleRss.getUrl());

		// Start async retrieval from local storage
		startRetrievingFirstPage();
	}

	@Override
	protected void onDestroy() {
		// Unregister listener
		if(rssStorageManager!=null){
			rssStorageManager.unregisterListener(this);
		}
		
		super.onDestroy();
	}
	
	/* **************************************************************************
	 * Auxiliary
	 * **************************************************************************/

	private void buildUi() {
		
		/* Build action bar
		 */
		
		// Right buttons
		CustomButton refreshButton = new CustomButton(this);
		DynamicTheme.configureImageNavBarButton(refreshButton, "navigation_bar.button1", 0, Color.WHITE, "navigation_bar.background", Color.BLACK, "refresh");
		refreshButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(rssStorageManager!=null){
					// Forces an update whatever its staleness. Progress comes back through
					// onRssUpdateStarted and the finish or error callbacks.
					rssStorageManager.forceUpdateRss(appModuleRss.getUrl());
				}
			}
		});
		actionBar.addRightView(refreshButton);
		
		/* Build main container
		 */
		rssListView = new RssListView(this, this);
		appModuleBaseActivityMainContainer.addView(rssListView);
	}
	
	private void startRetrievingFirstPage(){
		// Starts whatever the current status, and the new token below makes any read still pending
		// from before be dropped when it answers.
		status = Status.RetrievingFirstPage;
		actionBar.showSpinningWheel(null);
		
		// No oldest code is given, which marks this request as the first page rather than a
		// continuation.
		asyncGetEntriesOlderThanToken = rssStorageManager.asyncGetEntriesOlderThan(appModuleRss.getUrl(), null, ARTICLES_PER_PAGE);
	}
	
	private void startRetrievingNewPage(String oldestShownFeedEntryCode){
		// Requests made while a read is pending are ignored. For example, the list asking twice
		// for more before the first answer arrives starts only one read.
		if(status==Status.Idle){
			status = Status.RetrievingNewPage;
			actionBar.showSpinningWheel(null);
	
			asyncGetEntriesOlderThanToken = rssStorageManager.asyncGetEntriesOlderThan(appModuleRss.getUrl(), oldestShownFeedEntryCode, ARTICLES_PER_PAGE);
		}
	}
	
	/* **************************************************************************
	 * LISTENERS
	 * **************************************************************************/

	/* ************
	 * RssStorageManagerListener
	 * ************/

	@Override
	public void onGetEntriesOlderThanOk(int token, String url,	List<FeedEntry> feedEntryList, boolean thereAreMore) {
		// Every condition must hold: the token matches the latest request, the url is this feed's,
		// and a read is pending.
		if(	token==asyncGetEntriesOlderThanToken
		&&	url!=null
		&&	url.equals(appModuleRss.getUrl())
		&&	(status==Status.RetrievingFirstPage || status==Status.RetrievingNewPage)){
			
			if(status==Status.RetrievingFirstPage){
				// The first page replaces the list and later pages are appended. thereAreMore
				// tells the list whether it may ask for more.
				rssListView.replaceFeedEntries(feedEntryList, thereAreMore);
			} else if(status==Status.RetrievingNewPage) {
				rssListView.addMoreFeedEntries(feedEntryList, thereAreMore);
			}
			
			// For example, a local read that ends while a network update runs leaves the wheel on
			// until onRssUpdateFinished or onRssUpdateError hides it.
			if(!updatingFromNetwork){
				actionBar.hideSpinningWheel();
			}
			status = Status.Idle;
		}
	}
	
	@Override
	public void onGetEntriesOlderThanError(int token, String url) {
		if(	token==asyncGetEntriesOlderThanToken
		&&	url!=null
		&&	url.equals(appModuleRss.getUrl())
		&&	(status==Status.RetrievingFirstPage || status==Status.RetrievingNewPage)){
			status = Status.Idle;
			// The wheel shown for this read goes, unless the network update still runs.
			if(!updatingFromNetwork){
				actionBar.hideSpinningWheel();
			}
			Log.e("PelbeNor", "RssActivity: Error retrieving rss-entries from local storage");
		}
	}
	
	@Override
	public void onRssUpdateStarted(String url) {
		if(	url!=null
		&&	url.equals(appModuleRss.getUrl())){
			actionBar.showSpinningWheel(null);
			updatingFromNetwork = true;
		}
	}
	
	@Override
	public void onRssUpdateFinished(String url) {
		if(	url!=null
		&&	url.equals(appModuleRss.getUrl())){
			// Once the network data is stored, the first page is read again so the list shows the
			// new entries.
			actionBar.hideSpinningWheel();
			updatingFromNetwork = false;
			
			startRetrievingFirstPage();
		}
	}
	
	@Override
	public void onRssUpdateError(String url) {
		if(	url!=null
		&&	url.equals(appModuleRss.getUrl())){
			actionBar.hideSpinningWheel();
			updatingFromNetwork = false;
			// Only a toast is shown, and the list keeps what was last read from storage.
			Toast.makeText(this, R.string.generic_network_error, Toast.LENGTH_SHORT).show();
		}
	}
	
	/* ************
	 * RssListViewListener
	 * ************/

	@Override
	public void onFeedEntryClicked(String feedEntryCode) {
		// Null extras let FeedEntryActivity.start create its own bundle for the entry code.
		FeedEntryActivity.start(this, appCode, appModuleId, feedEntryCode, null);
	}

	@Override
	public void onMoreFeedEntriesRequested(String oldestShownFeedEntryCode) {
		startRetrievingNewPage(oldestShownFeedEntryCode);
	}
	
}
