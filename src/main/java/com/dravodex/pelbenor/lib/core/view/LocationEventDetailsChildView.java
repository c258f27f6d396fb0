/*
 * Shows one list row with an icon and a title for an AppModule, styled from the list theme path
 * given at construction. The constructor sets up the base-class row decoration, then inflates the
 * row layout into the base container and themes the title. fillItem sets the title and starts an
 * asynchronous icon load. A token guards that load against results that arrive after the row has
 * been refilled.
 */
package com.dravodex.pelbenor.lib.core.view;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravodex.pelbenor.lib.R;
import com.dravodex.pelbenor.lib.core.helper.StringHelper;
import com.dravodex.pelbenor.lib.core.model.AppModule;
import com.dravodex.pelbenor.lib.core.storagemanager.ImageStorageManager;
import com.dravodex.pelbenor.lib.core.theme.DynamicTheme;
import com.dravodex.pelbenor.lib.core.view.list.BaseListItemView;

public class LocationEventDetailsChildView extends BaseListItemView {

	/* ============== UI ============== */
	private ImageView imageView = null;
	/**
	 * URL of the icon last accepted in onOk; it stays null while a load is pending or after a
	 * failure.
	 */
	private String currentImageUrl = null;
	/**
	 * Token of the latest requested load; every fillImage resets it to 0 first.
	 */
	private int asyncGetBitmapToken = 0;
	private TextView titleView = null;

	/* ============== Lifecycle ============== */
	public LocationEventDetailsChildView(Context context, String _tableThemePath) {
		super(context, _tableThemePath, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		setClickable(true);
		showCustomDisclosureIndicator();
		showCustomDivider();
		buildUi();
	}
	
	public void buildUi() {
		LinearLayout _outerContainer = (LinearLayout) View.inflate(getContext(), R.layout.location_event_details_child, null);
		_outerContainer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		// The row content goes into the base class's main container, not directly into this view.
		baseListItemMainContainer.addView(_outerContainer);
		
		imageView = (ImageView) _outerContainer.findViewById(R.id.location_event_details_child_image);
		titleView = (TextView) _outerContainer.findViewById(R.id.location_event_details_child_title);
		
		applyTheme();
	}
	
	/* ============== Auxiliary methods ============== */
	protected void applyTheme() {
		applyListItemTheme();
		// Title colors come from tableThemePath plus ".cell.colorset.title", falling back to black
		// and white.
		DynamicTheme.configureTextView(titleView, tableThemePath, ".cell.colorset.title", Color.BLACK, Color.WHITE);
	}
	
	public void fillItem(AppModule appModule) {
		titleView.setText(appModule.getTitle());
		fillImage(appModule.getIconUrl());
	}
	
	private void fillImage(final String url) {
		// Resetting the token first means that when no new request is made, because the URL is
		// unchanged or empty, a callback from an earlier request no longer matches.
		asyncGetBitmapToken = 0;
		// A URL that has already loaded is not fetched again. currentImageUrl is set only by a
		// successful onOk, so a failed or superseded load is retried the next time the same URL is
		// filled.
		if (currentImageUrl == null || !currentImageUrl.equals(url)) {
			currentImageUrl = null;
			// The old bitmap is recycled and the view hidden, so a reused row does not show the
			// previous icon while the new one loads.
			ImageStorageManager.recycleImageView(imageView);
			imageView.setVisibility(View.INVISIBLE);
			
			if (!StringHelper.isNullOrEmpty(url)) {
				asyncGetBitmapToken = ImageStorageManager.asyncGetBitmap(url, ImageStorageManager.ImageStorageManagerPriority.DontDareRemoveMe, new ImageStorageManager.GetBitmapListener() {				
					@Override public void onError(int token, String imageUrl) {
						//do nothing
					}
					
					@Override public ImageView onOk(int token, String imageUrl) {
						//If something has changed before bitmap was fetched, ignore it!
						if (token == asyncGetBitmapToken) {
							currentImageUrl = imageUrl;
							return imageView;
						} else {
							return null;
						}
					}
				});
			}
		}
	}
	
}
