/*
 * Runs one data-version check for a module as a background service: start packs the module id and
 * URL into a bundle, and onExecuteService marks the stored record UPDATING_DATA_VERSION, asks the
 * version service for the latest version, and stores the announced version and download type. The
 * finally block sets the record back to IDLE whether the call succeeded or threw; the result
 * bundle carries no data.
 */
package com.dravodex.pelbenor.lib.songs.network;

import android.os.Bundle;
import android.os.ResultReceiver;

import com.dravodex.pelbenor.lib.core.network.BaseService;
import com.dravodex.pelbenor.lib.core.network.proxy.ServiceCommonProxy;
import com.dravodex.pelbenor.lib.songs.model.SongListExtended;
import com.dravodex.pelbenor.lib.songs.storagemanager.storage.SongListExtendedStorage;

import java.util.Date;

public class SongsDataVersionService extends BaseService {
	public static void start(int appModuleId, String versionServiceUrl, ResultReceiver resultReceiver) {
		Bundle servicePayload = new Bundle();
		servicePayload.putInt("app_module_id", appModuleId);
		servicePayload.putString("version_service_url", versionServiceUrl);
		
		startHelper(SongsDataVersionService.class, servicePayload, resultReceiver);
	}
	
	//from BaseService
	@Override
	protected Bundle onExecuteService(Bundle servicePayload) throws Throwable {
		int appModuleId = servicePayload.getInt("app_module_id");
		String versionServiceUrl = servicePayload.getString("version_service_url");
		 
		SongListExtended songListExtended;
		
		try {
			//mark the list as updating its data version
			//lazy creation of SongListExtended record
			songListExtended = SongListExtendedStorage.getListExtended(appModuleId);
			// First run for this module: the record starts at version 0, which keeps mustUpdate
			// true until a download completes.
			if(songListExtended == null) {
				songListExtended = new SongListExtended(appModuleId, 0, "", SongListExtended.DOWNLOAD_TYPE_FULL, new Date(), 0, SongListExtended.STATUS_UPDATING_DATA_VERSION, new Date());
			}
			
			songListExtended.setStatus(SongListExtended.STATUS_UPDATING_DATA_VERSION);
			songListExtended.setStatusUpdatedAt(new Date());
			// The busy status is persisted before the network call, so isIdle on a freshly read
			// record reports the module as busy while the request runs.
			SongListExtendedStorage.putListExtended(songListExtended);
		
			//ask the version service for the latest data version
			ServiceCommonProxy.ModuleDataVersionResult moduleDataVersionResult = 
					ServiceCommonProxy.moduleDataVersion(versionServiceUrl, 
							songListExtended.getCurrentDataVersion(), songListExtended.getLastUpdatedAtTimestamp());
			
			// The record is read again after the call, so the version and type are applied to what
			// storage holds now rather than to the copy written before the request.
			songListExtended = SongListExtendedStorage.getListExtended(appModuleId);
			if(songListExtended == null) {
				throw(new Exception("songListExtended should already exist in DB"));
			}
			
			//set next_data_version and the download type returned by the server
			songListExtended.setNextDataVersion(moduleDataVersionResult.dataVersion, moduleDataVersionResult.currentTimestamp);
			songListExtended.setDownloadType(moduleDataVersionResult.downloadType);
	
			songListExtended.setLastUpdatedAt(new Date());
			
			SongListExtendedStorage.putListExtended(songListExtended);
			
			return Bundle.EMPTY;
		}
		finally {
			songListExtended = SongListExtendedStorage.getListExtended(appModuleId);
			if(songListExtended == null) {
				throw(new Exception("songListExtended should already exist in DB"));
			}
			
			// Runs on success and on exceptions alike, so a failed request does not leave the
			// module blocked until the five-minute timeout.
			songListExtended.setStatus(SongListExtended.STATUS_IDLE); //here we get out of UPDATING_DATA_VERSION
			songListExtended.setStatusUpdatedAt(new Date());
			SongListExtendedStorage.putListExtended(songListExtended);
		}
    }
}
