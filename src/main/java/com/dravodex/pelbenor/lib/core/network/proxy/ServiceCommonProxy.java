/*
 * Calls the common service endpoints. Each call builds a URL from the configured server address,
 * adds the generic request parameters from JsonServiceClient and reads fields from the response's
 * data object after JsonServiceClient has checked the status code. The paged app description flow
 * runs in a fixed order: appDescription2GetHash fetches module pages into a flat hash keyed by
 * ancestry and position, appDescription2SaveHashInFile rebuilds the module tree from that hash and
 * writes it to a file, and AppDescription.parse reads that file. JSON errors are rethrown as
 * JsonClientException wrapping the cause.
 */
package com.dravodex.pelbenor.lib.core.network.proxy;

import com.dravodex.pelbenor.lib.R;
import com.dravodex.pelbenor.lib.core.helper.Configuration;
import com.dravodex.pelbenor.lib.core.model.AppDescription;
import com.dravodex.pelbenor.lib.core.model.AppDescriptionSummary;
import com.dravodex.pelbenor.lib.core.model.BaseModel.ModelException;
import com.dravodex.pelbenor.lib.core.network.proxy.JsonServiceClient.JsonClientException;
import com.dravodex.pelbenor.lib.core.network.proxy.WebServiceClient.WebServiceClientException;
import com.dravodex.pelbenor.lib.core.storagemanager.storage.FileStorage;
import com.dravodex.pelbenor.lib.core.storagemanager.storage.FileStorage.FileStorageException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceCommonProxy {

	/**
	 * Fields read from the data object of a module data version response; only moduleDataVersion
	 * fills them.
	 */
	public static class ModuleDataVersionResult {
		public int dataVersion;
		public String downloadType;
		public String currentTimestamp;
	}
	
	/**
	 * Result of authenticate2; userId stays 0 and code stays null when the response omits them,
	 * and userApps2 leaves out exactly those values when building its parameters.
	 */
	public static class Authenticate2Result {
		public String code; // Only set if present in the response
		public String email;
		public int userId = 0;
	}

	// app_description2 with pages local management
	public static AppDescription appDescription2(int appCode, boolean firstTime) throws WebServiceClientException, JsonClientException, ModelException, JSONException {
		// The hash is consumed on the next step, since appDescription2SaveHashInFile removes
		// entries from it and then clears it.
		Hashtable<String, String> dataHash = appDescription2GetHash(appCode, firstTime);
		String fileName = appDescription2SaveHashInFile(dataHash);
		return AppDescription.parse(fileName);
	}
	
	/**
	 * Requests module pages, each starting at the number of modules received so far, until
	 * module_count is reached or a page comes back empty. The first page supplies the app
	 * description, the root module id and the expected total. The returned hash holds the modules
	 * keyed by appDescription2AddModulesToHash, plus the app description JSON under
	 * app_description.
	 */
	public static Hashtable<String, String> appDescription2GetHash(int appCode, boolean firstTime) throws WebServiceClientException, JsonClientException, ModelException, JSONException {
		// -1 is only a start value; both versions are set from a page before they are compared.
		int currentApplicationVersion = -1;
		int expectedApplicationVersion = -1;
		String serverUrl = Configuration.getString(R.string.conf_lib_server_url);
		String url = serverUrl + "/services/common/app_description2/" + Integer.toString(appCode);
		int totalModuleCount;
		int moduleOffset = 0;
		JSONObject appDescriptionJson = new JSONObject();
		String rootModuleId = "";
		boolean breakPagesRequest = false;
		JSONObject jsonData;
		JSONArray jsonModules;
		Hashtable<String, String> receivedDataHash = new Hashtable<String,String>();
		// This is a do-while, so at least one page is requested even when module_count is 0. After
		// a version mismatch the continue jumps to the loop condition with the offset back at 0.
		// The next pass is then treated as a first page again and replaces the app description and
		// the expected version.
		do{
			jsonData = appDescription2GetModulesPage(url, firstTime, moduleOffset).getJSONObject("data");
			jsonModules = jsonData.getJSONArray("modules");
			if(moduleOffset == 0){
				appDescriptionJson = jsonData.getJSONObject("app_description");
				expectedApplicationVersion = appDescriptionJson.getInt("version");
				rootModuleId = appDescriptionJson.getString("root_module_id");
				totalModuleCount = appDescriptionJson.getInt("module_count");
			}else{
				currentApplicationVersion = jsonData.getJSONObject("app_description").getInt("version");
				// The total always comes from the first page's description, not from the current
				// page.
				totalModuleCount = appDescriptionJson.getInt("module_count");
				// Later pages are checked against the first page's version so modules of two
				// versions are never mixed. On a mismatch everything gathered so far is dropped and
				// the pages are asked for again from the first one.
				if(currentApplicationVersion != expectedApplicationVersion){
					moduleOffset = 0;
					receivedDataHash.clear();
					jsonModules = null;
					continue;
				}
			}
			if(jsonModules != null){
				if(jsonModules.length() > 0){
					receivedDataHash = appDescription2AddModulesToHash(jsonModules, rootModuleId, receivedDataHash);
					// The offset advances by the number of modules in the page. For example, two
					// pages of 50 give offsets 0, 50 and 100, and with module_count 100 the loop
					// then stops.
					moduleOffset += jsonModules.length();
				}else{
					// An empty page ends the requests even if fewer than module_count modules have
					// arrived.
					breakPagesRequest = true;
				}
			}else{
				breakPagesRequest = true;
			}
		}while(moduleOffset < totalModuleCount && !breakPagesRequest);
		
		String appDescriptionString = appDescriptionJson.toString();
		// Stored last so the hash carries everything appDescription2SaveHashInFile needs; that
		// method takes this entry out again before building the tree.
		receivedDataHash.put("app_description", appDescriptionString);
		return receivedDataHash;
	}
	
	/**
	 * Fetches one page starting at moduleOffset and returns the whole response, whose data object
	 * the caller reads. A response whose code is not JSON_SERVICE_CODE_OK surfaces here as
	 * JsonClientException from getResultAsString.
	 */
	public static JSONObject appDescription2GetModulesPage(String url, boolean firstTime, int moduleOffset) throws WebServiceClientException, JsonClientException, ModelException, JSONException {
		Hashtable<String, String> parameters = JsonServiceClient.getGenericUrlParameters();
		parameters.put("first_time", firstTime ? "true" : "false");
		parameters.put("module_offset", Integer.toString(moduleOffset));
		return new JSONObject(JsonServiceClient.getResultAsString(url, parameters));
	}
	
	/**
	 * Stores each module of a page under a key that its tree position can be found by. The root
	 * module goes under root_module. Any other module with an ancestry and a position of 1 or more
	 * goes under ancestry+position, so ancestry 7/12 with position 3 gives 7/12+3. Modules other
	 * than the root that have no ancestry or a position below 1 are dropped. The same hash is
	 * returned.
	 */
	public static Hashtable<String, String> appDescription2AddModulesToHash(JSONArray jsonModules, String rootModuleId, Hashtable<String,String> receivedDataHash) throws WebServiceClientException, JsonClientException, ModelException, JSONException {
		int len = jsonModules.length();
		for (int i = 0; i < len; i++) {
			if(jsonModules.getJSONObject(i).getString("id").equals(rootModuleId)){
				receivedDataHash.put("root_module", jsonModules.getJSONObject(i).toString());
			}else if(!jsonModules.getJSONObject(i).isNull("ancestry") && jsonModules.getJSONObject(i).getInt("position") >= 1){
				String key = jsonModules.getJSONObject(i).getString("ancestry") + "+" + 
						jsonModules.getJSONObject(i).getString("position");
				String counterKey = "COUNT_FOR_ANCESTRY_" + jsonModules.getJSONObject(i).getString("ancestry");
				// Only the first module seen for a key is kept and counted, so a repeated key
				// never raises the child count above the number of stored children.
				if(!receivedDataHash.containsKey(key)){
					receivedDataHash.put(key, jsonModules.getJSONObject(i).toString());
					int counter = 0;
					if(receivedDataHash.containsKey(counterKey)){
						counter = Integer.parseInt(receivedDataHash.get(counterKey));
					}
					counter ++;
					// Counts are kept as strings because the hash holds only strings;
					// addChildrenModules reads this count to know how many children to look for.
					receivedDataHash.put(counterKey, String.valueOf(counter));
				}
			} 
		}
		return receivedDataHash;
	}
	
	public static String appDescription2SaveHashInFile(Hashtable<String, String> dataHash) throws WebServiceClientException, JsonClientException, ModelException, JSONException {
		// The app description entry is taken out before the tree is built, so only module and
		// counter entries remain for buildModuleTree to consume. Anything left unplaced is dropped
		// by the clear.
		JSONObject appDescriptionJson = new JSONObject(dataHash.get("app_description"));
		dataHash.remove("app_description");
		JSONObject jsonBuilt = buildModuleTree(dataHash, appDescriptionJson);
		dataHash.clear();
		
		String fileName = FileStorage.randomFileName(".json");
		
		String jsonBuiltString = jsonBuilt.toString();
		// org.json writes slashes as \/, and this turns them back into plain slashes before the
		// bytes are stored; getBytes uses the platform default charset.
		byte[] jsonBuiltStringBytes = jsonBuiltString.replace("\\/", "/").getBytes();
		InputStream rawInputStream = new ByteArrayInputStream(jsonBuiltStringBytes);	
		
		try {
			FileStorage.put(fileName, rawInputStream);
		} catch (FileStorageException e) {
			// Storage failures are reported as JsonClientException wrapping the cause, the same
			// way JsonServiceClient reports them.
			throw new JsonClientException(e);
		} finally {
			try {
				if (rawInputStream != null) rawInputStream.close();
			} catch (IOException e) {
			}
		}

		return fileName;
	}
	
	private static final String ANCESTRY_COUNTER_PREFIX_KEY = "COUNT_FOR_ANCESTRY_"; // Prefix of the hash key holding the number of children modules for a specific ancestry
	
	/**
	 * Takes the root module out of the hash, attaches its children found under the root id as
	 * ancestry, and places the root inside the app description. The result is wrapped in the same
	 * data, code and description envelope that a service response has, with code
	 * JSON_SERVICE_CODE_OK, so AppDescription.parse can read the file as it reads a downloaded
	 * one.
	 */
	public static JSONObject buildModuleTree(Hashtable<String, String> dataHash, JSONObject appDescriptionJson) throws JSONException
	{
		JSONObject rootModule = new JSONObject(dataHash.get("root_module"));
		dataHash.remove("root_module");
		JSONArray childrenModules = addChildrenModules(rootModule.getString("id"), dataHash);
		rootModule.put("children_modules", childrenModules);
		appDescriptionJson.put("root_module", rootModule);
		
		JSONObject resultAppJson = new JSONObject();
		resultAppJson.put("data", appDescriptionJson);
		resultAppJson.put("code", JsonServiceClient.JSON_SERVICE_CODE_OK);
		resultAppJson.put("description", "OK");
		
		return resultAppJson; 
	}
	
	/**
	 * Returns the children of one ancestry in ascending position order, each with its own children
	 * attached by recursion under ancestry/id. For example, a child with id 12 under ancestry 7
	 * has its children looked up under 7/12. Each placed module and each counter read is removed
	 * from the hash, so no module is placed twice.
	 */
	public static JSONArray addChildrenModules(String ancestry, Hashtable<String, String> dataHash) throws JSONException
	{
		int totalChildren	= 0;
		int position		= 1;
		// Longest run of consecutive missing positions the scan tolerates before it gives up.
		int maxGap			= 1000;
		int currentGap		= 0;
		JSONObject module	= new JSONObject();
		JSONArray children 	= new JSONArray();
		JSONArray childrenModules = new JSONArray();
		
		if(dataHash.containsKey(ANCESTRY_COUNTER_PREFIX_KEY + ancestry))
		{
			totalChildren = Integer.parseInt(dataHash.get(ANCESTRY_COUNTER_PREFIX_KEY + ancestry));
			dataHash.remove(ANCESTRY_COUNTER_PREFIX_KEY + ancestry);
		}
		
		// An ancestry with no counter, or with a count of 0, gets an empty array.
		if(dataHash.size() != 0 && totalChildren != 0)
		{
			// Positions are probed from 1 upward. The scan stops once all counted children are
			// found, after maxGap missing positions in a row, or when the hash is empty. For
			// example, a count of 2 with children at positions 1 and 3 finds 1, misses 2 and finds
			// 3. A count of 3 with only two stored children probes 1000 more positions before
			// stopping.
			while (totalChildren > 0 && currentGap < maxGap && dataHash.size() > 0) 
			{
				if(dataHash.containsKey(ancestry + "+" + position))
				{
					totalChildren --;
					// A hit resets the gap, so only consecutive misses count toward maxGap.
					currentGap = 0;
					module = new JSONObject(dataHash.get(ancestry + "+" + position));
					dataHash.remove(ancestry + "+" + position);
					childrenModules = addChildrenModules(module.getString("ancestry") + "/" + module.getString("id"), dataHash);
					module.put("children_modules", childrenModules);
					children.put(module);
				}
				else
				{
					currentGap ++;
				}
				position++;
			}
		}
		return children;
	}
	
	// app_description
	public static AppDescription appDescription(int appCode, boolean firstTime) throws WebServiceClientException, JsonClientException, ModelException {
		// Fetches the whole description in a single request. getResultAsFile stores the raw
		// response in a new .json file after checking its code, and AppDescription.parse reads
		// that file.
		String serverUrl = Configuration.getString(R.string.conf_lib_server_url);
		String url = serverUrl + "/services/common/app_description/" + Integer.toString(appCode);
		Hashtable<String, String> parameters = JsonServiceClient.getGenericUrlParameters();
		parameters.put("first_time", firstTime ? "true" : "false");
		String jsonFileName = JsonServiceClient.getResultAsFile(url, parameters);
		return AppDescription.parse(jsonFileName);
	}
	
	// app_version
	public static int appVersion(int appCode) throws WebServiceClientException, JsonClientException {
		String serverUrl = Configuration.getString(R.string.conf_lib_server_url);
		String url = serverUrl + "/services/common/app_version/" + Integer.toString(appCode);
		Hashtable<String, String> parameters = JsonServiceClient.getGenericUrlParameters();
		String resultString = JsonServiceClient.getResultAsString(url, parameters);
		try {
			// A missing data object or version field raises JSONException, which is wrapped below.
			return new JSONObject(resultString).getJSONObject("data").getInt("version");
		} catch (JSONException e) {
			throw new JsonClientException(e);
		}
	}

	// module_data_version
	public static ModuleDataVersionResult moduleDataVersion(String versionServiceUrl, int currentDataVersion, String lastUpdatedAtTimestamp) throws WebServiceClientException, JsonClientException {
		// The URL is passed in whole rather than built from the configured server address.
		// lastUpdatedAtTimestamp must not be null, because Hashtable rejects null values.
		Hashtable<String, String> parameters = JsonServiceClient.getGenericUrlParameters();
		parameters.put("current_data_version", Integer.toString(currentDataVersion));
		parameters.put("last_updated_at", lastUpdatedAtTimestamp);
		String resultString = JsonServiceClient.getResultAsString(versionServiceUrl, parameters);
		ModuleDataVersionResult result = new ModuleDataVersionResult();
		try {
			// If received Json is invalid an exception will be thrown
			JSONObject resultJson = new JSONObject(resultString); 
			result.currentTimestamp = resultJson.getJSONObject("data").getString("current_timestamp");
			result.dataVersion = resultJson.getJSONObject("data").getInt("data_version");
			result.downloadType = resultJson.getJSONObject("data").getString("download_type");
		} catch (JSONException e) {
			throw new JsonClientException(e);
		}
		return result;
	}
	
	// search
	public static List<AppDescriptionSummary> search(String queryString) throws WebServiceClientException, JsonClientException, ModelException {
		
		// A null query is sent as an empty string because Hashtable does not accept null values;
		// surrounding spaces are removed.
		if (queryString == null) queryString = "";
		queryString = queryString.trim();
		String serverUrl = Configuration.getString(R.string.conf_lib_server_url);
		String url = serverUrl + "/services/common/search";
		Hashtable<String, String> parameters = JsonServiceClient.getGenericUrlParameters();
		parameters.put("query_string", queryString);
		String resultString = JsonServiceClient.getResultAsString(url, parameters);
		List<AppDescriptionSummary> appDescriptionSummaryList = new ArrayList<AppDescriptionSummary>();
		try {
			JSONObject appDescriptionSummaryItemJson;
	        JSONArray appDescriptionSummaryListJson = new JSONObject(resultString).getJSONObject("data").getJSONArray("app_description_summary_list");
	        // Summaries are returned in the order the server lists them, and an empty server list
	        // gives an empty result.
	        for (int i = 0; i < appDescriptionSummaryListJson.length(); i++) {	        	
	        	appDescriptionSummaryItemJson = appDescriptionSummaryListJson.getJSONObject(i);
	        	AppDescriptionSummary newAppDescriptionSummary = AppDescriptionSummary.parse(appDescriptionSummaryItemJson);
	        	appDescriptionSummaryList.add(newAppDescriptionSummary);
	        }
	        return appDescriptionSummaryList;
		} catch (JSONException e) {
			throw new JsonClientException(e);
		}
		
	}
	
	// authenticate2
	public static Authenticate2Result authenticate2(String email, String password) throws WebServiceClientException, JsonClientException {
		String serverUrl = Configuration.getString(R.string.conf_lib_server_url);
		// The credentials go in the POST body, while the generic parameters stay on the URL.
		String url = serverUrl + "/services/common/authenticate2";
		Hashtable<String, String> parameters = JsonServiceClient.getGenericUrlParameters();
		List<NameValuePair> postParameters = new ArrayList<NameValuePair>();
		postParameters.add(new BasicNameValuePair("email", email));
		postParameters.add(new BasicNameValuePair("password", password));
		String resultString = JsonServiceClient.postResultAsString(url, parameters, postParameters);		
		Authenticate2Result authenticateResult = new Authenticate2Result();
		try {
			// If received Json is invalid an exception will be thrown
			JSONObject resultJson = new JSONObject(resultString);
			authenticateResult.email = resultJson.getJSONObject("data").getString("email");
			// user_id and code are optional in the response; when they are absent, the defaults of
			// Authenticate2Result stay in place.
			if (resultJson.getJSONObject("data").has("user_id")) {
				authenticateResult.userId = resultJson.getJSONObject("data").getInt("user_id");
			}
			if (resultJson.getJSONObject("data").has("code"))
			{
				authenticateResult.code = resultJson.getJSONObject("data").getString("code");
			}
		} catch (JSONException e) {
			throw new JsonClientException(e);
		}
		return authenticateResult;
	}
	
	// user_apps2
	public static List<AppDescriptionSummary> userApps2(int userId, String email, String code) throws WebServiceClientException, JsonClientException, ModelException {

		String serverUrl = Configuration.getString(R.string.conf_lib_server_url);
		String url = serverUrl + "/services/common/user_apps2";
		Hashtable<String, String> parameters = JsonServiceClient.getGenericUrlParameters();
		
		// Each identifier is sent only when set, in line with the defaults of Authenticate2Result:
		// a null email or code and a userId of 0 or less are left out.
		if (email != null) parameters.put("email", email);
		if (userId > 0) parameters.put("user_id", Integer.toString(userId));
		if (code != null) parameters.put("code", code);

		String resultString = JsonServiceClient.getResultAsString(url, parameters);
		List<AppDescriptionSummary> appDescriptionSummaryList = new ArrayList<AppDescriptionSummary>();
		try {
			JSONObject appDescriptionSummaryItemJson;
	        // Parsed the same way as the search results.
	        JSONArray appDescriptionSummaryListJson = new JSONObject(resultString).getJSONObject("data").getJSONArray("app_description_summary_list");
	        for (int i = 0; i < appDescriptionSummaryListJson.length(); i++) {	        	
	        	appDescriptionSummaryItemJson = appDescriptionSummaryListJson.getJSONObject(i);
	        	AppDescriptionSummary newAppDescriptionSummary = AppDescriptionSummary.parse(appDescriptionSummaryItemJson);
	        	appDescriptionSummaryList.add(newAppDescriptionSummary);
	        }
	        return appDescriptionSummaryList;
		} catch (JSONException e) {
			throw new JsonClientException(e);
		}

	}	

}
