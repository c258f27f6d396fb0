/*
 * Checks GCM registration by SendNotificationsAndroidDeviceInfoService in two ways. End to end, it
 * reads the server's record of registered devices after a launch. Directly, it calls the service's
 * two private decision methods through reflection. The second test samples the random answers
 * those methods give when an id is already stored.
 */
package com.dravodex.pelbenor.lib.core.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dravodex.pelbenor.lib.core.helper.Configuration;
import com.dravodex.pelbenor.lib.core.helper.SharedPreferencesHelper;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.lang.reflect.Method;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;

import standin.start.AppSession;

/** Push registration: the launch sends GCM's id to the maker's server; later runs only now and then. */
public class SendNotificationsAndroidDeviceInfoServiceTest extends AppSession {

	@Test
	public void theLaunchRegistersThisDevice() throws Exception {
		open();
		String registrationId = GoogleCloudMessaging.getInstance(Configuration.getContext()).register("482915630274");
		// The server's record ties the app's code and the device id from Configuration to the
		// registration id that the launch sent.
		assertEquals(Arrays.asList("DeviceRegistration{app=1035879, device=" + Configuration.getDeviceId() + ", registration=" + registrationId + "}"),
				records("getRegisteredDevices"));
		// The same id is kept in shared preferences, where the decision methods later find the
		// stored value they compare.
		assertEquals(registrationId, SharedPreferencesHelper.getString("google_cloud_messaging.registration_id", null));
	}

	@Test
	public void aStoredIdIsAskedForAndSentAgainOnlyNowAndThen() throws Exception {
		// The service is only built; the test needs an instance to call methods on, not a running
		// service.
		SendNotificationsAndroidDeviceInfoService service = Robolectric.buildIntentService(SendNotificationsAndroidDeviceInfoService.class).get();
		Method ask = SendNotificationsAndroidDeviceInfoService.class.getDeclaredMethod("requiredToRequestRegistrationId", String.class);
		Method send = SendNotificationsAndroidDeviceInfoService.class.getDeclaredMethod("requiredToSendRegistrationIdToServer", String.class, String.class);
		ask.setAccessible(true);
		send.setAccessible(true);
		// The cast makes invoke pass one null argument; a bare null would be taken as the whole
		// argument array, meaning no arguments.
		assertTrue((Boolean) ask.invoke(service, (String) null) && (Boolean) ask.invoke(service, ""));
		// A missing stored id, or one that differs from the new id, always calls for a send.
		assertTrue((Boolean) send.invoke(service, null, "b") && (Boolean) send.invoke(service, "a", "b"));
		// 1 in 10 and 1 in 20 of 2000 runs: about 200 and 100, far inside these bounds.
		int asked = 0;
		int sent = 0;
		for (int i = 0; i < 2000; i++) {
			asked += (Boolean) ask.invoke(service, "a") ? 1 : 0;
			sent += (Boolean) send.invoke(service, "a", "a") ? 1 : 0;
		}
		// With 2000 draws at 1 in 10 the standard deviation is about 13.4, so 100 and 300 lie more
		// than seven deviations from 200; at 1 in 20 it is about 9.7, so 40 and 160 lie about six
		// deviations from 100.
		assertTrue("asked " + asked, asked > 100 && asked < 300);
		assertTrue("sent " + sent, sent > 40 && sent < 160);
	}
}
