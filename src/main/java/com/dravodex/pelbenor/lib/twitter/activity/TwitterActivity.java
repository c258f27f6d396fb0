/*
 * Shows a paged tweet list for this app module once Twitter authorization succeeds.
 * onPostCreateActivity asks TwitterClient to authorize and loads the first page only on success.
 * Later pages are requested as the list scrolls, keyed by the max tweet id the list reports. A
 * status field and the token of the latest request match each async result to the request still
 * pending. Every activity result is forwarded to TwitterClient.
 */
package com.dravodex.pelbenor.lib.twitter.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.dravodex.pelbenor.lib.R;
import com.dravodex.pelbenor.lib.core.activity.AppModuleStartBaseActivity;
import com.dravodex.pelbenor.lib.twitter.model.AppModuleTwitter;
import com.dravodex.pelbenor.lib.twitter.model.Twitt;
import com.dravodex.pelbenor.lib.twitter.network.TwitterClient;
import com.dravodex.pelbenor.lib.twitter.view.TwitterTweetListView;

import java.util.List;

public class TwitterActivity extends AppModuleStartBaseActivity
						implements TwitterTweetListView.TwitterTweetListViewListener, TwitterClient.TwitterClientGetTwittsListener {
	
	/**
	 * Idle allows a new page request. The two retrieving states mark a request in flight, and
	 * either result callback sets status back to Idle.
	 */
	private enum TwitterActivity_Status {
		Idle, 
		RetrievingFirstPage, 
		RetrievingNewPage			
	}

	// configurable constants
	public static int TwitterActivity_TWEETS_PER_PAGE = 30;
	
	TwitterTweetListView twitterTweetListView;

	private TwitterActivity_Status status = TwitterActivity_Status.Idle;
	/**
	 * Holds the token returned by the latest asyncGetTwitts call; results carrying any other token
	 * are dropped.
	 */
	private int asyncGetTwittsToken = 0;
	
	private AppModuleTwitter appModuleTwitter;
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    // Every result, whatever its request code, is passed on to TwitterClient.
	    TwitterClient.reportOnActivityResult(requestCode, resultCode, data);
    }
	
	@Override
	protected void onPreCreateActivity(Bundle savedInstanceState) {
		super.onPreCreateActivity(savedInstanceState);
		appModuleTwitter = new AppModuleTwitter(appModule);
	}
	
	@Override
	protected void onCreateActivity(Bundle savedInstanceState) {
		super.onCreateActivity(savedInstanceState);
		buildUi();
	}
	
	@Override
	protected void onPostCreateActivity(Bundle savedInstanceState) {
		super.onPostCreateActivity(savedInstanceState);
		TwitterClient.asyncAuthorize(this, new TwitterClient.TwitterClientAuthorizeListener() {
			@Override
			public void onAuthorizeOk() {
				startRetrievingFirstPage();
			}
			@Override
			public void onAuthorizeError() {
				Toast.makeText(TwitterActivity.this, R.string.generic_network_error, Toast.LENGTH_SHORT).show();			
			}
			@Override
			public void onAuthorizeCancel() {
				Toast.makeText(TwitterActivity.this, R.string.mod_twitter_authorize_error, Toast.LENGTH_SHORT).show();				
			}
		});
	}

	private void buildUi() {
		twitterTweetListView = new TwitterTweetListView(this, this);
		appModuleBaseActivityMainContainer.addView(twitterTweetListView);
	}
	
	private void startRetrievingFirstPage() {
		status = TwitterActivity_Status.RetrievingFirstPage;
		actionBar.showSpinningWheel(null);
		// The first page passes 0L as the max tweet id and starts without checking status.
		asyncGetTwittsToken = TwitterClient.asyncGetTwitts(appModuleTwitter.getInputData(), 0L, TwitterActivity_TWEETS_PER_PAGE, this);
	}
	
	private void startRetrievingNewPage(long maxTwittId) {
		// Only one page request runs at a time; scroll requests that arrive while one is pending
		// are ignored, not queued.
		if (status != TwitterActivity_Status.Idle) {
			// do nothing
			return;
		}
		status = TwitterActivity_Status.RetrievingNewPage;
		actionBar.showSpinningWheel(null);
		asyncGetTwittsToken = TwitterClient.asyncGetTwitts(appModuleTwitter.getInputData(), maxTwittId, TwitterActivity_TWEETS_PER_PAGE, this);
	}
	
	@Override
	public void onGetTwittsOk(int token, List<Twitt> twittList) {
		if (token != asyncGetTwittsToken) {
			// do nothing
			return;
		}
		if (status == TwitterActivity_Status.RetrievingFirstPage || status == TwitterActivity_Status.RetrievingNewPage) {
			actionBar.hideSpinningWheel();
			status = TwitterActivity_Status.Idle;
			// First and later pages are both appended, since the list starts empty.
			twitterTweetListView.addMoreTweets(twittList);
		}
	}
	
	@Override
	public void onGetTwittsError(int token) {
		if (token != asyncGetTwittsToken) {
			// do nothing
			return;
		}
		if (status == TwitterActivity_Status.RetrievingFirstPage || status == TwitterActivity_Status.RetrievingNewPage) {
			actionBar.hideSpinningWheel();
			status = TwitterActivity_Status.Idle;
			Toast.makeText(this, R.string.generic_network_error, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onTweetClicked(Twitt twitt) {
		TweetDetailsActivity.start(this, appCode, appModuleId, twitt, null);
	}

	@Override
	public void onMoreTweetsRequested(long maxTwittId) {
		startRetrievingNewPage(maxTwittId);
	}

}
