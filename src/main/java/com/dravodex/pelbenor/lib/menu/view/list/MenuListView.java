package com.dravodex.pelbenor.lib.menu.view.list;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dravodex.pelbenor.lib.R;
import com.dravodex.pelbenor.lib.core.storagemanager.ImageStorageManager;
import com.dravodex.pelbenor.lib.menu.model.AppModuleMenu;
import com.dravodex.pelbenor.lib.menu.view.MenuBaseView;

/**
 * The menu list view
 */
public class MenuListView extends MenuBaseView {
	/* VIEWS */
	/** The main container */
	private RelativeLayout menuListMainContainer;
	/** The image at the top */
	private ImageView topImageView;
	/** The menu list list view */
	private MenuListListView menuListListView;
	
	/* CONTROL - helpers */
	/** The top image async token */
	private int topImageToken = 0;

	/**
	 * Constructor
	 * @param _context The current context
	 * @param _appModuleMenu The menu module parameters
	 * @param _menuBaseViewListener The menu base view listener
	 */
	public MenuListView(Context _context, AppModuleMenu _appModuleMenu, MenuBaseView.MenuBaseViewListener _menuBaseViewListener) {
		// The superclass must fill appModuleMenu, menuBaseViewListener and validChildModules
		// before buildUi reads them.
		super(_context, _appModuleMenu, _menuBaseViewListener);

		buildUi();
	}	

	/**
	 * Build the UI 
	 */
	private void buildUi() {
		LinearLayout outerContainer = (LinearLayout) View.inflate(getContext(), R.layout.menu_list, null);
		outerContainer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		addView(outerContainer);

		// Looked up before setTopImage, which reads it.
		topImageView = (ImageView) outerContainer.findViewById(R.id.menu_list_top_image);
		/* top image */
		setTopImage();

		// The list is built from validChildModules. MenuListListView throws if that list or the
		// listener is null.
		menuListMainContainer = (RelativeLayout) outerContainer.findViewById(R.id.menu_list_main_container);

		/* module contents */
		menuListListView = new MenuListListView(getContext(), validChildModules, appModuleMenu, menuBaseViewListener);
		menuListMainContainer.addView(menuListListView);
	}
	
	/**
	 * Set the top image
	 */
	private void setTopImage() {
		final String imageUrl = appModuleMenu.getListImageUrl();

		// With a null url, the image keeps the visibility set in the layout. An empty url still
		// goes through both fetches.
		if (imageUrl != null) {
			topImageView.setVisibility(View.VISIBLE);
			// A bitmap already available is shown at once; only a miss starts a download.
			Bitmap bitmap = ImageStorageManager.syncGetBitmap(imageUrl);
			if (bitmap != null) {
				topImageView.setImageBitmap(bitmap);
			} else {
				topImageToken = ImageStorageManager.asyncGetBitmap(imageUrl, ImageStorageManager.ImageStorageManagerPriority.DontDareRemoveMe, new ImageStorageManager.GetBitmapListener() {
					
					@Override
					public ImageView onOk(int token, String url) {
						// Only this request's token gets the view. On error the image stays
						// visible with no bitmap from this call.
						if (token == topImageToken)
							return topImageView;
						else
							return null;
					}
					
					@Override
					public void onError(int token, String url) {

					}
				});
			}
		}
	}
}
