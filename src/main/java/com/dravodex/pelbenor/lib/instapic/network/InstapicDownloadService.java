package com.dravodex.pelbenor.lib.instapic.network;

import android.os.Bundle;
import android.os.ResultReceiver;

import com.dravodex.pelbenor.lib.core.network.BaseService;
import com.dravodex.pelbenor.lib.instapic.model.InstapicSkinListExtended;
import com.dravodex.pelbenor.lib.instapic.network.proxy.ServiceInstapicProxy;
import com.dravodex.pelbenor.lib.instapic.storagemanager.storage.InstapicSkinListExtendedStorage;

import java.util.Date;

/**
 * 
 * Used to download instapic data.
 * 
 * 
 */
public class InstapicDownloadService extends BaseService {

	public static void start(int appModuleId, String dataServiceUrl, ResultReceiver resultReceiver) {
		Bundle extras = new Bundle();
		extras.putInt("app_module_id", appModuleId);
		extras.putString("data_service_url", dataServiceUrl);

		BaseService.startHelper(InstapicDownloadService.class, extras, resultReceiver);
	}

	@Override
	protected Bundle onExecuteService(Bundle args) throws Throwable {
		int appModuleId = args.getInt("app_module_id");
		String dataServiceUrl = args.getString("data_service_url");
		ServiceInstapicProxy.DownloadResult downloadResult = null;
		InstapicSkinListExtended instapicSkinListExtended = null;

		try {
			/*
			 * Turn instapicSkinListExtended status into downloading_data
			 */
			instapicSkinListExtended = InstapicSkinListExtendedStorage.getListExtended(appModuleId);
			// On the first run the record starts at versions 0, which forces a FULL download
			// below.
			if (instapicSkinListExtended == null) {
				instapicSkinListExtended = new InstapicSkinListExtended(appModuleId, 0, "",
						InstapicSkinListExtended.DOWNLOAD_TYPE_FULL, new Date(), 0,
						InstapicSkinListExtended.STATUS_DOWNLOADING_DATA, new Date());
			}
			instapicSkinListExtended.setStatus(InstapicSkinListExtended.STATUS_DOWNLOADING_DATA);
			instapicSkinListExtended.setStatusUpdatedAt(new Date());
			InstapicSkinListExtendedStorage.putListExtended(instapicSkinListExtended);

			/* Check what type of download will be used (full or incremental) */
			String downloadType = InstapicSkinListExtended.DOWNLOAD_TYPE_FULL;
			// INCREMENTAL only when a newer version was reported. Equal versions, including both
			// 0, or a lower next version give FULL.
			if (instapicSkinListExtended.getNextDataVersion() > instapicSkinListExtended.getCurrentDataVersion()) {
				downloadType = InstapicSkinListExtended.DOWNLOAD_TYPE_INCREMENTAL;
			}

			/* If downloadType is FULL remove all current instapicSkin */
			if (InstapicSkinListExtended.DOWNLOAD_TYPE_FULL.equals(downloadType)) {
				// A full download starts from an empty list. If a later page fails, only the pages
				// saved so far remain.
				InstapicSkinListExtendedStorage.removeAllInstapicSkins(appModuleId);
			}

			/* Download and save instapicSkin data */
			int retrieved = 0;
			// retrieved is the offset for the next page and grows by each page's size. Each page
			// is stored as it arrives. Example: 45 total items in pages of 20 are fetched at
			// offsets 0, 20 and 40. An empty page ends it early.
			do {
				// Every page sends the same version and timestamp, because the record is updated
				// only after all pages are stored.
				downloadResult = ServiceInstapicProxy.download(dataServiceUrl, downloadType,
						instapicSkinListExtended.getCurrentDataVersion(), instapicSkinListExtended
								.getLastUpdatedAtTimestamp(), retrieved);
				InstapicSkinListExtendedStorage.putInstapicSkins(appModuleId, downloadResult.instapicSkinList);
				retrieved += downloadResult.instapicSkinList.size();
			} while (retrieved < downloadResult.totalItems && downloadResult.instapicSkinList.size() > 0);

			/*
			 * Update instapicSkinListExtended with last data version saved in
			 * the service and save it in the storage.
			 */
			instapicSkinListExtended = InstapicSkinListExtendedStorage.getListExtended(appModuleId);
			if (instapicSkinListExtended == null) {
				throw new Exception("instapicSkinListExtended should already exist in DB");
			}
			if (downloadResult == null) {
				throw new Exception("downloadResult should hold result for last invoke of ServiceInstapicProxy.download");
			}
			// The last page's version becomes both current and next, so mustUpdate turns false
			// unless that version is 0.
			instapicSkinListExtended.setCurrentDataVersion(downloadResult.dataVersion);
			instapicSkinListExtended.setLastUpdatedAtTimestamp(downloadResult.currentTimestamp);
			instapicSkinListExtended.setNextDataVersion(downloadResult.dataVersion);
			instapicSkinListExtended.setLastUpdatedAt(new Date());
			InstapicSkinListExtendedStorage.putListExtended(instapicSkinListExtended);
		} finally {
			/*
			 * Turn instapicSkinListExtended status into idle
			 */
			instapicSkinListExtended = InstapicSkinListExtendedStorage.getListExtended(appModuleId);
			// IDLE is restored even after a failed download. An exception thrown here replaces the
			// original one.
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
