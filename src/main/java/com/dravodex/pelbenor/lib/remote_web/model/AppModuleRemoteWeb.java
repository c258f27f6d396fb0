/*
 * Wraps a generic app module and reads the required url from its JSON custom_parameters object,
 * turning a missing or malformed entry into an unchecked RuntimeException.
 */
package com.dravodex.pelbenor.lib.remote_web.model;

import com.dravodex.pelbenor.lib.core.model.AppModule;

import org.json.JSONException;

public class AppModuleRemoteWeb extends AppModule {

	public AppModuleRemoteWeb(AppModule appModule) {
		super(appModule);
	}

	public String getUrl(){
		try {
			return appModuleJson.getJSONObject("custom_parameters").getString("url");
		} catch (JSONException e) {
			throw new RuntimeException("url is required in JSON app_module.custom_parameters");
		}
	}
	
}
