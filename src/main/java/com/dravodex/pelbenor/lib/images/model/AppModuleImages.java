/*
 * Wraps an app module and reads the images service URLs from its custom_parameters JSON object,
 * throwing an unchecked exception when that object or the requested URL is missing, so a
 * misconfigured module fails when the URLs are first read.
 */
package com.dravodex.pelbenor.lib.images.model;

import com.dravodex.pelbenor.lib.core.model.AppModule;

import org.json.JSONException;

public class AppModuleImages extends AppModule {
    public AppModuleImages(AppModule appModule) {
        super(appModule);
    }

    /**
     * Read by ImagesActivity when it starts the data download.
     */
    public String getVersionServiceUrl() {
        try {
            return appModuleJson.getJSONObject("custom_parameters")
                    .getString("version_service_url");
        } catch (JSONException e) {
            throw new RuntimeException("version_service_url is required in JSON app_module.custom_parameters");
        }
    }

    public String getDataServiceUrl() {
        try {
            return appModuleJson.getJSONObject("custom_parameters")
                    .getString("data_service_url");
        } catch (JSONException e) {
            throw new RuntimeException("data_service_url is required in JSON app_module.custom_parameters");
        }
    }
}
