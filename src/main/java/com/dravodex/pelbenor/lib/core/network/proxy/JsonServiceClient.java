package com.dravodex.pelbenor.lib.core.network.proxy;

import com.dravodex.pelbenor.lib.PelbeNorLib;
import com.dravodex.pelbenor.lib.core.helper.Configuration;
import com.dravodex.pelbenor.lib.core.network.proxy.WebServiceClient.WebServiceClientException;
import com.dravodex.pelbenor.lib.core.storagemanager.storage.FileStorage;
import com.dravodex.pelbenor.lib.core.storagemanager.storage.FileStorage.FileStorageException;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wraps WebServiceClient for services that answer with a JSON object carrying an integer "code".
 * Only code 1 counts as success; any other value is raised as JsonClientException.
 */
public class JsonServiceClient {

	public static final int JSON_SERVICE_CODE_OK = 1;
	
	/**
	 * Covers two cases. For a service error, getCode holds the server's code. For a wrapped
	 * failure, isCausedByExternalException is true but getCode still returns JSON_SERVICE_CODE_OK,
	 * so callers must check the flag before trusting the code.
	 */
	public static class JsonClientException extends Exception {
		private static final long serialVersionUID = -933473925873680262L;
		private int code = JSON_SERVICE_CODE_OK;

		public JsonClientException(int code) {
			this.code = code;
		}
		
		public JsonClientException(Throwable cause) {
			super(cause);
			this.causedByExternalException = true;
		}
		
		public boolean isCausedByExternalException() {
			return this.causedByExternalException;
		}

		public int getCode() {
			return code;
		}
		
		private boolean causedByExternalException = false;
	};
	
	// Returns a Hashtable with generic parameters that all HTTP requests should have, mainly about hardware, software and application.
	public static Hashtable<String, String> getGenericUrlParameters() {
		Hashtable<String, String> parameters = new Hashtable<String, String>();
		parameters.put("client_type", Configuration.getClientType());
		parameters.put("client_platform", Configuration.getClientPlatform());
		parameters.put("client_version", Integer.toString(PelbeNorLib.version) );
		parameters.put("display_density", Configuration.getScreenDensityString());
		parameters.put("language", Configuration.getLanguage());
		// Sent as an empty string when no client_code is configured.
		parameters.put("client_code", Configuration.getConfigurationString("client_code", ""));
		return parameters;
	}
	
	// Generic methods for returning the JSON service result as a String or as a file name, with exception handling
	
	public static String getResultAsString(String url, Hashtable<String, String> getParameters) throws WebServiceClientException, JsonClientException {
		InputStream rawInputStream = get_post(false, url, getParameters, null);
		return parseToString(rawInputStream);
	}
	
	public static String getResultAsFile(String url, Hashtable<String, String> getParameters) throws WebServiceClientException, JsonClientException {
		InputStream rawInputStream = get_post(false, url, getParameters, null);
		return parseToFile(rawInputStream);
	}
	
	public static String postResultAsString(String url, Hashtable<String, String> getParameters, List<NameValuePair> postParameters) throws WebServiceClientException, JsonClientException {
		InputStream rawInputStream = get_post(true, url, getParameters, postParameters);
		return parseToString(rawInputStream);
	}

	public static String postResultAsFile(String url, Hashtable<String, String> getParameters, List<NameValuePair> postParameters) throws WebServiceClientException, JsonClientException {
		InputStream rawInputStream = get_post(true, url, getParameters, postParameters);
		return parseToFile(rawInputStream);
	}	

	// Methods for internal use
	
	private static InputStream get_post(boolean isPost, String url, Hashtable<String, String> getParameters, List<NameValuePair> postParameters) throws WebServiceClientException, JsonClientException {
		
		InputStream rawInputStream;
		
		// Execute the request (either GET or POST)
		
		if (!isPost) {
			rawInputStream = WebServiceClient.get(url, getParameters);
		} else {
			rawInputStream = WebServiceClient.post(url, getParameters, postParameters);
		}
		
		return rawInputStream;
	}
	
	private static String parseToString(InputStream rawInputStream) throws WebServiceClientException, JsonClientException {
		
		// The whole response is read into memory before any parsing.
		String resultString = WebServiceClient.inputStreamToString(rawInputStream);
		
		try {			
			// Json parsing, just for return code checking. The parsing action itself will be performed by the next layer.
			JSONObject jsonResult = new JSONObject(resultString);
			// A missing or non-integer "code" throws JSONException, which is reported the same way
			// as unparseable JSON.
			int code = jsonResult.getInt("code");			
			if (code != JSON_SERVICE_CODE_OK) {
				throw new JsonClientException(code);
			}
			// Successful result
			return resultString;
		} catch (JSONException e) {
			// In case of any parsing error, throw an exception:
			throw new JsonClientException(e);
		}
	}
	
	/**
	 * Stores the response in a new random .json file and returns its name only when "code" is 1;
	 * the caller then owns that file. Every failure after the file has been read back deletes the
	 * file before throwing.
	 */
	private static String parseToFile(InputStream rawInputStream) throws JsonClientException {
		
		// Store the raw stream in a temporary file
		
		String fileName = FileStorage.randomFileName(".json");
		
		try {
			FileStorage.put(fileName, rawInputStream);
		} catch (FileStorageException e) {
			throw new JsonClientException(e);
		} finally {
			// The network stream is closed whether or not the write succeeded.
			try {
				if (rawInputStream != null) rawInputStream.close();
			} catch (IOException e) {
			}
		}
		
		// Open the file as an InputStream
		
		InputStream fileInputStream = FileStorage.get(fileName);
		String resultString;
		try {
			resultString = WebServiceClient.inputStreamToString(fileInputStream);
		} catch (WebServiceClientException e) {
			try {
				FileStorage.delete(fileName);
			} catch (Throwable t) {
			}
			throw new JsonClientException(e);
		} finally {
			try {
				if (fileInputStream != null) fileInputStream.close();				
			} catch (IOException e) {
			}
		}
		
		try {			
			// Json parsing, just for return code checking. The parsing action itself will be performed by the next layer.
			JSONObject jsonResult = new JSONObject(resultString);
			int code = jsonResult.getInt("code");			
			if (code != JSON_SERVICE_CODE_OK) {
				try {
					FileStorage.delete(fileName);
				} catch (Throwable t) {
				}
				// Deleted before throwing so a rejected response leaves no file behind.
				throw new JsonClientException(code);
			}
			// Successful result. Return the file name
			return fileName;
		} catch (JSONException e) {
			// In case of any parsing error, delete the file and throw an exception:
			try {
				FileStorage.delete(fileName);
			} catch (Throwable t) {
			}
			throw new JsonClientException(e);
		}
		
	}
	
}
