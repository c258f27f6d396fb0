/*
 * One cell of the two-column big image grid. It inflates a layout, sets the cell height to half
 * the display width, and themes a pressed-state gradient and the title from a theme table path.
 * The module's big icon loads asynchronously into a background image. fillItem binds a module to
 * the cell, and a request token makes sure a late image callback only fills the cell when it
 * belongs to the latest request. onMeasure stretches the background image to the cell's measured
 * size.
 */
package com.dravodex.pelbenor.lib.menu.view.bigimagegrid;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravodex.pelbenor.lib.R;
import com.dravodex.pelbenor.lib.core.drawable.CustomGradientDrawable;
import com.dravodex.pelbenor.lib.core.drawable.DrawableUtils;
import com.dravodex.pelbenor.lib.core.helper.Configuration;
import com.dravodex.pelbenor.lib.core.helper.StringHelper;
import com.dravodex.pelbenor.lib.core.model.AppModule;
import com.dravodex.pelbenor.lib.core.storagemanager.ImageStorageManager;
import com.dravodex.pelbenor.lib.core.theme.DynamicTheme;
import com.dravodex.pelbenor.lib.menu.model.AppModuleMenu;

public class MenuBigImageGridGridItemView extends RelativeLayout {

	private AppModuleMenu menuModuleParameters;
	/**
	 * Null becomes "" in the constructor; it is the prefix that DynamicTheme joins with keys such
	 * as ".cell.colorset.title".
	 */
	private String tableThemePath;

	//Views
	private ImageView backgroundImageView;
	private RelativeLayout fullContainer;
	private TextView titleView;

	//Background Image
	private boolean showBackgroundImage = false;
	private String currentBackgroundImageUrl = null;
	/**
	 * Token of the latest image request, with 0 meaning none. Callbacks compare their token to it,
	 * so only the newest request may fill the image view.
	 */
	private int asyncGetBitmapToken = 0;

	public MenuBigImageGridGridItemView(Context context, String _tableThemePath, AppModuleMenu _menuModuleParameters) {
		super(context);
		menuModuleParameters = _menuModuleParameters;
		this.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
		this.tableThemePath = _tableThemePath;
		if (this.tableThemePath == null) {
			this.tableThemePath = "";
		}
		// Set before buildUi so that onMeasure resizes the background image from the first measure
		// on.
		showBackgroundImage = true;
		buildUi();
	}

	private void buildUi() {
		RelativeLayout _outerContainer = (RelativeLayout)RelativeLayout.inflate(getContext(), R.layout.menu_big_image_grid_grid_item, null);

		RelativeLayout gridItemFullContainer = (RelativeLayout) _outerContainer.findViewById(R.id.menu_big_image_grid_grid_item_full_container);
		Point point = new Point();
		Configuration.getDisplaySize(point);
		int currentWidth = point.x;	

		// E.g. a 1080 px wide display gives 540 px tall cells, about square when two columns share
		// the width.
		int itemHeight = (int)(currentWidth/2f); //Altura calculada para obligar a que tenga 2 columnas
		ViewGroup.LayoutParams gridItemFullContainerLP = gridItemFullContainer.getLayoutParams();
		// If the inflated container has no params, new ones are made; width and height are then
		// forced either way.
		if (gridItemFullContainerLP == null) {
			gridItemFullContainerLP = new RelativeLayout.LayoutParams(0, 0);
		}
		gridItemFullContainerLP.width = LayoutParams.MATCH_PARENT;
		gridItemFullContainerLP.height = itemHeight;
		gridItemFullContainer.setLayoutParams(gridItemFullContainerLP);
		// Inflating with a null root leaves the outer container without params, so they are set
		// explicitly here.
		_outerContainer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		this.addView(_outerContainer);

		//Find nested Components
		backgroundImageView = (ImageView)_outerContainer.findViewById(R.id.menu_big_image_grid_grid_item_background_image);
		// Same id as gridItemFullContainer, so this is the already sized view that gets the state
		// background.
		fullContainer = (RelativeLayout)_outerContainer.findViewById(R.id.menu_big_image_grid_grid_item_full_container);
		titleView = (TextView)_outerContainer.findViewById(R.id.menu_big_image_grid_grid_item_title);

		applyTheme();
	}


