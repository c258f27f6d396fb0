package com.dravodex.pelbenor.lib.menu.model;

import com.dravodex.pelbenor.lib.core.model.AppModule;

import org.json.JSONException;

public class AppModuleMenu extends AppModule {

	public AppModuleMenu(AppModule module) {
		super(module);
	}
	
	/**
	 * This is required. A missing custom_parameters or menu_type throws a RuntimeException.
	 */
	public String getMenuType() {
		try {
			return appModuleJson.getJSONObject("custom_parameters").getString("menu_type");
		} catch (JSONException e) {
			throw new RuntimeException("menu_type is required in JSON app_module.custom_parameters");
		}
	}
	

	/**
	 * list_image_url
	 * El parametro "list_image_url" es opcional. Si se incluye, entonces se muestra una imagen con ese URL.
	 */
	public String getListImageUrl() {
		try {
			// optString gives an empty string for a missing key, and an empty value counts as
			// absent and returns null. A missing custom_parameters still throws.
			String imageUrl = appModuleJson.getJSONObject("custom_parameters").optString("list_image_url");
			if (imageUrl != null && !"".equals(imageUrl)) {
				return imageUrl;
			} else {
				return null;
			}
		} catch (JSONException e) {
			throw new RuntimeException("custom_parameters is required in JSON app_module");
		}
	}
	
	public String getFullImageImageUrl() {
		try {
			return appModuleJson.getJSONObject("custom_parameters").getString("full_image_image_url");
		} catch (JSONException e) {
			throw new RuntimeException("full_image_image_url is required in JSON app_module.custom_parameters of FULL_IMAGE type");
		}
	}

	/**
	 * show_menu_item_titles
	 * El parametro "show_menu_item_titles" es opcional. Si es false, entonces los items del menu NO muestran su titulo. Por defecto es true
	 */
	public Boolean getShowMenuItemTitles() {
		// Any JSONException falls back to true, including a missing custom_parameters or a value
		// that is not a boolean.
		try {
			return appModuleJson.getJSONObject("custom_parameters").getBoolean("show_menu_item_titles");
		} catch (JSONException e) {
			return Boolean.TRUE;
		}
	}

}
