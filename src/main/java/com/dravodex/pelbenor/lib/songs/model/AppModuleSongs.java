/*
 * Exposes the two service URLs a songs module needs, read from the custom_parameters object of the
 * wrapped module JSON; a missing object or key turns the JSONException into an unchecked
 * RuntimeException, so callers get a URL or a failure, never a default value.
 */
package com.dravodex.pelbenor.lib.songs.model;

import com.dravodex.pelbenor.lib.core.model.AppModule;

import org.json.JSONException;

public class AppModuleSongs extends AppModule {
    public AppModuleSongs(AppModule appModule) {
        super(appModule);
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
