package com.dravodex.pelbenor.lib.core.view.ads;

import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.dravodex.pelbenor.lib.core.model.AppDescriptionAds;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

/**
 * Shows one banner from the ad service named by the app description's ads provider, for its ad
 * unit id, and tells the listener when an ad has loaded.
 */
public class AdsView extends RelativeLayout {

	public interface AdsViewListener {
		void onAdLoaded();
	}

	/**
	 * The only provider with an ad service in this library.
	 */
	private static final String PROVIDER_ADMOB = "admob";

	private AdsViewListener adsViewListener = null;
	private AdView adView = null;

	public AdsView(Context context, AppDescriptionAds ads, AdsViewListener _adsViewListener) {
		super(context);
		adsViewListener = _adsViewListener;

		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		String provider = ads.getProvider();
		if (PROVIDER_ADMOB.equalsIgnoreCase(provider)) {
			showAdmobAd(ads.getAdUnitId());
		} else {
			// An unknown provider leaves the view empty rather than failing the screen.
			Log.w("PelbeNor", "Unsupported ads provider: " + provider);
		}
	}

	private void showAdmobAd(String adUnitId) {
		adView = new AdView(getContext());
		adView.setAdSize(AdSize.SMART_BANNER);
		adView.setAdUnitId(adUnitId);
		adView.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				if (adsViewListener != null) {
					adsViewListener.onAdLoaded();
				}
			}
		});

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		addView(adView, params);

		adView.loadAd(new AdRequest.Builder().build());
	}

	/**
	 * Called from the screen's onDestroy: the ad is released and the listener is not told anything
	 * afterwards.
	 */
	public void reportOnDestroy() {
		adsViewListener = null;
		if (adView != null) {
			adView.destroy();
			adView = null;
		}
	}
}
