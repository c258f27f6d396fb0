package com.dravodex.pelbenor.lib.core.network;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * Receives push messages and hands each one, with its extras, to the app's GcmIntentService while
 * holding a wake lock. GcmIntentBaseService releases the lock when it is done.
 */
public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// The service lives in the app package, which the library only knows at run time.
		String packageName = context.getPackageName();
		ComponentName component = new ComponentName(packageName, packageName + ".GcmIntentService");
		Intent serviceIntent = new Intent(intent.getAction());
		serviceIntent.setComponent(component);
		serviceIntent.putExtras(intent);
		startWakefulService(context, serviceIntent);
		// Only an ordered broadcast (as push messages are sent) carries a result.
		if (isOrderedBroadcast()) {
			setResultCode(Activity.RESULT_OK);
		}
	}
}
