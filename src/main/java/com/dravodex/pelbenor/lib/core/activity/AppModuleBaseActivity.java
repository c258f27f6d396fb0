/*
 * Adds a module layer: the module id from the extras is resolved inside the app description that
 * AppBaseActivity.onPreCreateActivity has already loaded, so the super call must come first.
 * Creation inflates a module layout into the action bar's main container, then applies the theme
 * background image and gradient, then shows the module title. Optional pieces are a clickable
 * watermark and an ads view, each decided by a flag read while the UI is built. Cookies are saved
 * on every pause, and a finished update of the app description closes the screen without animation
 * by default.
 */
package com.dravodex.pelbenor.lib.core.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dravodex.pelbenor.lib.R;
import com.dravodex.pelbenor.lib.core.drawable.DrawableUtils;
import com.dravodex.pelbenor.lib.core.helper.ActivityLauncherHelper;
import com.dravodex.pelbenor.lib.core.helper.CookieHelper;
import com.dravodex.pelbenor.lib.core.model.AppModule;
import com.dravodex.pelbenor.lib.core.model.BaseModel;
import com.dravodex.pelbenor.lib.core.storagemanager.ImageStorageManager;
import com.dravodex.pelbenor.lib.core.theme.DynamicTheme;
import com.dravodex.pelbenor.lib.core.view.ads.AdsView;

public class AppModuleBaseActivity extends AppBaseActivity implements AdsView.AdsViewListener {

	/**
	 * Stores the module id, then passes on to AppBaseActivity.start, which adds the app code; for
	 * example appCode 7, module 3 and a null bundle send extras {app_module_id=3, app_code=7}.
	 */
	public static void start(Activity fromActivity, Class<? extends AppModuleBaseActivity> activityClass, int appCode, int appModuleId, Bundle bundle) {
		if (bundle == null || Bundle.EMPTY.equals(bundle)) {
			bundle = new Bundle();
		}
		bundle.putInt("app_module_id", appModuleId);
		AppBaseActivity.start(fromActivity, activityClass, appCode, bundle);
	}
	
	
	protected int appModuleId = 0;
	protected AppModule appModule = null;
	protected RelativeLayout appModuleBaseActivityOuterContainer = null;
	private ImageView appModuleBaseActivityBackgroundImage = null;
	private int backgroundImageToken = 0;
	protected RelativeLayout appModuleBaseActivityMainContainer = null;
	private ImageView appModuleBaseActivityWatermarkImage = null;
	protected boolean initiallyShowWatermark = false;
	private RelativeLayout appModuleBaseActivityAdsContainer = null;
	protected boolean initiallyShowAds = false;
	protected AdsView adsView = null;
	
	@Override
	protected void onPreCreateActivity(Bundle savedInstanceState) {
		super.onPreCreateActivity(savedInstanceState);
		// This private method is distinct from AppBaseActivity's own loadInputParams, which has
		// already run inside the super call.
		loadInputParams();
		initiallyShowWatermark = false;
		// Ads default on; the watermark defaults off and is only turned on by subclasses after
		// this call.
		initiallyShowAds = true;
	}
	
	@Override
	protected void onCreateActivity(Bundle savedInstanceState) {
		// The super call builds the action bar shell, which supplies
		// actionBarCoreActivityMainContainer used by buildUi.
		super.onCreateActivity(savedInstanceState);
		buildUi();
		applyTheme();
		initializeActivity();
	}
	
	@Override
	protected void onPause() {
		CookieHelper.storeCookies();
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		if (adsView != null) {
			adsView.reportOnDestroy();
		}
		super.onDestroy();
	}
	
	@Override
	protected void onAppDescriptionUpdateFinished() {
		Log.d("PelbeNor", "App update FINISHED (" + appDescription.getTitle() + ")");
		// default - override if needed
		finishWithoutTransition(); 
	}
	
