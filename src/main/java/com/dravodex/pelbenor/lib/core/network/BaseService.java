/*
 * Base for IntentService jobs that are started with a bundle of extras and reply through a
 * ResultReceiver. startHelper puts the callback into the extras and starts the service.
 * onHandleIntent then runs the subclass's onExecuteService on the worker thread and sends a status
 * code with the result bundle. The code is STATUS_OK unless the bundle holds "_status", and any
 * throwable becomes STATUS_ERROR with an empty bundle.
 */
package com.dravodex.pelbenor.lib.core.network;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Log;

import com.dravodex.pelbenor.lib.core.helper.Configuration;

public abstract class BaseService extends IntentService {

	public static final int STATUS_OK = 1;
	public static final int STATUS_ERROR = 101;

	public BaseService() {
		// IntentService uses this name for its worker thread; here it is the class name found at
		// stack frame index 3.
		super(Thread.currentThread().getStackTrace()[3].getClassName());
		Log.d("PelbeNor", "Creating service: "+ Thread.currentThread().getStackTrace()[3].getClassName());		
	}	

	protected static void startHelper(Class<? extends BaseService> serviceClass, Bundle extras, ResultReceiver callback) {
		// Bundle.EMPTY is immutable, so putting the callback into it would fail; a fresh bundle is
		// used instead.
		if (extras == null || extras == Bundle.EMPTY) {
			extras = new Bundle();
		}
		
        Context context = Configuration.getContext();
		Intent serviceIntent = new Intent(context, serviceClass);
		extras.putParcelable("callback", callback);
		serviceIntent.putExtras(extras);
		// startService returns null when no matching service component is found.
		if (context.startService(serviceIntent) == null) {
			Log.e("PelbeNor", "Service "+ serviceClass.getName() +" could NOT be started. Perhaps is not defined in AndroidManifest.xml");
		}
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		Bundle extras = intent.getExtras();
		ResultReceiver callback = intent.getParcelableExtra("callback");
				
		try {
			
			Bundle result = onExecuteService(extras);
			// A null result is treated as an empty bundle, which gives STATUS_OK.
			if (result == null) {
				result = Bundle.EMPTY;
			}
			
			int status = STATUS_OK;
			if (result.containsKey("_status")) {
				status = result.getInt("_status");
			}
			
			callback.send(status, result);
			
		} catch (Throwable t) {			
			Log.e("PelbeNor", "Error executing service "+ this.getClass().getSimpleName(), t);
			callback.send(STATUS_ERROR, Bundle.EMPTY);
		}
	}

	protected abstract Bundle onExecuteService(Bundle extras) throws Throwable;

	
	
}
