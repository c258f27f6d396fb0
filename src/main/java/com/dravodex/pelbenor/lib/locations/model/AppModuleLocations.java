/*
 * Reads the version and data service URLs from the module's custom_parameters JSON, and throws a
 * RuntimeException when either is missing.
 */
package com.dravodex.pelbenor.lib.locations.model;

import com.dravodex.pelbenor.lib.core.model.AppModule;

import org.json.JSONException;

public class AppModuleLocations extends AppModule{
	public AppModuleLocations(AppModule base){
		super(base);
	}
	
	public String getVersionServiceUrl() {
		try {
			return this.appModuleJson.getJSONObject("custom_parameters").getString("version_service_url");
		} catch (JSONException e) {
			throw new RuntimeException("version_service_url is required in JSON app_module.custom_parameters");
		}
	}
	
	public String getDataServiceUrl() {
		try {
			return this.appModuleJson.getJSONObject("custom_parameters").getString("data_service_url");
		} catch (JSONException e) {
			throw new RuntimeException("data_service_url is required in JSON app_module.custom_parameters");
		}
	}
}
