/*
 * Menu style that shows the valid child modules as a list of large image rows. It builds that list
 * from the base class's validChildModules, menu settings and listener, and adds it to itself.
 */
package com.dravodex.pelbenor.lib.menu.view.bigimagelist;

import android.content.Context;

import com.dravodex.pelbenor.lib.menu.model.AppModuleMenu;
import com.dravodex.pelbenor.lib.menu.view.MenuBaseView;

public class MenuBigImageListView extends MenuBaseView {
	
	// type -> bigimagelist
	
	// ui
	private MenuBigImageListListView menuBigImageListListView;
	
	public MenuBigImageListView(Context context, AppModuleMenu _appModuleMenu, MenuBaseViewListener _menuBaseViewListener) {
		super(context, _appModuleMenu, _menuBaseViewListener);
		
		// Runs after super, which supplies validChildModules, appModuleMenu and
		// menuBaseViewListener.
		buildUi();
	}

	private void buildUi() {
		menuBigImageListListView = new MenuBigImageListListView(getContext(), validChildModules, appModuleMenu, menuBaseViewListener);
		addView(menuBigImageListListView);
		
	}

}
