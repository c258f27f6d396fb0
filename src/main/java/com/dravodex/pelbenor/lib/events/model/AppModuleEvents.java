/*
 * Reads the two service URLs that the events module needs from the "custom_parameters" object in
 * the module's JSON. If either the object or the key is missing, it throws a RuntimeException, so
 * configuration errors surface on first use.
 */
package com.dravodex.pelbenor.lib.events.model;

import com.dravodex.pelbenor.lib.core.model.AppModule;

import org.json.JSONException;
import org.json.JSONObject;

public class AppModuleEvents extends AppModule {

	public AppModuleEvents(AppModule appModule) {
		super(appModule);
	}

	public String getVersionServiceUrl() {
		try {
			JSONObject customParamsJson = appModuleJson.getJSONObject("custom_parameters");
			return customParamsJson.getString("version_service_url");
		} catch (JSONException e) {
			throw new RuntimeException("version_service_url is required in JSON app_module.custom_parameters");
		}
	}

	public String getDataServiceUrl() {
		try {
			JSONObject customParamsJson = appModuleJson.getJSONObject("custom_parameters");
			return customParamsJson.getString("data_service_url");
		} catch (JSONException e) {
			throw new RuntimeException("data_service_url is required in JSON app_module.custom_parameters");
		}
	}
}
