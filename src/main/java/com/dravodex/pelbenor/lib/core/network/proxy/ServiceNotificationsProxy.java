/*
 * Registers the device with the notifications service by posting the application code, the device
 * id from Configuration and a registration id, with the generic parameters on the URL.
 */
package com.dravodex.pelbenor.lib.core.network.proxy;

import com.dravodex.pelbenor.lib.R;
import com.dravodex.pelbenor.lib.core.helper.Configuration;
import com.dravodex.pelbenor.lib.core.network.proxy.JsonServiceClient.JsonClientException;
import com.dravodex.pelbenor.lib.core.network.proxy.WebServiceClient.WebServiceClientException;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ServiceNotificationsProxy {
	
	// send_android_device_info
	public static void sendAndroidDeviceInfo(int appCode, String registrationId) throws WebServiceClientException, JsonClientException {
		String serverUrl = Configuration.getString(R.string.conf_lib_server_url);
		String url = serverUrl + "/services/notifications/send_android_device_info";
		Hashtable<String, String> parameters = JsonServiceClient.getGenericUrlParameters();
		List<NameValuePair> postParameters = new ArrayList<NameValuePair>();
		postParameters.add(new BasicNameValuePair("application_code", Integer.toString(appCode)));
		postParameters.add(new BasicNameValuePair("device_id", Configuration.getDeviceId()));
		postParameters.add(new BasicNameValuePair("registration_id", registrationId));
		// The result carries no data to parse, so if no error, ignore it.
		JsonServiceClient.postResultAsString(url, parameters, postParameters);
		
	}

}
