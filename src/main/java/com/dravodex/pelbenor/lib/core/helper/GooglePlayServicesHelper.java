/*
 * Decides whether the device can show version 2 maps. Google Play Services must report success for
 * the configured context, and the OpenGL ES major version read from the system feature list must
 * be at least 2. A failed check is logged and reported as a non-fatal exception to two analytics
 * accounts, and the result is false. A separate method shows the user a long toast when maps
 * cannot be shown.
 */
package com.dravodex.pelbenor.lib.core.helper;

import android.content.Context;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;
import android.util.Log;
import android.widget.Toast;

import com.dravodex.pelbenor.lib.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

public class GooglePlayServicesHelper {

	// Google Play Services
	public static boolean isGooglePlayServicesAvailable(){
		// Any status other than SUCCESS counts as unavailable, and the specific status code is not
		// kept.
		int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(Configuration.getContext());
		
		return (status == ConnectionResult.SUCCESS);
	}
	
	public static boolean isMapsV2Available(){
		boolean available = false;
		
		// Get Google Play Services
		boolean googlePlayServicesAvailable = GooglePlayServicesHelper.isGooglePlayServicesAvailable();
		
		if (!googlePlayServicesAvailable) {
			Log.e("PelbeNor", "GooglePlayServices NOT available");
			GoogleAnalyticsHelper.trackException(GoogleAnalyticsHelper.getDraftsGoogleAnalyticsAccountId(), "GooglePlayServices NOT available", new Exception(), false);
			GoogleAnalyticsHelper.trackException(GoogleAnalyticsHelper.getGoogleAnalyticsAccountId(), "GooglePlayServices NOT available", new Exception(), false);
		} else {
			
			// Get OpenGL version
			int manufacturersOpenGLVersion = GooglePlayServicesHelper.getOpenGLVersionFromPackageManager(Configuration.getContext());
			
			// A version of 1 also covers devices where no version could be read, because the
			// reader below defaults to 1.
			if (manufacturersOpenGLVersion < 2) {
				Log.e("PelbeNor", "OpenGL version: " + manufacturersOpenGLVersion);
				GoogleAnalyticsHelper.trackException(GoogleAnalyticsHelper.getDraftsGoogleAnalyticsAccountId(), "OpenGL version: " + manufacturersOpenGLVersion, new Exception(), false);
				GoogleAnalyticsHelper.trackException(GoogleAnalyticsHelper.getGoogleAnalyticsAccountId(), "OpenGL version: " + manufacturersOpenGLVersion, new Exception(), false);
			} else {
				// A este celular le podemos llegar a mostrar por lo menos el mapa.
				available = true;
			}
		}

		return available;
	}
	
	public static void showNoMapsV2LongToastMessage(Context c){
		 // Android queues toasts, so showing the same long toast twice keeps the message on screen
		 // for about two long-toast durations.
		 for (int i =0; i<2; i++) {
	     Toast.makeText(c, R.string.maps_v2_not_available, Toast.LENGTH_LONG).show();
		 }
	}
	
	// OpenGL
	
	private static int getOpenGLVersionFromPackageManager(Context c) {
		// Stays 1 when there is no package manager, no feature list, no feature with a null name,
		// or an undefined GL version.
		int openGLVersion = 1;
		
		PackageManager packageManager = c.getPackageManager();
		
		FeatureInfo[] featureInfos = null; 
		
		if (packageManager != null) {
			featureInfos = packageManager.getSystemAvailableFeatures();	
			
			if (featureInfos != null && featureInfos.length > 0) {
				for (FeatureInfo featureInfo : featureInfos) {
					// Null feature name means this feature is the open gl es version feature.
					if (featureInfo.name == null) {
						// Only the first feature with a null name is examined, and the loop stops
						// there even when its version is undefined.
						if (featureInfo.reqGlEsVersion != FeatureInfo.GL_ES_VERSION_UNDEFINED) {
							openGLVersion = GooglePlayServicesHelper.getOpenGLMajorVersion(featureInfo.reqGlEsVersion);
						} 
						break;
					}
				}
			}
		}

		return openGLVersion;
	}
	
	/**
	 * Example: 0x00030002 masks to 0x00030000 and shifts to 3.
	 */
	private static int getOpenGLMajorVersion(int glEsVersion) {
		// glEsVersion is written as 0x00020001; the major version (2) is in the upper 16 bits.
		return (glEsVersion & 0xFFFF0000) >> 16;
	}
	
}
