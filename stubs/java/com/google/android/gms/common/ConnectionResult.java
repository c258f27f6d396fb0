// Stand-in for Google Play Services (common, com.google.android.gms.common.ConnectionResult): not
// served by any registry here. Only the member GooglePlayServicesHelper reads.
package com.google.android.gms.common;

/**
 * Status codes of a Play Services check. Only success is ever answered here.
 */
public class ConnectionResult {

	public static final int SUCCESS = 0;

	private ConnectionResult() {
	}
}
