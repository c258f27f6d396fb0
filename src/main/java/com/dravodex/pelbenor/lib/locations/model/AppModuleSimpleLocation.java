/*
 * Exposes a single location configured on an app module, reading address, description, latitude
 * and longitude from the module's custom_parameters JSON on each call. Each required field throws
 * a RuntimeException when absent, while the image URL is optional.
 */
package com.dravodex.pelbenor.lib.locations.model;

import com.dravodex.pelbenor.lib.core.model.AppModule;

import org.json.JSONException;

public class AppModuleSimpleLocation extends AppModule{

	public AppModuleSimpleLocation(AppModule base){
		super(base);
	}
	
	public String getAddress(){
		try {
			return this.appModuleJson.getJSONObject("custom_parameters").getString("address");
		} catch (JSONException e) {
			throw new RuntimeException("address is required in JSON app_module.custom_parameters");
		}
	}
	
	public String getDescription(){
		try {
			return this.appModuleJson.getJSONObject("custom_parameters").getString("description");
		} catch (JSONException e) {
			throw new RuntimeException("description is required in JSON app_module.custom_parameters");
		}
	}
	
	public double getLatitude(){
		try {
			return this.appModuleJson.getJSONObject("custom_parameters").getDouble("latitude");
		} catch (JSONException e) {
			throw new RuntimeException("latitude is required in JSON app_module.custom_parameters");
		}
	}
	
	public double getLongitude(){
		try {
			return this.appModuleJson.getJSONObject("custom_parameters").getDouble("longitude");
		} catch (JSONException e) {
			throw new RuntimeException("longitude is required in JSON app_module.custom_parameters");
		}
	}
	
	/**
	 * Returns null when image_url is absent, and also when custom_parameters itself is missing,
	 * because that JSONException is swallowed.
	 */
	public String getImageUrl(){
		String result = null;
		try {
			result = this.appModuleJson.getJSONObject("custom_parameters").optString("image_url", null);
		} catch (JSONException e) {
			
		}
		return result;
	}
}
