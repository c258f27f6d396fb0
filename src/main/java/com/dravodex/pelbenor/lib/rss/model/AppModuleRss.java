/*
 * Reads this RSS module's feed url from the custom_parameters object in the module JSON, and
 * throws an unchecked exception when the url is missing.
 */
package com.dravodex.pelbenor.lib.rss.model;

import com.dravodex.pelbenor.lib.core.model.AppModule;

import org.json.JSONException;

public class AppModuleRss extends AppModule {

	public AppModuleRss(AppModule appModule) {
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
