/*
 * Wraps an AppModule to read the version and data service URLs from its custom_parameters JSON
 * object.
 */
package com.dravodex.pelbenor.lib.html.model;

import com.dravodex.pelbenor.lib.core.model.AppModule;

import org.json.JSONException;

public class AppModuleHtml
extends AppModule {

	public AppModuleHtml(AppModule appModule) {
		super(appModule);
	}
	
	/**
	 * A missing object or key becomes a RuntimeException, so the failure surfaces when
	 * HtmlActivity starts its refresh.
	 */
	public String getVersionServiceUrl() {
		try {
			return appModuleJson.getJSONObject("custom_parameters").getString("version_service_url");
		} catch (JSONException e) {
			throw new RuntimeException("version_service_url is required in JSON app_module.custom_parameters");
		}
	}

	public String getDataServiceUrl() {
		try {
			return appModuleJson.getJSONObject("custom_parameters").getString("data_service_url");
		} catch (JSONException e) {
			throw new RuntimeException("data_service_url is required in JSON app_module.custom_parameters");
		}
	}

}
