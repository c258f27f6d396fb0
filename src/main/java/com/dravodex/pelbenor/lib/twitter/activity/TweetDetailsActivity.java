/*
 * Shows one tweet in full, with a share button in the action bar and retweet and reply actions
 * from TweetDetailsView. The tweet arrives in the launch bundle, and loadInputParams runs in the
 * pre-create step so twitt is set before buildUi hands it to the view. Each retweet or reply locks
 * the view's buttons, shows the spinner and starts an async TwitterClient call. The matching ok or
 * error callback then hides the spinner, shows a toast and unlocks the buttons.
 */
package com.dravodex.pelbenor.lib.twitter.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.dravodex.pelbenor.lib.R;
import com.dravodex.pelbenor.lib.core.activity.AppModuleBaseActivity;
import com.dravodex.pelbenor.lib.core.helper.ActivityLauncherHelper;
import com.dravodex.pelbenor.lib.core.theme.DynamicTheme;
import com.dravodex.pelbenor.lib.core.view.CustomButton;
import com.dravodex.pelbenor.lib.twitter.model.Twitt;
import com.dravodex.pelbenor.lib.twitter.network.TwitterClient;
import com.dravodex.pelbenor.lib.twitter.view.TweetDetailsView;

public class TweetDetailsActivity extends AppModuleBaseActivity 
						implements TweetDetailsView.TweetDetailsViewListener, TwitterClient.TwitterClientRetweetListener, 
						TwitterClient.TwitterClientReplyListener{
	
	// input params
	private Twitt twitt;
	
	private TweetDetailsView tweetDetailsView;

	public static void start(Activity fromActivity, int appCode, int appModuleId, Twitt twitt, Bundle bundle) {
		// Bundle.EMPTY is a shared instance, so a caller passing it gets a fresh bundle rather
		// than having the shared one written into.
		if (bundle == null || Bundle.EMPTY.equals(bundle)) {
			bundle = new Bundle();
		}
		bundle.putSerializable("twitt", twitt);
		start(fromActivity, TweetDetailsActivity.class, appCode, appModuleId, bundle);
	}
	
	@Override
	protected void onPreCreateActivity(Bundle savedInstanceState) {
		super.onPreCreateActivity(savedInstanceState);
		loadInputParams();
	}
	
	@Override
	protected void onCreateActivity(Bundle savedInstanceState) {
		super.onCreateActivity(savedInstanceState);
		buildUi();
	}
	
	private void loadInputParams() {
		Bundle bundle = this.getIntent().getExtras();
		// A missing bundle or key fails at once, since every later step reads twitt.
		if (bundle == null || !bundle.containsKey("twitt")) {
			throw new RuntimeException("TweetDetailsActivity: twitt is MANDATORY");
		}
		twitt = (Twitt)bundle.getSerializable("twitt");
	}
	
	private void buildUi() {
        CustomButton shareButton = new CustomButton(this);
        DynamicTheme.configureImageNavBarButton(shareButton, "navigation_bar.button1", 0, Color.WHITE, "navigation_bar.background", Color.BLACK, "share");
        shareButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				share();
			}
		});
        actionBar.addRightView(shareButton);
        
		tweetDetailsView = new TweetDetailsView(this, this);
		tweetDetailsView.setTwitt(twitt);
		appModuleBaseActivityMainContainer.addView(tweetDetailsView);
	}
	
	private void share() {
		// The shared text has the form @screenName: text, e.g. "@someone: hello" for a tweet by
		// someone saying hello.
		String sharedText = "@" + twitt.getUserScreenName() + ": " + twitt.getTwittText();
		ActivityLauncherHelper.shareText(this, sharedText);		
	}
	
	@Override
	public void onRetweetButtonClicked() {
		// The buttons stay locked until one of the retweet callbacks unlocks them.
		tweetDetailsView.lockButtons();
		actionBar.showSpinningWheel(null);
		TwitterClient.asyncRetweet(twitt.getTwittId(), this);
	}

	@Override
	public void onReplyButtonClicked(String message) {
		tweetDetailsView.lockButtons();
		actionBar.showSpinningWheel(null);
		TwitterClient.asyncReply(twitt.getTwittId(), message, this);
	}

	@Override
	public void onRetweetOk(int token) {
		actionBar.hideSpinningWheel();
		Toast.makeText(this, R.string.mod_twitter_retweeted_successfully, Toast.LENGTH_SHORT).show();		
		tweetDetailsView.unlockButtons();
	}

	@Override
	public void onRetweetError(int token) {
		actionBar.hideSpinningWheel();		
		Toast.makeText(this, R.string.generic_network_error, Toast.LENGTH_SHORT).show();
		tweetDetailsView.unlockButtons();
	}

	@Override
	public void onReplyOk(int token) {
		actionBar.hideSpinningWheel();
		Toast.makeText(this, R.string.mod_twitter_replied_successfully, Toast.LENGTH_SHORT).show();
		// Only a successful reply clears the text box; on error the typed message stays for
		// another try.
		tweetDetailsView.clearReplyTextBox();
		tweetDetailsView.unlockButtons();
	}

	@Override
	public void onReplyError(int token) {
		actionBar.hideSpinningWheel();
		Toast.makeText(this, R.string.generic_network_error, Toast.LENGTH_SHORT).show();
		tweetDetailsView.unlockButtons();
	}
	
}
