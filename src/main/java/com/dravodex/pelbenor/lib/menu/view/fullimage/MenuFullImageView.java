/*
 * Full-image menu, in which a background image fills the view and a linear container holds one
 * tile per valid child module. buildUi inflates the layout and adds the tiles, each with a click
 * handler that reports its module's id to the menu listener. It then loads the background, taking
 * the bitmap at once when syncGetBitmap returns one and otherwise requesting it asynchronously
 * under a token. applyTheme is empty, so styling comes from the tiles' own "menu" theme.
 */
package com.dravodex.pelbenor.lib.menu.view.fullimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dravodex.pelbenor.lib.R;
import com.dravodex.pelbenor.lib.core.model.AppModule;
import com.dravodex.pelbenor.lib.core.storagemanager.ImageStorageManager;
import com.dravodex.pelbenor.lib.menu.model.AppModuleMenu;
import com.dravodex.pelbenor.lib.menu.view.MenuBaseView;

public class MenuFullImageView extends MenuBaseView {
	public static final String MenuFullImageView_THEME_MENU = "menu";

	// ui
	private ImageView backgroundImageView;

	private LinearLayout menuItemsContainer;
	/**
	 * Token of the background request, compared in onOk; 0 until a request is made.
	 */
	private int backgroundImageToken = 0;

	public MenuFullImageView(Context context, AppModuleMenu _appModuleMenu, MenuBaseViewListener _menuBaseViewListener) {
		super(context, _appModuleMenu, _menuBaseViewListener);

		buildUi();
	}

	private void buildUi() {
		// define layout from xml
		RelativeLayout _outerContainer = (RelativeLayout) View.inflate(getContext(), R.layout.menu_full_image, null);

		_outerContainer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		addView(_outerContainer);

		// find reference to xml
		backgroundImageView = (ImageView) _outerContainer.findViewById(R.id.menu_full_image_background_image);
		menuItemsContainer = (LinearLayout) _outerContainer.findViewById(R.id.menu_full_image_menu_items_container);

		buildMenuItems();

		setBackgroundImage();

		applyTheme();
	}

	private void buildMenuItems() {
		// The loop variable is final so that each tile's click handler captures its own module.
		for (final AppModule appModule : validChildModules) {
			// Every tile is built with the "menu" theme path and the same menu settings.
			MenuFullImageItemView menuFullImageItemView = new MenuFullImageItemView(getContext(), MenuFullImageView_THEME_MENU, appModuleMenu);
			menuFullImageItemView.fillItem(appModule);
			menuFullImageItemView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					menuBaseViewListener.onMenuItemClicked(appModule.getId());
				}
			});
			menuItemsContainer.addView(menuFullImageItemView);
		}

	}

	//
	// theme
	//
	protected void applyTheme() {

	}

	// DataSetter
	private void setBackgroundImage() {
		String imageUrl = appModuleMenu.getFullImageImageUrl();
		// Only null is checked here, so an empty string still goes on to the lookup.
		if (imageUrl != null) {
			Bitmap bitmap = ImageStorageManager.syncGetBitmap(imageUrl);
			// A null result from the synchronous lookup falls through to the asynchronous request.
			if (bitmap != null) {
				backgroundImageView.setImageBitmap(bitmap);
			} else {
				backgroundImageToken = ImageStorageManager.asyncGetBitmap(imageUrl, ImageStorageManager.ImageStorageManagerPriority.DontDareRemoveMe, new ImageStorageManager.GetBitmapListener() {
					@Override
					public ImageView onOk(int token, String url) {
						// A result whose token differs from the stored one gets no view.
						if (token == backgroundImageToken) {
							return backgroundImageView;
						} else {
							return null;
						}
					}

					@Override
					public void onError(int token, String url) {

					}
				});
			}
		}
	}

}
