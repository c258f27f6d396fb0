/*
 * Loads the Twitter authorize page in a WebView and returns the outcome to the activity that
 * started it. start launches this screen for a result, passing the page address as an extra. When
 * the page navigates to a URL containing the callback string, the client stops loading and
 * finishes with RESULT_OK, carrying either an oauth_verifier or a denied extra. Any failure during
 * setup shows a network error toast and closes the screen.
 */
package com.dravodex.pelbenor.lib.twitter.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dravodex.pelbenor.lib.R;

public class TwitterAuthorizeActivity extends Activity {

	public static final String TWITTER_AUTHORIZE_CALLBACK = "callback://pelbenor-twitter";
	
	public static void start(Activity parentActivity, String authorizeUrl) {
		Intent intent = new Intent(parentActivity, TwitterAuthorizeActivity.class);
		intent.putExtra("authorize_url", authorizeUrl);
		try {
			// The transition override after this block runs whether or not the launch succeeded.
			parentActivity.startActivityForResult(intent, 888);
		} catch (ActivityNotFoundException e) {
			Log.e("PelbeNor", "Activity " + TwitterAuthorizeActivity.class.getName() + " could NOT be started. Perhaps is not defined in AndroidManifest.xml");
			Toast.makeText(parentActivity, "Error authorizing against twitter", Toast.LENGTH_SHORT).show();
		}
		parentActivity.overridePendingTransition(R.anim.scale_up_from_center, 0);		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.twitter_authorize_activity);
			LinearLayout container = (LinearLayout)findViewById(R.id.twitter_authorize_activity_container);
			container.setBackgroundColor(Color.parseColor("#AA000000"));
			
			Intent intent = this.getIntent();
			// A missing extra throws into the catch below, which shows a toast and finishes
			// instead of crashing.
			if (intent == null || intent.getExtras() == null || intent.getExtras().getString("authorize_url") == null) {
				// authorize_url is required
				Log.e("PelbeNor", "TwitterAuthorizeActivity: authorize_url intent-extra is required");
				throw new RuntimeException("TwitterAuthorizeActivity: authorize_url intent-extra is required");
			}
			String authorize_url = intent.getExtras().getString("authorize_url");
			
			WebView webView = (WebView)findViewById(R.id.twitter_authorize_activity_webview);
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
				// deprecated in API version 18								
				webView.getSettings().setSavePassword(false);
			}
			
			webView.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					boolean interceptPage = false;
					// Both outcomes return RESULT_OK, so the caller tells them apart by whether
					// oauth_verifier or denied is present. Returning true stops the WebView from
					// loading the callback URL.
					if (url.contains(TWITTER_AUTHORIZE_CALLBACK)) {
						interceptPage = true;
						Uri uri = Uri.parse(url);
						String oauthVerifier = uri.getQueryParameter("oauth_verifier");
						Intent resultIntent = new Intent();
						if (oauthVerifier != null) {
							resultIntent.putExtra("oauth_verifier", oauthVerifier);
						} else {
							// the user did NOT grant permission
							String denied = uri.getQueryParameter("denied");
							resultIntent.putExtra("denied", denied);
						}
						setResult(RESULT_OK, resultIntent);
						finish();
					}
					return interceptPage;
				}
			});
			webView.loadUrl(authorize_url);
		} catch(Throwable t) {
			Toast.makeText(TwitterAuthorizeActivity.this, R.string.generic_network_error, Toast.LENGTH_SHORT).show();
			finish();
		}
	}
	
	@Override
	public void finish() {
		super.finish();
		// Every call to finish plays the scale-down animation, matching the scale-up used by
		// start.
		overridePendingTransition(0, R.anim.scale_down_to_center);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Leaving the screen closes it for good, and calling super.finish directly skips the
		// animation override above.
		super.finish();
	}
	
}
