/*
 * Holds the "data" object of an app description JSON file read from FileStorage and answers
 * questions by reading keys on demand. parse validates the required keys and the ui and
 * root_module subtrees, and deletes the file when the read or the JSON fails. safeParse only reads
 * the file and turns failures into unchecked exceptions. Getters for required keys throw
 * RuntimeException when a key is missing. Extra parameters are rebuilt from pairs of split
 * strings, and modules are found by id through a depth-first walk of the module tree.
 */
package com.dravodex.pelbenor.lib.core.model;

import com.dravodex.pelbenor.lib.core.helper.StringHelper;
import com.dravodex.pelbenor.lib.core.network.proxy.WebServiceClient;
import com.dravodex.pelbenor.lib.core.storagemanager.storage.FileStorage;
import com.dravodex.pelbenor.lib.core.theme.ThemeJSONObjectWrapper;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class AppDescription extends BaseModel {
	
	/**
	 * This is the inner "data" object, not the whole file, and every getter reads from it.
	 */
	private JSONObject appDescriptionJson;
	private String jsonFileName;
	
	private AppDescription() {}
	
	public static AppDescription parse(String appDescriptionFileName) throws ModelException {
		AppDescription appDescription = new AppDescription();
		
		InputStream fis = null;
		JSONObject appDescriptionJson = null;
		try {
			// The stream is closed in the finally block whatever the outcome.
			fis = FileStorage.get(appDescriptionFileName);				
			String appDescriptionJsonString = WebServiceClient.inputStreamToString(fis);
			appDescriptionJson = new JSONObject(appDescriptionJsonString);
			
			appDescriptionJson = appDescriptionJson.getJSONObject("data");				
			// El sólo hecho de parsearlo, lo está validando
			
			// Parse stuff to check the structure of the file
			appDescriptionJson.getInt("code");
			// These values are discarded. Each call only serves to raise JSONException when its
			// key is missing or has the wrong type, and the catch below turns that into a
			// ModelException.
			appDescriptionJson.getString("title");
			appDescriptionJson.getInt("version");
			appDescriptionJson.getString("icon_url");
			// throws exception if missing keys
			AppDescriptionUi.parse(appDescriptionJson.getJSONObject("ui"));
			AppModule.parse(appDescriptionJson.getJSONObject("root_module"));
			// End parse
			
		} catch (JSONException e) {
			try {
				// The bad file is removed before rethrowing. Any failure while deleting is
				// swallowed, so the ModelException carrying the original cause is still thrown.
				FileStorage.delete(appDescriptionFileName);	
			} catch (Throwable t) {
				// Do nothing
			}
			throw new ModelException(e);
		} catch (WebServiceClient.WebServiceClientException e) {
			try {
				FileStorage.delete(appDescriptionFileName);	
			} catch (Throwable t) {
				// Do nothing
			}
			throw new ModelException(e);
		}  finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					// Do nothing.
				}
			}
		}
		
		// Fields are set only after validation passes; on failure no instance is returned.
		appDescription.appDescriptionJson = appDescriptionJson;	
		appDescription.jsonFileName = appDescriptionFileName;
		
		return appDescription;
	}
	
	/**
	 * Reads the same structure as parse but only requires "data" to exist. It neither validates
	 * nor deletes the file, and errors become RuntimeException, so it suits files that parse has
	 * already accepted.
	 */
	public static AppDescription safeParse(String appDescriptionFileName) { 
		AppDescription appDescription = new AppDescription();

		InputStream fis = null;
		JSONObject appDescriptionJson = null;
		try {
			fis = FileStorage.get(appDescriptionFileName);				
			String appDescriptionJsonString = WebServiceClient.inputStreamToString(fis);
			appDescriptionJson = new JSONObject(appDescriptionJsonString);
			
			appDescriptionJson = appDescriptionJson.getJSONObject("data");	
		} catch (JSONException e) {
			throw new RuntimeException("Error parsing JSON appDescription from file, second time", e);
		} catch (WebServiceClient.WebServiceClientException e) {
			throw new RuntimeException("Error parsing JSON appDescription from file, second time", e);
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					// Do nothing.
				}
			}
		}
		
		appDescription.appDescriptionJson = appDescriptionJson;	
		appDescription.jsonFileName = appDescriptionFileName;
		
		return appDescription;
	}


	public String getJsonFileName() {
		return jsonFileName;
	}
	
	public void setJsonFileName(String jsonFileName) {
		this.jsonFileName = jsonFileName;
	}

	public int getAppCode() {
		try {
			return this.appDescriptionJson.getInt("code");
		} catch (JSONException e) {
			throw new RuntimeException("code node is required in JSON " +
					"app_description");
		}
		
	}

	public int getVersion() {
		try {
			return this.appDescriptionJson.getInt("version");
		} catch (JSONException e) {
			throw new RuntimeException("Version is required in JSON " +
					"app_description");
		}
		
	}
	
	public String getTitle() {
		try {
			return this.appDescriptionJson.getString("title");
		} catch (JSONException e) {
			throw new RuntimeException("title is required in JSON " +
					"app_description");
		}
		
	}
	
	public String getIconUrl() {
		try {
			return this.appDescriptionJson.getString("icon_url");
		} catch (JSONException e) {
			throw new RuntimeException("icon_url is required in JSON " +
					"app_description");
		}
	}
	public AppDescriptionUi getUi() {
		try {
			// Builds a new AppDescriptionUi on every call instead of caching it.
			return AppDescriptionUi.safeParse(this.appDescriptionJson.getJSONObject("ui"));
		} catch (JSONException e) {
			throw new RuntimeException("ui is required in JSON " +
					"app_description");
		}
	}
	
	public ThemeJSONObjectWrapper getTheme(){
		JSONObject ui;
		try {
			// A missing ui or theme object makes getJSONObject throw, which becomes the
			// RuntimeException below.
			ui = this.appDescriptionJson.getJSONObject("ui");
			if(ui ==null){
				return new ThemeJSONObjectWrapper(null);
			}else{
				return new ThemeJSONObjectWrapper(ui.getJSONObject("theme"));
			}
		} catch (JSONException e) {
			throw new RuntimeException("ui.theme is required in JSON " +
					"app_description");
		}
	}
	
	
	
	/**
	 * Uses the same lookup as getTheme, but for ui.resources, and returns the same wrapper type.
	 */
	public ThemeJSONObjectWrapper getResources(){
		JSONObject ui;
		try{
			ui = this.appDescriptionJson.getJSONObject("ui");
			if(ui == null){
				return new ThemeJSONObjectWrapper(null);
			}else{
				return new ThemeJSONObjectWrapper(ui.getJSONObject("resources"));
			}
			
		}catch(JSONException e){
			throw new RuntimeException("ui.resources is required in JSON " +
					"app_description");
		}
		
	}

	public AppDescriptionAds getAds() {
		AppDescriptionAds ads = null;
		try {
			// ads is optional. Without an "ads" object this method returns null, so callers must
			// check for it.
			JSONObject adsJSON = this.appDescriptionJson.getJSONObject("ads");
			ads = AppDescriptionAds.safeParse(adsJSON);
		} catch (JSONException e) {
			// Do nothing.
		}
		return ads;
	}
	
	/*
	 * Keys used in extra_params (each value is split across two params):
	 * { 
	 *  "custom_param_01", "custom_param_02" -- Android sender id
	 *  "custom_param_03", "custom_param_04" -- Google analytics tracking id
	 *  "custom_param_05", "custom_param_06" -- Google analytics tracking id (user's own ga account)
	 *  "custom_param_11", "custom_param_12" -- Facebook app id
	 *  "custom_param_13", "custom_param_14" -- Twitter api key
	 *  "custom_param_15", "custom_param_16" -- Twitter api secret
	 * } 
	 *  
	 */
	
	public JSONObject getExtraParams() {
        JSONObject extraParams = null;
        try { 
           // optJSONObject gives null for a missing key or a non-object value. Both cases become
           // an empty object, so the opt lookups in callers fall back to "".
           extraParams = this.appDescriptionJson.optJSONObject("extra_params");
           if (extraParams == null) {
               extraParams = new JSONObject();
           }
	    } catch (Throwable t) {
	           // if anything goes wrong, return an empty object.
	           extraParams = new JSONObject();
	    }
	    
		return extraParams;
	}
	
	/**
	 * Joins the two halves named by the labels. Each half loses its last lastCharsAdjustment
	 * characters, and the rest are concatenated. Example with adjustment 2: "abcdXY" and "efghZW"
	 * give "abcd" + "efgh" = "abcdefgh". A half no longer than the adjustment contributes nothing,
	 * and a missing or empty half, or any exception, yields "".
	 */
	public String getGenericExtraParam(String customParamALabel, String customParamBLabel, int lastCharsAdjustment) {
		String result = "";
		try {
			String customParamA = this.getExtraParams().optString(customParamALabel, "");
			String customParamB = this.getExtraParams().optString(customParamBLabel, "");
			
			if (StringHelper.isNullOrEmpty(customParamA) || StringHelper.isNullOrEmpty(customParamB)) {
				result = "";
			} else {
				String aFirstCharacters = "";
				if (customParamA.length() > lastCharsAdjustment) {
					aFirstCharacters = customParamA.substring(0, customParamA.length() - lastCharsAdjustment);	
				}
				
				String bLastCharacters = "";
				if (customParamB.length() > lastCharsAdjustment) {
					bLastCharacters = customParamB.substring(0, customParamB.length() - lastCharsAdjustment);	
				}
				
				result = aFirstCharacters + bLastCharacters;
			}
		} catch (Throwable t) {
			// Do nothing
		}
		
		return result;
	}
	
	/**
	 * Builds an id from fixed slices of both halves. A gives characters 4-5 when it has at least
	 * 10 chars, plus index 8 up to two before its end when longer than 10. B gives its first
	 * min(4, length-6) chars when longer than 6, plus index 8 up to two before its end when longer
	 * than 10. Example with 12-char halves: 2 + 2 + 4 + 2 = 10 characters. Missing halves or any
	 * exception give "".
	 */
	protected String getGenericGoogleAnalyticsTrackingId(String customParamALabel, String customParamBLabel) {
		String result = "";
		try {
			String customParamA = this.getExtraParams().optString(customParamALabel, "");
			String customParamB = this.getExtraParams().optString(customParamBLabel, "");
			
			if (StringHelper.isNullOrEmpty(customParamA) || StringHelper.isNullOrEmpty(customParamB)) {
				result = "";
			} else {
				String aChars_2_3 = "";
				if (customParamA.length() >= 10) {
					aChars_2_3 = customParamA.substring(4, 6);	
				}
				
				String aChars_9_10 = "";
				if (customParamA.length() > 10) {
					aChars_9_10 = customParamA.substring(8, customParamA.length() - 2);
				}
				
				String bChars_1_4 = "";
				if (customParamB.length() > 6) {
					// don't take any more than 4 chars in the substring.
					bChars_1_4 = customParamB.substring(0, Math.min(4, customParamB.length() - 6));	
				}
				
				String bChars_9_10 = "";
				if (customParamB.length() > 10) {
					bChars_9_10 = customParamB.substring(8, customParamB.length() - 2);
				}
				
				result = aChars_2_3 + aChars_9_10 + bChars_1_4 + bChars_9_10;
			}
		} catch (Throwable t) {
			// Do nothing
		}
		
		return result;
	}
	
	public String getAndroidSenderId() {
		return this.getGenericExtraParam("custom_param_01", "custom_param_02", 4);
	}
	
	public String getGoogleAnalyticsTrackingId() {
		return this.getGenericGoogleAnalyticsTrackingId("custom_param_03", "custom_param_04");
	}
	
	// user's own google analytics account.
	public String getUserGoogleAnalyticsTrackingId() {
		return this.getGenericGoogleAnalyticsTrackingId("custom_param_05", "custom_param_06");
	}
	
	public String getFacebookAppId() {
		// The halves of this id each drop two trailing characters, while the sender id and the
		// Twitter values drop four.
		return this.getGenericExtraParam("custom_param_11", "custom_param_12", 2);
	}

	public String getTwitterApiKey() {
		return this.getGenericExtraParam("custom_param_13", "custom_param_14", 4);
	}
	
	public String getTwitterApiSecret() {
		return this.getGenericExtraParam("custom_param_15", "custom_param_16", 4);
	}
	
	public AppModule getRootModule() {
		try {
			JSONObject moduleJson = this.appDescriptionJson.getJSONObject("root_module");
			// The root module is parsed anew on every call.
			return AppModule.safeParse(moduleJson);
		} catch (JSONException e) {
			throw new RuntimeException("data and root_module are required in JSON " +
					"app_description");
		}
	}
	
	public AppModule getAppModule(int appModuleId) throws ModelException {
		JSONObject rootModuleJson = null;
		try {
			rootModuleJson = this.appDescriptionJson.getJSONObject("root_module");
		} catch (JSONException e) {
			throw new RuntimeException("data and root_module are required in JSON " +
					"app_description");
		}
		// The root module itself is checked first, so its own id is also found. No match raises a
		// checked ModelException rather than returning null.
		AppModule appModule = findAppModule(appModuleId,AppModule.safeParse(rootModuleJson));
		if(appModule == null){
			throw new ModelException();
		}
		return appModule;
	}
	// Depth-first search of the module tree.
	private AppModule findAppModule(int appModuleId, AppModule appModule){
		// This is a pre-order walk: a node is tested before its children, and the first match in
		// child-list order wins. The children list must not be null.
		if(appModule.getId() == appModuleId){
			return appModule;
		}else{
			ArrayList<AppModule> children = appModule.getChildrenModules();
			AppModule foundAppModule = null;
			if(children.size()>0){
				for(int i = 0; i<children.size();i++){
					foundAppModule = findAppModule(appModuleId, children.get(i));
					if(!(foundAppModule == null)){
						return foundAppModule;
					}
				}
			}
			return null;
		}
	}

}
