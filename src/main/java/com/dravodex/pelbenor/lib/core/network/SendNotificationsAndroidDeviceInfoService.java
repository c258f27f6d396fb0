/*
 * Registers the device for push messages with GoogleCloudMessaging and sends the registration id
 * to the notification server. The last sent id is kept in shared preferences. A new id is
 * requested when none is stored, and otherwise on about one run in ten. It is sent when none is
 * stored, when it changed, or otherwise on about one run in twenty, and it is saved only after
 * sending. Every handled path returns an empty bundle, so the callback gets STATUS_OK.
 */
package com.dravodex.pelbenor.lib.core.network;

import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Log;

import com.dravodex.pelbenor.lib.core.helper.GooglePlayServicesHelper;
import com.dravodex.pelbenor.lib.core.helper.SharedPreferencesHelper;
import com.dravodex.pelbenor.lib.core.helper.StringHelper;
import com.dravodex.pelbenor.lib.core.network.proxy.ServiceNotificationsProxy;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;
import java.util.Random;

public class SendNotificationsAndroidDeviceInfoService extends BaseService {

	/**
	 * With one second between attempts, registration can block this worker for about twenty
	 * seconds.
	 */
	private static final int MAX_GCM_REGISTER_ATTEMPTS = 20;
	
	/* Public static helper methods */
	
	public static void start(String androidSenderId, int appCode, ResultReceiver callback) {
		Bundle extras = new Bundle();
		extras.putString("android_sender_id", androidSenderId);
		extras.putInt("app_code", appCode);
		BaseService.startHelper(SendNotificationsAndroidDeviceInfoService.class, extras, callback);				
	}
	

	@Override
	protected Bundle onExecuteService(Bundle intentExtras) throws Throwable {
		String androidSenderId = intentExtras.getString("android_sender_id");
		int appCode = intentExtras.getInt("app_code");
		
		String storedRegistrationId = SharedPreferencesHelper.getString("google_cloud_messaging.registration_id", null);
		
		if (requiredToRequestRegistrationId(storedRegistrationId)) {
			if (!GooglePlayServicesHelper.isGooglePlayServicesAvailable()) {
				Log.e("PelbeNor", "Push notifications NOT available: Google Play Services not available");
				return Bundle.EMPTY;
			}
			
			GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(getApplicationContext());
			
			String newRegistrationId = null;
			// An IOException leaves the id empty, so the loop waits a second and tries again.
			for (int i=0; i<MAX_GCM_REGISTER_ATTEMPTS; i++) {
				try {
					newRegistrationId = gcm.register(androidSenderId);
				} catch (IOException e) {
					//nothing to do
				}
				
				if (!StringHelper.isNullOrEmpty(newRegistrationId)) {
					break;
				} else {
					Thread.sleep(1000);
				}
			}
			
			if (StringHelper.isNullOrEmpty(newRegistrationId)) {
				Log.e("PelbeNor", "Push notifications registration error: empty registrationId");
				return Bundle.EMPTY;
			}
			
			// The id is stored only after sendAndroidDeviceInfo returns. If sending throws, the
			// old value stays and a later run sends again.
			if (requiredToSendRegistrationIdToServer(storedRegistrationId, newRegistrationId)) {
				ServiceNotificationsProxy.sendAndroidDeviceInfo(appCode, newRegistrationId);
				storedRegistrationId = newRegistrationId;				
				SharedPreferencesHelper.putString("google_cloud_messaging.registration_id", storedRegistrationId);
			} 
			
		}
		
		return Bundle.EMPTY;
	}

	/**
	 * Example: with "abc" stored, nextInt(10) returns 0 one time in ten on average, and only then
	 * is a new id requested.
	 */
	private boolean requiredToRequestRegistrationId(String storedRegistrationId) {
		if (StringHelper.isNullOrEmpty(storedRegistrationId)) {
			return true;
		}
		
		Random random = new Random();
		//1 in 10 times try to get again registrationId to the GCM
		if (random.nextInt(10) == 0) {
			return true;
		}
		
		return false;
	}

	/**
	 * Example: stored "abc" and new "abd" always send; stored "abc" and new "abc" send only when
	 * nextInt(20) returns 0.
	 */
	private boolean requiredToSendRegistrationIdToServer(String storedRegistrationId, String newRegistrationId) {
		if (StringHelper.isNullOrEmpty(storedRegistrationId)) {
			return true;			
		}
		
		if (!storedRegistrationId.equals(newRegistrationId)) {
			return true;
		}

		Random random = new Random();
		//1 in 20 times try to send registrationId to the Server
		if (random.nextInt(20) == 0) {
			return true;
		}
		
		return false;
	}
	
}
