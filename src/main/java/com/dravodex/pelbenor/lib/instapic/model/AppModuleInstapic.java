/*
 * Wraps a generic app module and reads the two service endpoints from its custom_parameters JSON
 * object, turning a missing object or key into an unchecked exception so callers need no JSON
 * handling.
 */
package com.dravodex.pelbenor.lib.instapic.model;

import com.dravodex.pelbenor.lib.core.model.AppModule;

import org.json.JSONException;

/**
 * 
 * A sub class of AppModule with instapic custom_parameters.
 *
 */
public class AppModuleInstapic extends AppModule {

	public AppModuleInstapic(AppModule appModule) {
		super(appModule);
	}

	/* Instapic parameters */

	public String getVersionServiceUrl() {
		// Throws a RuntimeException if either custom_parameters or the key is absent;
		// getDataServiceUrl behaves the same way.
		try {
			return this.appModuleJson.getJSONObject("custom_parameters")
					.getString("version_service_url");
		} catch (JSONException e) {
			throw new RuntimeException(
					"version_service_url is required in JSON app_module.custom_parameters");
		}
	}

	public String getDataServiceUrl() {
		try {
			return this.appModuleJson.getJSONObject("custom_parameters")
					.getString("data_service_url");
		} catch (JSONException e) {
			throw new RuntimeException(
					"data_service_url is required in JSON app_module.custom_parameters");
		}
	}
}
