/*
 * Wraps an app module whose JSON carries link settings and exposes them through a small reader
 * object. Each call to getLinkCustomParameters builds a fresh reader over the module JSON, and
 * every getter reads "custom_parameters" again at call time, so nothing is cached between calls.
 * The two required keys fail loudly, while the two email keys fall back to an empty string.
 */
package com.dravodex.pelbenor.lib.link.model;

import com.dravodex.pelbenor.lib.core.model.AppModule;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Link module. Its settings are read from "custom_parameters": "link_type" and "value" are required,
 * "email_subject" and "email_body" are optional.
 */
public class AppModuleLink extends AppModule {

    public AppModuleLink(AppModule appModule) {
        super(appModule);
    }

    public LinkCustomParameters getLinkCustomParameters() {
        return new LinkCustomParameters(appModuleJson);
    }

    public class LinkCustomParameters {

        public static final String LINK_TYPE_PHONE = "PHONE";
        public static final String LINK_TYPE_EMAIL = "EMAIL";
        public static final String LINK_TYPE_WEB = "WEB";
        public static final String LINK_TYPE_MODULE = "MODULE";
        private JSONObject appModuleJson;

        public LinkCustomParameters(JSONObject appModuleJson) {
            this.appModuleJson = appModuleJson;
        }

        public String getLinkType() {
            String ret = null;
            try {
                // Throws a RuntimeException both when "custom_parameters" is absent and when it
                // lacks "link_type", so callers get no null to branch on.
                ret = appModuleJson.getJSONObject("custom_parameters").getString("link_type");
            } catch (JSONException ignore) {
                throw new RuntimeException("link_type is required in JSON app_module.custom_parameters");
            }
            return ret;
        }

        public String getValue() {
            String ret = null;
            try {
                // Same required-key rule as the link type: a missing object or key becomes a
                // RuntimeException instead of a null value.
                ret = appModuleJson.getJSONObject("custom_parameters").getString("value");
            } catch (JSONException ignore) {
                throw new RuntimeException("value is required in JSON app_module.custom_parameters");
            }
            return ret;
        }

        public String getEmailSubject() {
            String ret = "";
            try {
                // isNull is true for a missing key or an explicit JSON null, so both give ""; a
                // missing "custom_parameters" object throws and is swallowed, which also gives "".
                if (!appModuleJson.getJSONObject("custom_parameters").isNull("email_subject")) {
                    ret = appModuleJson.getJSONObject("custom_parameters").getString("email_subject");
                }
            } catch (JSONException ignore) {
            }
            return ret;
        }

        public String getEmailBody() {
            String ret = "";
            try {
                // Same fallback as the subject: an absent, null or unreadable body yields "".
                if (!appModuleJson.getJSONObject("custom_parameters").isNull("email_body")) {
                    ret = appModuleJson.getJSONObject("custom_parameters").getString("email_body");
                }
            } catch (JSONException ignore) {
            }
            return ret;
        }
    }

}