	protected void applyTheme() {
		// Colours and gradient point come from the theme with fallbacks: normal fades from
		// transparent at the top to translucent black at the bottom, while highlighted ends in
		// translucent grey.
		CustomGradientDrawable normalDrawable = new CustomGradientDrawable(
				0.55f, 0f,
				DynamicTheme.getColor(tableThemePath, ".cell.state_background.normal_background.top_color", Color.parseColor("#00000000")),
				0.45f, 1f,
				DynamicTheme.getColor(tableThemePath, ".cell.state_background.normal_background.bottom_color", Color.parseColor("#88000000")),
				DynamicTheme.getDouble(tableThemePath, ".cell.state_background.normal_background.gradient_point", 0.5),
				0
				);

		CustomGradientDrawable highlightedDrawable = new CustomGradientDrawable(
				0.55f, 0f,
				DynamicTheme.getColor(tableThemePath, ".cell.state_background.highlighted_background.top_color", Color.parseColor("#00000000")),
				0.45f, 1f,
				DynamicTheme.getColor(tableThemePath, ".cell.state_background.highlighted_background.bottom_color", Color.parseColor("#88666666")),
				DynamicTheme.getDouble(tableThemePath, ".cell.state_background.highlighted_background.gradient_point", 0.5),
				0
				);

		// The state list shows highlightedDrawable while the cell is pressed and normalDrawable
		// otherwise.
		DrawableUtils.setViewBackgroundDrawable(fullContainer, DrawableUtils.stateListDrawable(normalDrawable, highlightedDrawable));

		DynamicTheme.configureTextView(titleView, tableThemePath, ".cell.colorset.title", Color.WHITE, Color.WHITE);

	}

	public void fillItem(AppModule appModule) {
		// When show_menu_item_titles is false, the title text is left untouched.
		if (menuModuleParameters.getShowMenuItemTitles()) {
			this.titleView.setText(appModule.getTitle());	
		}
		showBackgroundImage(appModule.getBigIconUrl());
	}

	protected void showBackgroundImage(String url) {
		this.showBackgroundImage = true;
		//Borrar imagen anterior
		this.asyncGetBitmapToken = 0;
		// The token is reset first so a pending callback for an earlier URL is ignored. If the URL
		// equals the one already shown, nothing is reloaded and the image stays.
		if (this.currentBackgroundImageUrl == null || !this.currentBackgroundImageUrl.equals(url)) {
			this.currentBackgroundImageUrl = null;
			// The old image is cleared and the view hidden until a matching callback hands it
			// over.
			ImageStorageManager.recycleImageView(backgroundImageView);
			backgroundImageView.setVisibility(View.INVISIBLE);
			// A null or empty URL leaves the cell without an image and the token at 0.
			if (!StringHelper.isNullOrEmpty(url)) {
				this.asyncGetBitmapToken = ImageStorageManager.asyncGetBitmap(url, ImageStorageManager.ImageStorageManagerPriority.DontDareRemoveMe, 3, new ImageStorageManager.GetBitmapListener() {

					@Override
					public ImageView onOk(int token, String url) {
						ImageView imageView = null;
						// Returns the view only for the latest request and records its URL, so a
						// later fillItem with the same URL skips the reload; otherwise it returns
						// null.
						if (token == asyncGetBitmapToken) {
							currentBackgroundImageUrl = url;
							imageView = backgroundImageView;
						}
						return imageView;
					}

					@Override
					public void onError(int token, String url) {
						//No hago nada
					}
				});
			}
		}

	}

	protected void hideBackgroundImage(String url) {
		// Clearing the flag stops onMeasure from resizing the image view.
		this.showBackgroundImage = false;
		backgroundImageView.setVisibility(View.GONE);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// After the normal measure, the image view gets this cell's measured size, e.g. 540 by
		// 540. This is skipped while either size is 0.
		if (showBackgroundImage && this.getMeasuredWidth() > 0 && this.getMeasuredHeight() > 0) {
			ViewGroup.LayoutParams backgroundImageViewLP = backgroundImageView.getLayoutParams();
			if (backgroundImageViewLP == null) {
				backgroundImageViewLP = new ViewGroup.LayoutParams(0, 0);
			}
			backgroundImageViewLP.width = this.getMeasuredWidth();
			backgroundImageViewLP.height = this.getMeasuredHeight();
			backgroundImageView.setLayoutParams(backgroundImageViewLP);
			backgroundImageView.invalidate();
			backgroundImageView.requestLayout();
		}
	}


}
