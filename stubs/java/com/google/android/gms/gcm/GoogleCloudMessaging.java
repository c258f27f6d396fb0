// Stand-in for Google Play Services (gcm, com.google.android.gms.gcm.GoogleCloudMessaging): not
// served by any registry here. Only the members SendNotificationsAndroidDeviceInfoService calls.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.io.IOException;
import java.util.UUID;

/**
 * Registers the app for push messages. With no GCM service to ask, the registration id is made
 * here from a UUID the first time an app registers for given senders, and kept in the app's
 * "gcm_standin" preferences so later registrations return the same id.
 */
public class GoogleCloudMessaging {

	private static final String PREFERENCES_NAME = "gcm_standin";

	private static GoogleCloudMessaging instance = null;

	private final Context context;

	private GoogleCloudMessaging(Context context) {
		this.context = context;
	}

	public static synchronized GoogleCloudMessaging getInstance(Context context) {
		if (instance == null) {
			Context appContext = context.getApplicationContext();
			instance = new GoogleCloudMessaging(appContext != null ? appContext : context);
		}
		return instance;
	}

	public String register(String... senderIds) throws IOException {
		if (senderIds == null || senderIds.length == 0) {
			throw new IOException("INVALID_SENDER: no sender id");
		}
		for (String senderId : senderIds) {
			if (senderId == null || senderId.trim().length() == 0) {
				throw new IOException("INVALID_SENDER: empty sender id");
			}
		}

		String key = "registration_id." + TextUtils.join(",", senderIds);
		synchronized (GoogleCloudMessaging.class) {
			SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME,
					Context.MODE_PRIVATE);
			String registrationId = preferences.getString(key, null);
			if (registrationId == null) {
				registrationId = "standin-" + UUID.randomUUID().toString();
				// commit, not apply: the id must be on disk before anyone is told about it.
				if (!preferences.edit().putString(key, registrationId).commit()) {
					throw new IOException("SERVICE_NOT_AVAILABLE: cannot store the registration id");
				}
			}
			return registrationId;
		}
	}
}
