/*
 * One tappable tile of the full-image menu, with a themed state background, an optional title and
 * an icon loaded asynchronously from the module's icon URL. The constructor sets wrap-content
 * params, turns a null theme path into an empty one, inflates a layout 127 dp wide and applies the
 * theme. fillItem then sets the title's visibility and starts the image request. A token field
 * ties the image view to the latest request, so an older load that finishes late cannot fill it.
 */
package com.dravodex.pelbenor.lib.menu.view.fullimage;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravodex.pelbenor.lib.R;
import com.dravodex.pelbenor.lib.core.drawable.DrawableUtils;
import com.dravodex.pelbenor.lib.core.helper.Configuration;
import com.dravodex.pelbenor.lib.core.helper.StringHelper;
import com.dravodex.pelbenor.lib.core.model.AppModule;
import com.dravodex.pelbenor.lib.core.storagemanager.ImageStorageManager;
import com.dravodex.pelbenor.lib.core.theme.DynamicTheme;
import com.dravodex.pelbenor.lib.menu.model.AppModuleMenu;

public class MenuFullImageItemView extends RelativeLayout {
	private AppModuleMenu menuModuleParameters;

	private String menuThemePath;

	private TextView titleView;
	private ImageView imageView;
	/**
	 * Token of the latest image request; 0 when there is none.
	 */
	private int asyncGetBitmapToken = 0;

	public MenuFullImageItemView(Context context, String _menuThemePath, AppModuleMenu _menuModuleParameters) {
		super(context);

		menuModuleParameters = _menuModuleParameters;

		this.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		// Makes the whole tile take taps, so the click listener set by the menu receives them.
		this.setClickable(true);

		menuThemePath = _menuThemePath;
		// A null or empty path becomes "", so the theme calls below never get null.
		if (StringHelper.isNullOrEmpty(_menuThemePath)) {
			menuThemePath = "";
		}

		buildUi();
	}

	private void buildUi() {
		// define layout from xml
		RelativeLayout _outerContainer = (RelativeLayout) View.inflate(getContext(), R.layout.menu_full_image_item, null);

		// set layout for this view (from xml)
		_outerContainer.setLayoutParams(new ViewGroup.LayoutParams(Configuration.fromDipToPixels(127), ViewGroup.LayoutParams.WRAP_CONTENT));
		this.addView(_outerContainer);

		// find references
		imageView = (ImageView) _outerContainer.findViewById(R.id.menu_full_image_item_image);
		titleView = (TextView) _outerContainer.findViewById(R.id.menu_full_image_item_title);

		applyTheme();
	}

	//
	// theme
	//
	protected void applyTheme() {
		//
		// menu stateBackground
		//
		DrawableUtils.setViewBackgroundDrawable(this, DynamicTheme.stateBackground(menuThemePath, ".full_image_item_state_background", Color.WHITE, Color.BLACK, 0));

		//
		// configureTextView
		//
		DynamicTheme.configureTextView(titleView, menuThemePath, ".full_image_item_title", Color.BLACK, Color.WHITE);
	}

	//
	// data setter
	//
	public void fillItem(AppModule appModule) {
		if (menuModuleParameters.getShowMenuItemTitles()) {
			titleView.setVisibility(View.VISIBLE);
			titleView.setText(appModule.getTitle());
		} else {
			// GONE also removes the title's space, so the tile shrinks to the image.
			titleView.setVisibility(View.GONE);
		}

		// asyncCall image
		fillImage(appModule.getIconUrl());
	}

	private void fillImage(String url) {
		// The token is reset first, so an earlier request that is still pending no longer matches
		// and its onOk returns null.
		asyncGetBitmapToken = 0;

		// The old bitmap is released and the view hidden before loading; with an empty or null URL
		// no request is made and the image stays invisible.
		ImageStorageManager.recycleImageView(imageView);
		imageView.setVisibility(INVISIBLE);

		if (StringHelper.isNullOrEmpty(url) == false) {
			asyncGetBitmapToken = ImageStorageManager.asyncGetBitmap(url, ImageStorageManager.ImageStorageManagerPriority.DontDareRemoveMe, new ImageStorageManager.GetBitmapListener() {
				@Override
				public ImageView onOk(int token, String url) {
					// only the latest request may fill the image view
					if (token == asyncGetBitmapToken) {
						return imageView;
					} else {
						// A stale result is given no view to fill.
						return null;
					}
				}

				// Failures are ignored, leaving the image view as fillImage left it.
				@Override
				public void onError(int token, String url) {
				}
			});
		}
	}

}
