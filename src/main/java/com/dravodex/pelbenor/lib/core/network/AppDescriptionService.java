/*
 * Background job that refreshes one app's description from the server and stores it. It first
 * marks any stored record as updating, then fetches the description and stores a new record in
 * idle status. On failure it puts any existing record back to idle so it does not stay marked as
 * updating. Client errors become an error result, while other throwables are tracked to two
 * analytics accounts and rethrown so BaseService reports STATUS_ERROR.
 */
package com.dravodex.pelbenor.lib.core.network;

import android.os.Bundle;
import android.os.ResultReceiver;

import com.dravodex.pelbenor.lib.core.helper.GoogleAnalyticsHelper;
import com.dravodex.pelbenor.lib.core.model.AppDescription;
import com.dravodex.pelbenor.lib.core.model.AppDescriptionExtended;
import com.dravodex.pelbenor.lib.core.network.proxy.JsonServiceClient;
import com.dravodex.pelbenor.lib.core.network.proxy.ServiceCommonProxy;
import com.dravodex.pelbenor.lib.core.storagemanager.storage.AppDescriptionExtendedStorage;

import java.util.Date;

public class AppDescriptionService extends BaseService {

	
	/* Public static helper methods */
	
	public static void start(int appCode, boolean firstTime, ResultReceiver callback) {
		// These extra keys must match the ones read back in onExecuteService.
		Bundle extras = new Bundle();
		extras.putInt("app_code", appCode);
		extras.putBoolean("first_time", firstTime);
		BaseService.startHelper(AppDescriptionService.class, extras, callback);				
	}	

	@Override
	protected Bundle onExecuteService(Bundle intentExtras) throws Throwable {
		int appCode = intentExtras.getInt("app_code");
		boolean firstTime = intentExtras.getBoolean("first_time");
		
		try {
			AppDescriptionExtended appDescriptionExtended = AppDescriptionExtendedStorage.get(appCode);
			// No record exists on the first fetch for an app, so the status update is skipped
			// then.
			if (appDescriptionExtended != null) {
				appDescriptionExtended.setStatus(AppDescriptionExtended.STATUS_UPDATING_DESCRIPTION);
                appDescriptionExtended.setStatusUpdatedAt(new Date());
                AppDescriptionExtendedStorage.put(appDescriptionExtended);
			}
			

			AppDescription appDescription = ServiceCommonProxy.appDescription2(appCode, firstTime);
			// The fresh record is created already idle and stored over the earlier one, which ends
			// the updating state set above.
			AppDescriptionExtended appDescriptionExtendedUpdated = new AppDescriptionExtended(appCode, appDescription, new Date(), appDescription.getVersion(), AppDescriptionExtended.STATUS_IDLE, new Date());
			AppDescriptionExtendedStorage.put(appDescriptionExtendedUpdated);
			
			return Bundle.EMPTY;
            	
		} catch (JsonServiceClient.JsonClientException e) {
			AppDescriptionExtended appDescriptionExtended = AppDescriptionExtendedStorage.get(appCode);
			if (appDescriptionExtended != null) {
				appDescriptionExtended.setStatus(AppDescriptionExtended.STATUS_IDLE);
                appDescriptionExtended.setStatusUpdatedAt(new Date());
                AppDescriptionExtendedStorage.put(appDescriptionExtended);
			}

			Bundle result = new Bundle();
			result.putInt("_status", STATUS_ERROR);
			return result;
				
		} catch (Throwable t) {
            // The same failure is reported to both analytics accounts before the record is reset.
            GoogleAnalyticsHelper.trackException(GoogleAnalyticsHelper.getDraftsGoogleAnalyticsAccountId(), "AppDescription ERROR: receive/store/parse", t, true);
            GoogleAnalyticsHelper.trackException(GoogleAnalyticsHelper.getGoogleAnalyticsAccountId(), "AppDescription ERROR: receive/store/parse", t, true);

			AppDescriptionExtended appDescriptionExtended = AppDescriptionExtendedStorage.get(appCode);
			if (appDescriptionExtended != null) {
				appDescriptionExtended.setStatus(AppDescriptionExtended.STATUS_IDLE);
                appDescriptionExtended.setStatusUpdatedAt(new Date());
                AppDescriptionExtendedStorage.put(appDescriptionExtended);
			}
			
			// Rethrowing lets BaseService send STATUS_ERROR with an empty bundle.
			throw t;
		}
	}

}
