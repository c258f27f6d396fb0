// Stand-in for Google Play Services (common, com.google.android.gms.common.GooglePlayServicesUtil):
// not served by any registry here. Only the member GooglePlayServicesHelper calls.
package com.google.android.gms.common;

import android.content.Context;

/**
 * Answers whether Play Services can be used. The stand-ins of maps, analytics and gcm are built
 * into the app itself, so they are always there.
 */
public class GooglePlayServicesUtil {

	private GooglePlayServicesUtil() {
	}

	public static int isGooglePlayServicesAvailable(Context context) {
		return ConnectionResult.SUCCESS;
	}
}