	private void loadInputParams() {
		Bundle bundle = getIntent().getExtras();
		if (bundle == null || !bundle.containsKey("app_module_id")) {
			throw new RuntimeException("app_module_id is MANDATORY");
		}
		
		appModuleId = bundle.getInt("app_module_id");
		
		try {
			// A module id missing from the description becomes a RuntimeException, which
			// CoreActivity.onCreate catches and turns into the error screen.
			appModule = appDescription.getAppModule(appModuleId);
		} catch (BaseModel.ModelException e) {
			throw new RuntimeException("appModule should be reacheable at this point!", e);
		}
	}
	
	private void buildUi() {
		LinearLayout fullContainer = (LinearLayout) View.inflate(this, R.layout.app_module_base_activity, null);
		actionBarCoreActivityMainContainer.addView(fullContainer);
		
		appModuleBaseActivityOuterContainer = (RelativeLayout) fullContainer.findViewById(R.id.app_module_base_outer_container);
		appModuleBaseActivityBackgroundImage = (ImageView) fullContainer.findViewById(R.id.app_module_base_background_image);
		appModuleBaseActivityMainContainer = (RelativeLayout) fullContainer.findViewById(R.id.app_module_base_main_container);
		
		appModuleBaseActivityWatermarkImage = (ImageView) fullContainer.findViewById(R.id.app_module_base_watermark_image);
		if (initiallyShowWatermark) {
			appModuleBaseActivityWatermarkImage.setVisibility(View.VISIBLE);
			appModuleBaseActivityWatermarkImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The link carries the app code as a campaign source parameter and is built at
					// click time.
					String url = String.format("http://www.sample-maker.example/?utm_source=app%d&utm_medium=android&utm_content=watermark&utm_campaign=in-apps-links", appCode);
					ActivityLauncherHelper.launchUrlOnExternalApp(AppModuleBaseActivity.this, url);
				}
			});
		}
		
		appModuleBaseActivityAdsContainer = (RelativeLayout) fullContainer.findViewById(R.id.app_module_base_ads_container);
		// The ads view is created only when ads are enabled and the description has an ads object
		// that reports ads; only then is its container made visible.
		if (initiallyShowAds
			&& appDescription.getAds() != null
			&& appDescription.getAds().hasAds()
		) {
			adsView = new AdsView(this, appDescription.getAds(), this);
			appModuleBaseActivityAdsContainer.addView(adsView);
			appModuleBaseActivityAdsContainer.setVisibility(View.VISIBLE);
		}
	}
	
	private void applyTheme() {
		appModuleBaseActivityOuterContainer.setBackgroundColor(Color.WHITE);
		String imageUrl = DynamicTheme.getResourceUrl("screen_background", ".image", null);
		if (imageUrl != null) {
			appModuleBaseActivityBackgroundImage.setVisibility(View.VISIBLE);
			// A cached bitmap is used at once; otherwise an asynchronous load is started and its
			// token kept.
			Bitmap bitmap = ImageStorageManager.syncGetBitmap(imageUrl);
			if (bitmap != null) {
				appModuleBaseActivityBackgroundImage.setImageBitmap(bitmap);
			} else {
				backgroundImageToken = ImageStorageManager.asyncGetBitmap(
					imageUrl, 
					ImageStorageManager.ImageStorageManagerPriority.DontDareRemoveMe, 
					new ImageStorageManager.GetBitmapListener() {
						@Override
						public ImageView onOk(int token, String url) {
							// A token other than the one stored from this request gets null
							// instead of the view.
							if (token == backgroundImageToken) {
								return appModuleBaseActivityBackgroundImage;
							}
							return null;
						}
						@Override
						public void onError(int token, String url) {
						}
					}
				);
			}
		}
		DrawableUtils.setViewBackgroundDrawable(
			appModuleBaseActivityMainContainer,
			DynamicTheme.getGradientBackground(
				"screen_background", 
				".background",
				Color.WHITE, 
				0.0
			)
		);
	}
	
	private void initializeActivity() {
		actionBar.showTitle(appModule.getTitle());
	}
	
	// AdsViewListener
	
	@Override
	public void onAdLoaded() {
		// default - override if needed
	}
	
}
