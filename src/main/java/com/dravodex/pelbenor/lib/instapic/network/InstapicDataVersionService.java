/*
 * Runs as a background service that fetches an app module's latest data version and records it in
 * the stored skin list record. onExecuteService marks the record as updating, then sends the
 * stored current version and timestamp to the version endpoint. It then writes back the next
 * version and download type, and finally resets the status to IDLE.
 */
package com.dravodex.pelbenor.lib.instapic.network;

import android.os.Bundle;
import android.os.ResultReceiver;

import com.dravodex.pelbenor.lib.core.network.BaseService;
import com.dravodex.pelbenor.lib.core.network.proxy.ServiceCommonProxy;
import com.dravodex.pelbenor.lib.instapic.model.InstapicSkinListExtended;
import com.dravodex.pelbenor.lib.instapic.storagemanager.storage.InstapicSkinListExtendedStorage;

import java.util.Date;

/**
 * 
 * Used to get instapic data version.
 * 
 * 
 */
public class InstapicDataVersionService extends BaseService {

	/**
	 * 
	 * Start this service.
	 * 
	 * @param appModuleId
	 * @param versionServiceUrl
	 * @param resultReceiver
	 */
	public static void start(int appModuleId, String versionServiceUrl, ResultReceiver resultReceiver) {
		Bundle extras = new Bundle();
		extras.putInt("app_module_id", appModuleId);
		extras.putString("version_service_url", versionServiceUrl);

		BaseService.startHelper(InstapicDataVersionService.class, extras, resultReceiver);
	}

	@Override
	protected Bundle onExecuteService(Bundle args) throws Throwable {
		int appModuleId = args.getInt("app_module_id");
		String versionServiceUrl = args.getString("version_service_url");
		InstapicSkinListExtended instapicSkinListExtended = null;

		try {
			/*
			 * Turn instapicSkinListExtended status into updating_data_version
			 */
			instapicSkinListExtended = InstapicSkinListExtendedStorage.getListExtended(appModuleId);
			if (instapicSkinListExtended == null) {
				// A first run for this module has no stored record, so a fresh one is created at
				// version 0 with an empty timestamp, and version 0 makes mustUpdate true.
				instapicSkinListExtended = new InstapicSkinListExtended(appModuleId, 0, "",
						InstapicSkinListExtended.DOWNLOAD_TYPE_FULL, new Date(), 0,
						InstapicSkinListExtended.STATUS_UPDATING_DATA_VERSION, new Date());
			}
			instapicSkinListExtended.setStatus(InstapicSkinListExtended.STATUS_UPDATING_DATA_VERSION);
			instapicSkinListExtended.setStatusUpdatedAt(new Date());
			// Saving before the network call lets other readers see the module as busy until the
			// finally block or the five-minute staleness rule resets it.
			InstapicSkinListExtendedStorage.putListExtended(instapicSkinListExtended);

			/* Download module data version */
			ServiceCommonProxy.ModuleDataVersionResult moduleDataVersionResult = ServiceCommonProxy.moduleDataVersion(versionServiceUrl,
					instapicSkinListExtended.getCurrentDataVersion(), instapicSkinListExtended
							.getLastUpdatedAtTimestamp());

			/* Update SkinDataList with new data version */
			instapicSkinListExtended = InstapicSkinListExtendedStorage.getListExtended(appModuleId);
			if (instapicSkinListExtended == null) {
				throw new Exception("instapicSkinListExtended should already exist in DB");
			}
			// If the reported version equals the current one, the new server timestamp is kept as
			// well; otherwise only the next version is set and mustUpdate becomes true.
			instapicSkinListExtended.setNextDataVersion(moduleDataVersionResult.dataVersion,
					moduleDataVersionResult.currentTimestamp);
			instapicSkinListExtended.setDownloadType(moduleDataVersionResult.downloadType);
			instapicSkinListExtended.setLastUpdatedAt(new Date());
			InstapicSkinListExtendedStorage.putListExtended(instapicSkinListExtended);
		} finally {
			/*
			 * Turn instapicSkinListExtended status into idle
			 */
			instapicSkinListExtended = InstapicSkinListExtendedStorage.getListExtended(appModuleId);
			if (instapicSkinListExtended == null) {
				throw new Exception("instapicSkinListExtended should already exist in DB");
			}
			instapicSkinListExtended.setStatus(InstapicSkinListExtended.STATUS_IDLE);
			instapicSkinListExtended.setStatusUpdatedAt(new Date());
			InstapicSkinListExtendedStorage.putListExtended(instapicSkinListExtended);
		}

		return Bundle.EMPTY;
	}

}
