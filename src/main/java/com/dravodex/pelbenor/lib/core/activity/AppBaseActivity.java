/*
 * Adds an app identity to each screen: the caller passes an app code in the extras, and creation
 * loads the matching stored description or throws, which CoreActivity turns into the error screen.
 * The description is made the current dynamic theme on creation and again on every resume. After
 * creation succeeds, a storage-manager listener forwards update events for this app code to three
 * hooks, and it is removed in onDestroy.
 */
package com.dravodex.pelbenor.lib.core.activity;

import android.app.Activity;
import android.os.Bundle;

import com.dravodex.pelbenor.lib.core.model.AppDescription;
import com.dravodex.pelbenor.lib.core.storagemanager.AppDescriptionStorageManager;
import com.dravodex.pelbenor.lib.core.storagemanager.AppDescriptionStorageManager.AppDescriptionStorageManagerListener;
import com.dravodex.pelbenor.lib.core.theme.DynamicTheme;

public abstract class AppBaseActivity extends ActionBarCoreActivity {
	
	public static void start(Activity fromActivity, Class<? extends AppBaseActivity> activityClass, int appCode, Bundle bundle) {
		// A null or shared Bundle.EMPTY argument is swapped for a new Bundle so the shared
		// instance is never written into.
		if (bundle == null || Bundle.EMPTY.equals(bundle)) {
			bundle = new Bundle();
		}
		bundle.putInt("app_code", appCode);
		ActionBarCoreActivity.start(fromActivity, activityClass, bundle);
	}
	
	protected int appCode = 0;
	protected AppDescription appDescription = null;
	private AppDescriptionStorageManagerListener appDescriptionStorageManagerListener;
	
	@Override
	protected void onPreCreateActivity(Bundle savedInstanceState) {
		super.onPreCreateActivity(savedInstanceState);
		loadInputParams();
		// Runs after loadInputParams, so the theme is given the description just loaded.
		DynamicTheme.setCurrentAppDescription(appDescription);
	}
	
	@Override
	protected void onPostCreateActivity(Bundle savedInstanceState) {
		super.onPostCreateActivity(savedInstanceState);
		registerAppDescriptionStorageManagerListener();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Repeated on resume so the activity coming to the front makes its own description current
		// again for the static theme.
		DynamicTheme.setCurrentAppDescription(appDescription);
	}
	
	@Override
	protected void onDestroy() {
		unregisterAppDescriptionStorageManagerListener();
		super.onDestroy();
	}
	
	private void loadInputParams() {
		Bundle bundle = getIntent().getExtras();
		if (bundle == null || !bundle.containsKey("app_code")) {
			throw new RuntimeException("app_code is MANDATORY");
		}
		
		appCode = bundle.getInt("app_code");
		appDescription = AppDescriptionStorageManager.getInstance().get(appCode);
		if (appDescription == null) {
			throw new RuntimeException("appDescription should be stored at this point!");
		}
	}
	
	private void registerAppDescriptionStorageManagerListener() {
		// Events for other app codes are ignored; each callback compares against this activity's
		// appCode field.
		appDescriptionStorageManagerListener = new AppDescriptionStorageManagerListener() {
			@Override
			public void onUpdateStarted(int appCode) {
				if (appCode == AppBaseActivity.this.appCode) {
					onAppDescriptionUpdateStarted();
				}
			}
			@Override
			public void onUpdateFinished(int appCode) {
				if (appCode == AppBaseActivity.this.appCode) {
					onAppDescriptionUpdateFinished();
				}
			}
			@Override
			public void onUpdateError(int appCode) {
				if (appCode == AppBaseActivity.this.appCode) {
					onAppDescriptionUpdateError();
				}
			}
		};
		AppDescriptionStorageManager.getInstance().registerListener(appDescriptionStorageManagerListener);
	}
	
	private void unregisterAppDescriptionStorageManagerListener() {
		// The listener stays null when creation threw before onPostCreateActivity, so there is
		// then nothing to remove.
		if (appDescriptionStorageManagerListener != null) {
			AppDescriptionStorageManager.getInstance().unregisterListener(appDescriptionStorageManagerListener);
		}
	}
	
	protected void onAppDescriptionUpdateStarted() {
		// override if needed
	}
	protected abstract void onAppDescriptionUpdateFinished();
	protected void onAppDescriptionUpdateError() {
		// override if needed 
	}
	
}
