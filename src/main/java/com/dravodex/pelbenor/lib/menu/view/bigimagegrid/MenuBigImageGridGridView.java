/*
 * Grid that shows a fixed list of child modules in two columns, using the "table2" theme table.
 * BaseGridView calls back for the count, items, ids and cell views. Each cell is a
 * MenuBigImageGridGridItemView bound by position, and a click reports the module id at that
 * position to the menu listener.
 */
package com.dravodex.pelbenor.lib.menu.view.bigimagegrid;

import android.content.Context;
import android.view.View;

import com.dravodex.pelbenor.lib.core.model.AppModule;
import com.dravodex.pelbenor.lib.core.view.grid.BaseGridView;
import com.dravodex.pelbenor.lib.menu.model.AppModuleMenu;
import com.dravodex.pelbenor.lib.menu.view.MenuBaseView;

import java.util.List;

public class MenuBigImageGridGridView extends BaseGridView {

	//////////////////
	////Configuracion
	//////////////////
	public static final String MenuBigImageGridGridView_THEME_TABLE = "table2";
	//////////////////

	protected List<AppModule> childModules = null;
	/**
	 * Passed to every cell so that each one can read show_menu_item_titles.
	 */
	private AppModuleMenu menuModuleParameters;
	private MenuBaseView.MenuBaseViewListener menuBaseViewListener;

	public MenuBigImageGridGridView(Context context, List<AppModule> _childModules, AppModuleMenu _menuModuleParameters, MenuBaseView.MenuBaseViewListener _menuBaseViewListener) {
		super(context, MenuBigImageGridGridView_THEME_TABLE);
		if (_childModules == null) {
			throw new RuntimeException("_childModules CANNOT be null");
		}
		if (_menuBaseViewListener == null) {
			throw new RuntimeException("_menuBaseViewListener CANNOT be null");
		}
		this.childModules = _childModules;
		menuModuleParameters = _menuModuleParameters;
		this.menuBaseViewListener = _menuBaseViewListener;

		configureGridView();
		// Two columns match the cell height of half the display width set in the item view.
		setNumColumns(2);
		
	}

	////////////////////////////////////////////////////////
	////// Listeners custom
	////////////////////////////////////////////////////////
	@Override
	protected void onScrollForMoreItems() {
	}

	//Listener para cuando se seleccione un item del menu
	@Override
	protected void onItemClicked(int position, View view) {
		// The position indexes childModules directly, so the list must not change after the grid
		// has read its count.
		this.menuBaseViewListener.onMenuItemClicked(childModules.get(position).getId());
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
		// The module id doubles as the item id, the same value reported on click.
		return childModules.get(position).getId();
	}

	@Override
	protected View getItemViewInstance() {
		// Cells are created empty, share this grid's theme table, and get their module in
		// fillItem.
		return new MenuBigImageGridGridItemView(getContext(), MenuBigImageGridGridView_THEME_TABLE, menuModuleParameters);
	}

	@Override
	protected void fillItem(View view, int position) {
		AppModule appModule = childModules.get(position);
		// The cast holds as long as the view comes from getItemViewInstance.
		MenuBigImageGridGridItemView menuListItem = (MenuBigImageGridGridItemView)view;
		menuListItem.fillItem(appModule);
	}
	
}
