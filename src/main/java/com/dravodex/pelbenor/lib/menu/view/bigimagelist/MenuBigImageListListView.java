/*
 * Adapts a fixed list of child modules to the base list view, using the "table2" theme table for
 * the list and for every row. The base class asks for the count, items and ids, creates rows
 * through getItemViewInstance and fills them by position through fillItem. A tap on a row reports
 * that module's id to the menu listener, and loading more items on scroll is turned off.
 */
package com.dravodex.pelbenor.lib.menu.view.bigimagelist;

import android.content.Context;
import android.view.View;

import com.dravodex.pelbenor.lib.core.model.AppModule;
import com.dravodex.pelbenor.lib.core.view.list.BaseListView;
import com.dravodex.pelbenor.lib.menu.model.AppModuleMenu;
import com.dravodex.pelbenor.lib.menu.view.MenuBaseView;

import java.util.List;

public class MenuBigImageListListView extends BaseListView {
	public static final String MenuBigImageListListView_THEME_TABLE = "table2";

	// member defined on constructor
	private AppModuleMenu menuModuleParameters;
	private MenuBaseView.MenuBaseViewListener menuBaseViewListener;
	/**
	 * Positions passed in by the base list index straight into this list.
	 */
	protected List<AppModule> childModules = null;

	public MenuBigImageListListView(Context context, List<AppModule> _childModules, AppModuleMenu _menuModuleParameters, MenuBaseView.MenuBaseViewListener _menuBaseViewListener) {
		// The same table name is given to each row in getItemViewInstance, so the list and its
		// rows read the same theme entries.
		super(context, MenuBigImageListListView_THEME_TABLE);

		// validate mandatory parameters
		if (_childModules == null) {
			throw new RuntimeException("_childModules CANNOT be null");
		}
		if (_menuBaseViewListener == null) {
			throw new RuntimeException("_menuBaseViewListener CANNOT be null");
		}

		// set defined values to class member
		childModules = _childModules;
		menuModuleParameters = _menuModuleParameters;
		menuBaseViewListener = _menuBaseViewListener;

		// configure and build listview
		configureListView();
	}

	/**
	 * Get count of total items
	 */
	@Override
	protected int getItemCount() {
		return childModules.size();
	}

	/**
	 * Get item object
	 */
	@Override
	protected Object getItem(int position) {
		return childModules.get(position);
	}

	/**
	 * Get item id
	 */
	@Override
	protected long getItemId(int position) {
		// Item ids are the module ids, the same ids that onItemClicked passes to the listener.
		return childModules.get(position).getId();
	}

	@Override
	protected View getItemViewInstance() {
		return new MenuBigImageListListItemView(getContext(), MenuBigImageListListView_THEME_TABLE, menuModuleParameters);
	}

	@Override
	protected void fillItem(View view, int position) {
		// The cast holds for views made by getItemViewInstance, which creates only this row type.
		MenuBigImageListListItemView menuListListItemView = (MenuBigImageListListItemView) view;
		menuListListItemView.fillItem(childModules.get(position));
	}

	@Override
	protected boolean onScrollForMoreItems() {
		// Returning false means no more items are loaded on scroll, so the list is complete from
		// the start.
		return false;
	}

	@Override
	protected void onItemClicked(int position, View view) {
		menuBaseViewListener.onMenuItemClicked(childModules.get(position).getId());
	}

}
