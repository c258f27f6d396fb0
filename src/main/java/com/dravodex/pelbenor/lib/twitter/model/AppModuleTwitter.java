/*
 * Wraps a core AppModule and reads the input_data string that the Twitter module needs from its
 * custom_parameters JSON.
 */
package com.dravodex.pelbenor.lib.twitter.model;

import com.dravodex.pelbenor.lib.core.model.AppModule;

import org.json.JSONException;

public class AppModuleTwitter extends AppModule {
    public AppModuleTwitter(AppModule appModule) {
        super(appModule);
    }

    public String getInputData(){
        try {
            // Both custom_parameters and input_data must exist; if either is missing, the
            // JSONException becomes an unchecked exception.
            return appModuleJson.getJSONObject("custom_parameters").getString("input_data");
        } catch (JSONException e) {
            throw new RuntimeException("input_data is required in JSON app_module.custom_parameters");
        }
    }
}
