/*
 * Background job that asks the server for an app's next version and saves it on the stored record.
 * It marks the record as updating its version, makes the call, then re-reads the record and stores
 * the version with idle status. Every failure path sets the record back to idle. Client errors
 * return an error result, and other throwables are rethrown for BaseService to report.
 */
package com.dravodex.pelbenor.lib.core.network;

import android.os.Bundle;
import android.os.ResultReceiver;

import com.dravodex.pelbenor.lib.core.model.AppDescriptionExtended;
import com.dravodex.pelbenor.lib.core.network.proxy.JsonServiceClient;
import com.dravodex.pelbenor.lib.core.network.proxy.ServiceCommonProxy;
import com.dravodex.pelbenor.lib.core.storagemanager.storage.AppDescriptionExtendedStorage;

import java.util.Date;

public class AppVersionService extends BaseService {

	
	/* Public static helper methods */
	
	public static void start(int appCode, ResultReceiver callback) {
		Bundle extras = new Bundle();
		extras.putInt("app_code", appCode);
		BaseService.startHelper(AppVersionService.class, extras, callback);				
	}	

	@Override
	protected Bundle onExecuteService(Bundle intentExtras) throws Throwable {
		int appCode = intentExtras.getInt("app_code");
		
		try {
			AppDescriptionExtended appDescriptionExtended = AppDescriptionExtendedStorage.get(appCode);
			// The status is stored before the network call, so other readers see the update in
			// progress.
			appDescriptionExtended.setStatus(AppDescriptionExtended.STATUS_UPDATING_VERSION);
            appDescriptionExtended.setStatusUpdatedAt(new Date());
            AppDescriptionExtendedStorage.put(appDescriptionExtended);

			int nextVersion = ServiceCommonProxy.appVersion(appCode);
			
            // The record is re-read after the call, so changes stored while waiting are kept; only
            // the version and status fields are overwritten here.
            appDescriptionExtended = AppDescriptionExtendedStorage.get(appCode);
            appDescriptionExtended.setNextVersion(nextVersion);
            appDescriptionExtended.setStatus(AppDescriptionExtended.STATUS_IDLE);
            appDescriptionExtended.setStatusUpdatedAt(new Date());
            AppDescriptionExtendedStorage.put(appDescriptionExtended);

			return Bundle.EMPTY;

		} catch (JsonServiceClient.JsonClientException e) {
			AppDescriptionExtended appDescriptionExtended = AppDescriptionExtendedStorage.get(appCode);
			appDescriptionExtended.setStatus(AppDescriptionExtended.STATUS_IDLE);
            appDescriptionExtended.setStatusUpdatedAt(new Date());
            AppDescriptionExtendedStorage.put(appDescriptionExtended);
			
			Bundle result = new Bundle();
			result.putInt("_status", STATUS_ERROR);
			return result;
				
		} catch (Throwable t) {
			AppDescriptionExtended appDescriptionExtended = AppDescriptionExtendedStorage.get(appCode);
			appDescriptionExtended.setStatus(AppDescriptionExtended.STATUS_IDLE);
            appDescriptionExtended.setStatusUpdatedAt(new Date());
            AppDescriptionExtendedStorage.put(appDescriptionExtended);
			
			throw t;
		}
	}

}
