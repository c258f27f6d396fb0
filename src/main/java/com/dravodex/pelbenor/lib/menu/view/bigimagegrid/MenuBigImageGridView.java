/*
 * Layout for the BIG_IMAGE_GRID menu type. It hands the base class's filtered child modules, the
 * menu model and the listener to a two-column grid and adds that grid as its child.
 */
package com.dravodex.pelbenor.lib.menu.view.bigimagegrid;

import android.content.Context;

import com.dravodex.pelbenor.lib.menu.model.AppModuleMenu;
import com.dravodex.pelbenor.lib.menu.view.MenuBaseView;

public class MenuBigImageGridView extends MenuBaseView {
	
	private MenuBigImageGridGridView menuBigImageGridGridView;

	public MenuBigImageGridView(Context context, AppModuleMenu _appModuleMenu, MenuBaseViewListener _menuBaseViewListener) {
		super(context, _appModuleMenu, _menuBaseViewListener);
		buildUi();
	}

	private void buildUi() {
		// Runs after the super constructor, so validChildModules is already filled.
		menuBigImageGridGridView = new MenuBigImageGridGridView(getContext(), validChildModules, this.appModuleMenu, this.menuBaseViewListener);
		this.addView(menuBigImageGridGridView);
	}
	
	
}
