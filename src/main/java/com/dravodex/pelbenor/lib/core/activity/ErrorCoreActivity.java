/*
 * Shows a generic error layout after reporting the cause to two analytics accounts.
 */
package com.dravodex.pelbenor.lib.core.activity;

import android.app.Activity;
import android.os.Bundle;

import com.dravodex.pelbenor.lib.R;
import com.dravodex.pelbenor.lib.core.helper.GoogleAnalyticsHelper;

public class ErrorCoreActivity extends CoreActivity {

	public static void start(Activity fromActivity, Throwable e) {
		if (e != null) {
			GoogleAnalyticsHelper.trackException(
				GoogleAnalyticsHelper.getDraftsGoogleAnalyticsAccountId(), "Launching ErrorCoreActivity: " + e.toString(), e, true
			);
			GoogleAnalyticsHelper.trackException(
				GoogleAnalyticsHelper.getGoogleAnalyticsAccountId(), "Launching ErrorCoreActivity: " + e.toString(), e, true
			);
		} else {
			// A null cause is replaced by a new Exception so each report still carries a
			// throwable.
			GoogleAnalyticsHelper.trackException(
				GoogleAnalyticsHelper.getDraftsGoogleAnalyticsAccountId(), "Launching ErrorCoreActivity with null exception", new Exception(), true
			);
			GoogleAnalyticsHelper.trackException(
				GoogleAnalyticsHelper.getGoogleAnalyticsAccountId(), "Launching ErrorCoreActivity with null exception", new Exception(), true
			);
		}
		// Starts with no extras, using the same slide animation as any other CoreActivity start.
		CoreActivity.start(fromActivity, ErrorCoreActivity.class, null);
	}
	
	@Override
	protected void onCreateActivity(Bundle savedInstanceState) {
		setContentView(R.layout.error_generic);
	}

}
