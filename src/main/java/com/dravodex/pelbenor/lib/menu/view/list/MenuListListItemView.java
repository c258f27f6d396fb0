/*
 * A list row that shows one menu module's icon and, when the menu settings allow it, its title.
 * The constructor inflates and themes the row once. After that, fillItem can bind the same row to
 * another module any number of times. Icons arrive asynchronously. A token field lets a late
 * download for an earlier binding be dropped, and the last applied URL lets the row skip reloading
 * an icon it already shows.
 */
package com.dravodex.pelbenor.lib.menu.view.list;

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
import com.dravodex.pelbenor.lib.menu.model.AppModuleMenu;

public class MenuListListItemView extends BaseListItemView {

	/* VIEWS */
	/** The image view */
	private ImageView imageView = null;
	/** The title text view */
	private TextView titleView = null;
	
	/* MODEL - data bound to the UI */
	/** The current loaded image url */
	private String currentImageUrl = null;
	
	/* CONTROL - other stuff */
	/** The async image download token */
	private int asyncGetBitmapToken = 0;
	/** The menu module parameters */
	private AppModuleMenu menuModuleParameters;

	public MenuListListItemView(Context _context, String _tableThemePath, AppModuleMenu _menuModuleParameters) {
		super(_context, _tableThemePath);
		
		// Must not be null, because fillItem reads it without a check.
		menuModuleParameters = _menuModuleParameters;
		showCustomDisclosureIndicator();
		
		buildUi();
	}
	
	public void buildUi() {
		LinearLayout outerContainer = (LinearLayout) View.inflate(getContext(), R.layout.menu_list_list_item, null);
		outerContainer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		baseListItemMainContainer.addView(outerContainer);
		
		/* image */
		imageView = (ImageView) outerContainer.findViewById(R.id.menu_list_list_item_image);

		/* title */
		titleView = (TextView) outerContainer.findViewById(R.id.menu_list_list_item_title);

		// Must stay after the findViewById calls, since theming reads titleView.
		applyTheme();
	}
	
	protected void applyTheme() {
		applyListItemTheme();		
		DynamicTheme.configureTextView(titleView, tableThemePath, ".cell.colorset.title", Color.BLACK, Color.WHITE);
	}
	
	public void fillItem(AppModule appModule) {
		// When titles are off, setText is never called, so the title keeps the layout's own text.
		if (menuModuleParameters.getShowMenuItemTitles())
			titleView.setText(appModule.getTitle());
		fillImage(appModule.getIconUrl());
	}
	
	private void fillImage(String url) {
		// Zeroing the token on every fill makes any pending onOk from an earlier binding fail its
		// token check, so an old icon cannot land on a rebound row.
		asyncGetBitmapToken = 0;
		
		// For example, a row showing "a.png" and filled again with "a.png" keeps its bitmap, while
		// "b.png" clears and reloads it.
		if (currentImageUrl == null || !currentImageUrl.equals(url)) {
			// Stays null until onOk accepts the download, so a row whose download never finished
			// requests the image again on its next fill.
			currentImageUrl = null;
			ImageStorageManager.recycleImageView(imageView);
			imageView.setVisibility(View.INVISIBLE);
		
			// For a null or empty URL, no request is made: the image stays invisible and the token
			// stays 0.
			if (!StringHelper.isNullOrEmpty(url)) 
				asyncGetBitmapToken = ImageStorageManager.asyncGetBitmap(url, ImageStorageManager.ImageStorageManagerPriority.DontDareRemoveMe, new ImageStorageManager.GetBitmapListener() {
					
					@Override
					public ImageView onOk(int token, String url) {
						if (token == asyncGetBitmapToken) {
							// The URL is recorded only for an accepted result, and that is what
							// enables the same-URL shortcut above.
							currentImageUrl = url;
							return imageView;
						} else {
							// For a superseded request, no view is handed back.
							return null;
						}
					}
					
					// On failure, the image stays invisible and currentImageUrl stays null, so the
					// next fill retries.
					@Override
					public void onError(int token, String url) {
						
					}
				});
		}
	}
}
