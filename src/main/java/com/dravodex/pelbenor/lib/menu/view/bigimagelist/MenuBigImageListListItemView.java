/*
 * Builds one row of a big-image menu list, whose height is half the display width, showing a
 * themed title over a background image taken from a module's big icon URL. The constructor hides
 * the disclosure indicator, inflates the row layout into the base item container and applies the
 * theme. fillItem is then called with a module to set the title and start the image load.
 */
package com.dravodex.pelbenor.lib.menu.view.bigimagelist;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravodex.pelbenor.lib.R;
import com.dravodex.pelbenor.lib.core.helper.Configuration;
import com.dravodex.pelbenor.lib.core.model.AppModule;
import com.dravodex.pelbenor.lib.core.theme.DynamicTheme;
import com.dravodex.pelbenor.lib.core.view.list.BaseListItemView;
import com.dravodex.pelbenor.lib.menu.model.AppModuleMenu;

public class MenuBigImageListListItemView extends BaseListItemView {
	
	/**
	 * Menu settings supplied by the list; only their show-titles flag is read, in fillItem.
	 */
	private AppModuleMenu menuModuleParameters;
	
	private TextView titleView;

	public MenuBigImageListListItemView(Context context, String _tableThemePath, AppModuleMenu _menuModuleParameters) {
		super(context, _tableThemePath);

		menuModuleParameters = _menuModuleParameters;

		hideCustomDisclosureIndicator();

		buildUi();
	}

	public void buildUi() {
		// define layout from xml
		RelativeLayout _outerContainer = (RelativeLayout) View.inflate(getContext(), R.layout.menu_big_image_list_list_item, null);

		// calculate sizes
		RelativeLayout listItemContainer = (RelativeLayout) _outerContainer.findViewById(R.id.menu_big_image_list_list_item_container);

		// The row height is half the display width: a 1080 px wide display gives 540 px, and the
		// int cast truncates, so 1081 px also gives 540.
		Point point = new Point();
		Configuration.getDisplaySize(point);
		int currentWidth = point.x;
		int itemHeight = (int) (currentWidth / 2.0F);

		// set list item height
		ViewGroup.LayoutParams listItemContainerLP = listItemContainer.getLayoutParams();
		// If the container has no layout params, fresh ones are created so that width and height
		// can still be set.
		if (listItemContainerLP == null) {
			listItemContainerLP = new RelativeLayout.LayoutParams(0, 0);
		}
		listItemContainerLP.width = ViewGroup.LayoutParams.MATCH_PARENT;
		listItemContainerLP.height = itemHeight;
		listItemContainer.setLayoutParams(listItemContainerLP);

		// set layout for base view (from xml)
		_outerContainer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		// The row content goes into the container provided by the base item view, not directly
		// into this view.
		baseListItemMainContainer.addView(_outerContainer);

		// find relative referenes
		titleView = (TextView) _outerContainer.findViewById(R.id.menu_big_image_list_list_item_title);

		// Runs last because the theme needs titleView, which is only found after inflation.
		applyTheme();
	}

	//
	// theme
	//
	protected void applyTheme() {
		applyListItemTheme();

		// The title colours come from the table theme under ".cell.colorset.title", with white as
		// both fallback colours.
		DynamicTheme.configureTextView(titleView, tableThemePath, ".cell.colorset.title", Color.WHITE, Color.WHITE);
	}

	//
	// data setter
	//
	public void fillItem(AppModule appModule) {
		// When titles are off, setText is skipped, so the title keeps whatever text it already
		// had.
		if (menuModuleParameters.getShowMenuItemTitles()) {
			titleView.setText(appModule.getTitle());
		}
		
		// asyncCall image
		showBackgroundImage(appModule.getBigIconUrl());
	}

}
