package com.dravodex.pelbenor.lib.menu.view.list;

import android.content.Context;
import android.view.View;

import com.dravodex.pelbenor.lib.core.model.AppModule;
import com.dravodex.pelbenor.lib.core.view.list.BaseListView;
import com.dravodex.pelbenor.lib.menu.model.AppModuleMenu;
import com.dravodex.pelbenor.lib.menu.view.MenuBaseView;

import java.util.List;

/**
 * The menu list view. 
 */
public class MenuListListView extends BaseListView {
	/** The menu list list view theme path */
	public static final String MenuListListView_THEME_TABLE = "table1";

	/** The child modules */
	protected List<AppModule> childModules = null;
	/** The menu module parameters */
	private AppModuleMenu menuModuleParameters;
	/** The menu base view listener */
	private MenuBaseView.MenuBaseViewListener menuBaseViewListener;
	
	/**
	 * Constructor
	 * @param _context The current context
	 * @param _childModules The child modules
	 * @param _menuModuleParameters The menu module parameters
	 * @param _menuBaseViewListener The menu base view listener
	 */
	public MenuListListView(Context _context, List<AppModule> _childModules, AppModuleMenu _menuModuleParameters, MenuBaseView.MenuBaseViewListener _menuBaseViewListener) {
		super(_context, MenuListListView_THEME_TABLE);
		
		// Both are read in every adapter callback and in click handling, so a null fails here
		// rather than on first use.
		if (_childModules == null)
			throw new RuntimeException("_childModules CANNOT be null");
		if (_menuBaseViewListener == null)
			throw new RuntimeException("_menuBaseViewListener CANNOT be null");

		childModules = _childModules;
		menuModuleParameters = _menuModuleParameters;
		menuBaseViewListener = _menuBaseViewListener;

		// Called last, once the fields the item callbacks read are assigned.
		configureListView();
	}

	@Override
	protected int getItemCount() {
		return childModules.size();
	}

	@Override
	protected Object getItem(int position) {
		return childModules.get(position);
	}
	
	@Override
	protected long getItemId(int position) {
		// The item id is the module id, the same value passed to the listener on click.
		return childModules.get(position).getId();
	}

	@Override
	protected View getItemViewInstance() {
		// Rows use the same theme table as the list.
		return new MenuListListItemView(getContext(), MenuListListView_THEME_TABLE, menuModuleParameters);
	}

	@Override
	protected void fillItem(View view, int position) {
		// This cast holds because getItemViewInstance only creates MenuListListItemView.
		MenuListListItemView menuListListItemView = (MenuListListItemView) view;
		menuListListItemView.fillItem(childModules.get(position));
	}

	@Override
	protected boolean onScrollForMoreItems() {
		// The whole child list is given up front, so scrolling never asks for more.
		return false;
	}

	@Override
	protected void onItemClicked(int position, View view) {
		menuBaseViewListener.onMenuItemClicked(childModules.get(position).getId());
	}
}
