/*
 * Builds a menu screen for an app module. Before creation it wraps the inherited appModule in an
 * AppModuleMenu. After the base creation, buildUi picks one of five menu layouts from the
 * "menu_type" custom parameter and adds it to the inherited main container. Item clicks from every
 * layout come back through one listener, which launches the chosen child module by id. In drafts
 * configuration a refresh button is also added to the action bar.
 */
package com.dravodex.pelbenor.lib.menu.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.dravodex.pelbenor.lib.core.activity.AppModuleStartBaseActivity;
import com.dravodex.pelbenor.lib.core.activity.ErrorCoreActivity;
import com.dravodex.pelbenor.lib.core.helper.ActivityLauncherHelper;
import com.dravodex.pelbenor.lib.core.helper.Configuration;
import com.dravodex.pelbenor.lib.core.storagemanager.AppDescriptionStorageManager;
import com.dravodex.pelbenor.lib.core.theme.DynamicTheme;
import com.dravodex.pelbenor.lib.core.view.CustomButton;
import com.dravodex.pelbenor.lib.menu.model.AppModuleMenu;
import com.dravodex.pelbenor.lib.menu.view.MenuBaseView;
import com.dravodex.pelbenor.lib.menu.view.bigimagegrid.MenuBigImageGridView;
import com.dravodex.pelbenor.lib.menu.view.bigimagelist.MenuBigImageListView;
import com.dravodex.pelbenor.lib.menu.view.fullimage.MenuFullImageView;
import com.dravodex.pelbenor.lib.menu.view.horizontalpages.MenuHorizontalPagesView;
import com.dravodex.pelbenor.lib.menu.view.list.MenuListView;

public class MenuActivity extends AppModuleStartBaseActivity {

	/**
	 * Set in onPreCreateActivity so that it exists before buildUi reads it during
	 * onCreateActivity.
	 */
	private AppModuleMenu appModuleMenu;

	@Override
	protected void onPreCreateActivity(Bundle savedInstanceState) {
		super.onPreCreateActivity(savedInstanceState);

		appModuleMenu = new AppModuleMenu(appModule);
	}

	@Override
	protected void onCreateActivity(Bundle savedInstanceState) {
		super.onCreateActivity(savedInstanceState);

		buildUi();
	}




	private void buildUi() {

		// Only in drafts mode: the button sits on the right of the action bar and asks the storage
		// manager to start updating the app identified by appCode.
		if (Configuration.isDrafts()) {
			CustomButton refreshButton = new CustomButton(this);
			DynamicTheme.configureImageNavBarButton(refreshButton, "navigation_bar.button1", 0, Color.WHITE, "navigation_bar.background", Color.BLACK, "refresh");
			refreshButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AppDescriptionStorageManager.getInstance().startUpdateApp(appCode);
				}
			});
			actionBar.addRightView(refreshButton);
		}

		MenuBaseView.MenuBaseViewListener _menuBaseViewListener = new MenuBaseView.MenuBaseViewListener() {
			public void onMenuItemClicked(int appModuleId) {
				// Catching Throwable sends any launch failure, errors included, to the log and the
				// error activity instead of letting it escape the click handler.
				try {
					ActivityLauncherHelper.launchModule(MenuActivity.this, appCode, appModuleId, false);
				} catch (Throwable t) {
					Log.e("PelbeNor", "Could not launch module (app_module_id:"+appModuleId+")", t);
					ErrorCoreActivity.start(MenuActivity.this, t);
				}
			}
		};
		MenuBaseView menuBaseView = null;
		// getMenuType throws a RuntimeException when custom_parameters or menu_type is missing, so
		// such a module fails here; an unknown value such as "GRID" falls through to the LIST
		// layout in the final else.
		String menuType = appModuleMenu.getMenuType();
		if ("LIST".equals(menuType)) {
			menuBaseView = new MenuListView(this, appModuleMenu, _menuBaseViewListener);
		} else if ("FULL_IMAGE".equals(menuType)) {
			menuBaseView = new MenuFullImageView(this, appModuleMenu, _menuBaseViewListener);
		} else if ("BIG_IMAGE_LIST".equals(menuType)) {
			menuBaseView = new MenuBigImageListView(this, appModuleMenu, _menuBaseViewListener);
		} else if ("BIG_IMAGE_GRID".equals(menuType)) {
			menuBaseView = new MenuBigImageGridView(this, appModuleMenu, _menuBaseViewListener);
		} else if ("HORIZONTAL_PAGES".equals(menuType)) {
			menuBaseView = new MenuHorizontalPagesView(this, appModuleMenu, _menuBaseViewListener);
		} else {
			menuBaseView = new MenuListView(this, appModuleMenu, _menuBaseViewListener);
		}
		// Each layout sets MATCH_PARENT params on itself in MenuBaseView, so the menu fills the
		// container.
		appModuleBaseActivityMainContainer.addView(menuBaseView);
	}


}
