// Stand-in for the ad service (Google Mobile Ads, com.google.android.gms.ads): not served by any
// registry here. Only the members AdsView calls. It fetches nothing: loadAd shows a placeholder.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A banner that, once loadAd is called, shows a solid placeholder with the word "Ad" and reports
 * the load to its listener. Like the real banner it is a ViewGroup; the word is a TextView so it
 * counts as visible text.
 */
public class AdView extends FrameLayout {

	private AdSize adSize = AdSize.BANNER;
	private String adUnitId = null;
	private AdListener adListener = null;
	private boolean destroyed = false;
	private final TextView placeholder;

	public AdView(Context context) {
		super(context);
		placeholder = new TextView(context);
		placeholder.setText("Ad");
		placeholder.setGravity(Gravity.CENTER);
		placeholder.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
		placeholder.setTextColor(Color.DKGRAY);
		placeholder.setBackgroundColor(Color.rgb(0xDD, 0xDD, 0xDD));
		// Nothing shows until an ad has "loaded".
		placeholder.setVisibility(View.GONE);
		addView(placeholder, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setAdSize(AdSize adSize) {
		this.adSize = adSize;
		requestLayout();
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	public void loadAd(AdRequest adRequest) {
		Log.d("PelbeNor", "Stand-in ad loaded for unit " + adUnitId);
		// The real service answers later on the main thread, so the listener is told the same way.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (destroyed) {
					return;
				}
				placeholder.setVisibility(View.VISIBLE);
				if (adListener != null) {
					adListener.onAdLoaded();
				}
			}
		});
	}

	public void destroy() {
		destroyed = true;
		adListener = null;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		// A width below 0 (smart banner) takes all the width offered.
		int width = (adSize.getWidth() < 0)
				? MeasureSpec.getSize(widthMeasureSpec)
				: resolveSize((int) (adSize.getWidth() * density), widthMeasureSpec);
		int height = resolveSize((int) (adSize.getHeight() * density), heightMeasureSpec);
		super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
	}
}
