/*
 * One pager page that shows a skin image loaded asynchronously by ImageStorageManager from the
 * skin's URL. fillData starts the load and records its token. The load callback hands over the
 * ImageView only for the latest token. getCurrentSkinBitmap then reads back whatever bitmap the
 * ImageView ended up holding.
 */
package com.dravodex.pelbenor.lib.instapic.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dravodex.pelbenor.lib.core.helper.Configuration;
import com.dravodex.pelbenor.lib.core.storagemanager.ImageStorageManager;
import com.dravodex.pelbenor.lib.instapic.model.InstapicSkin;

public class InstapicSkinViewPagerItemView extends RelativeLayout {

	private ImageView imageView = null;
	
	// asyncGetImageBitmapToken
	private int asyncGetImageBitmapToken = 0;
	
	public InstapicSkinViewPagerItemView(Context context) {
		super(context);
		
		setLayoutParams( new ViewGroup.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT ) );
		
		imageView = new ImageView( context );
		imageView.setLayoutParams( new ViewGroup.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT ) );
		addView( imageView );
	}
	
	/**
	 * Recycles the ImageView's previous drawable first. A refill therefore frees the old skin
	 * bitmap before a new one arrives.
	 */
	public void fillData( InstapicSkin instapicSkin ) {
		
		// remove old drawable from imageView
		ImageStorageManager.recycleImageView( imageView );
		
		// Requests a downsample factor of 2 on low or medium density, and 1 otherwise.
		int requestedDownSample = 1;
		if ( Configuration.isDensityMedium() || Configuration.isDensityLow() ) {
			requestedDownSample = 2;
		}
		
		asyncGetImageBitmapToken = ImageStorageManager.asyncGetBitmap( instapicSkin.getUrl(),
				ImageStorageManager.ImageStorageManagerPriority.RemoveMeWhenRequired, requestedDownSample, new ImageStorageManager.GetBitmapListener() {
					@Override
					public ImageView onOk(int asyncTaskToken, String localFilePath) {
						
						// If fillData ran again before this result arrived, the token no longer
						// matches, and the older result gets null instead of this view's
						// ImageView.
						if ( asyncTaskToken == asyncGetImageBitmapToken ) {
							return imageView;
						} else {
							return null;
						}
						
					}
					
					@Override
					public void onError(int asyncTaskToken, String localFilePath) {
						// we should put some kind of error icon here
					}
				});
	}

	/**
	 * Returns null when nothing is loaded yet or the bitmap is recycled. Otherwise it returns the
	 * ImageView's bitmap, read through a BitmapDrawable cast.
	 */
	public Bitmap getCurrentSkinBitmap() {
		Bitmap bitmap = null;
		BitmapDrawable drawable = (BitmapDrawable) imageView.getDrawable();
		if ( drawable != null ) {
			bitmap = drawable.getBitmap();
			if ((bitmap == null) || (bitmap.isRecycled())) {
				bitmap = null;
			}
		}
		return bitmap;
	}
}
