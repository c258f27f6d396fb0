/*
 * Common base for the menu layouts. It rejects a null menu model or listener, makes the view fill
 * its parent, and computes once the child modules that subclasses display.
 */
package com.dravodex.pelbenor.lib.menu.view;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.dravodex.pelbenor.lib.core.activity.mapper.AppModuleStartActivityMapper;
import com.dravodex.pelbenor.lib.core.model.AppModule;
import com.dravodex.pelbenor.lib.menu.model.AppModuleMenu;

import java.util.ArrayList;
import java.util.List;

public abstract class MenuBaseView extends RelativeLayout {

	public interface MenuBaseViewListener {
		void onMenuItemClicked(int appModuleId);
	}

	protected AppModuleMenu appModuleMenu = null;
	protected MenuBaseViewListener menuBaseViewListener = null;
	/**
	 * Filled only in the constructor. It keeps children whose module type maps to a start activity
	 * class, so children without one are left out of every layout that reads this list.
	 */
	protected List<AppModule> validChildModules = null;//contiene los hijos cuya actividad existe
	

	public MenuBaseView(Context context, AppModuleMenu _appModuleMenu, MenuBaseViewListener _menuBaseViewListener) {
		super(context);
		this.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		
		if (_appModuleMenu == null) {
			throw new RuntimeException("appModule CANNOT be null");
		}
		if (_menuBaseViewListener == null) {
			throw new RuntimeException("_menuBaseListener CANNOT be null");
		}
		this.appModuleMenu = _appModuleMenu;
		this.menuBaseViewListener = _menuBaseViewListener;
	
	
		this.validChildModules = new ArrayList<AppModule>();
		// The order of getChildrenModules is kept and unmapped children are dropped, e.g. children
		// [A, B, C] with only B unmapped give [A, C].
		for (AppModule childModule : _appModuleMenu.getChildrenModules()) {
			if (AppModuleStartActivityMapper.getClassForModuleType(childModule.getModuleType()) != null) {
				this.validChildModules.add(childModule);
			}
		}
	}

}
