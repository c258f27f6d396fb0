/*
 * Wraps the ads part of an app description as JSON and reads the provider and ad unit id from it
 * on demand, throwing RuntimeException when a required key is missing. hasAds turns those failures
 * into false.
 */
package com.dravodex.pelbenor.lib.core.model;

import org.json.JSONException;
import org.json.JSONObject;

public class AppDescriptionAds extends BaseModel {
	JSONObject appDescriptionAdsJson = null;
    
	private AppDescriptionAds() { }
	
	/**
	 * Stores the object as given, with no check. A null object only fails later, when a getter is
	 * called.
	 */
	public static AppDescriptionAds safeParse(JSONObject appDescriptionAdsJson) {
		AppDescriptionAds jsonAds = new AppDescriptionAds();
		jsonAds.appDescriptionAdsJson = appDescriptionAdsJson;
		return jsonAds;
	}
	
	/**
	 * Unlike the JSONObject variant, this fails at once on text that is not a JSON object.
	 */
	public static AppDescriptionAds safeParse(String appDescriptionAdsJsonString) {
		AppDescriptionAds jsonAds = new AppDescriptionAds();
		try {
			jsonAds.appDescriptionAdsJson = new JSONObject(appDescriptionAdsJsonString);
		} catch (JSONException e) {
			throw new RuntimeException("App description ads string should be correct!");
		}
		return jsonAds;
	}
	public String getProvider() {
		try {
			return this.appDescriptionAdsJson.getString("provider");
		} catch (JSONException e) {
			throw new RuntimeException("provider is required in JSON " +
					"app_ads_description");
		}
	}
	
	public String getAdUnitId() {
		try {
			JSONObject parametersJSON = this.appDescriptionAdsJson.getJSONObject("parameters");
			return parametersJSON.getString("ad_unit_id_android");
		} catch (JSONException e) {
			throw new RuntimeException("parameters/ad_unit_id_android is required in JSON " +
					"app_ads_description");
		}
	}
	
	public boolean hasAds() {
		try {
			JSONObject parameters = this.appDescriptionAdsJson.getJSONObject("parameters");
			// Both getters throw RuntimeException when a key is missing, and the catch below
			// treats that as no ads. Empty strings also mean no ads.
			if (parameters != null && !this.getProvider().equals("") && !this.getAdUnitId().equals("")) {
				return true;
			}
		} catch (Exception e) {
			// A missing parameters object, provider or ad unit id means no ads.
		}
		return false;
	}

}
