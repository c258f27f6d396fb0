/*
 * Supplies the template all these screens share: onCreate runs onPreCreateActivity,
 * onCreateActivity and onPostCreateActivity in that order, and any Throwable from them opens the
 * error screen and closes this one. The static start helper opens a screen with optional extras
 * and a slide animation, and finish slides the other way.
 */
package com.dravodex.pelbenor.lib.core.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Window;

import com.dravodex.pelbenor.lib.R;
import com.dravodex.pelbenor.lib.core.helper.Configuration;

public abstract class CoreActivity extends FragmentActivity {
	
	public static void start(Activity fromActivity, Class<? extends CoreActivity> activityClass, Bundle bundle) {
		Intent intent = new Intent(fromActivity, activityClass);
		// Extras are attached only for a non-null bundle that is not the shared Bundle.EMPTY
		// instance.
		if (bundle != null && !bundle.equals(Bundle.EMPTY)) {
			intent.putExtras(bundle);
		}
		try {
			fromActivity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Log.e("PelbeNor", "Activity " + activityClass.getName() + " could NOT be started. Perhaps is not defined in AndroidManifest.xml", e);
			ErrorCoreActivity.start(fromActivity, e); // go screaming to GA...
		}
		fromActivity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			Configuration.setContext(getApplicationContext());
			// Must come before the hooks, since requestWindowFeature has to precede
			// setContentView.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			onPreCreateActivity(savedInstanceState);
			onCreateActivity(savedInstanceState);
			onPostCreateActivity(savedInstanceState);
		} catch (Throwable e) {
			Log.e("PelbeNor", "Error creating activity", e);
			ErrorCoreActivity.start(this, e); // go screaming to GA...
			finishWithoutTransition();
		}
	}

	@Override 
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}
	
	public void finishWithoutTransition() {
		// Calls Activity.finish directly, bypassing CoreActivity.finish and any subclass finish
		// override along with their animations.
		super.finish();
	}
	
	protected void onPreCreateActivity(Bundle savedInstanceState) {}
	protected abstract void onCreateActivity(Bundle savedInstanceState);
	protected void onPostCreateActivity(Bundle savedInstanceState) {}
	
}
