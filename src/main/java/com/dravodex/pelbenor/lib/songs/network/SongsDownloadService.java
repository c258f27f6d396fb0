/*
 * Downloads a module's songs page by page as a background service. It marks the record
 * DOWNLOADING_SONGS, picks incremental or full mode from the stored versions, fetches pages by
 * offset and stores each one, then records the server's version and timestamp as current. The
 * finally block sets the status back to IDLE on success and failure; a run that throws leaves
 * currentDataVersion unchanged, so mustUpdate still reports the update as due.
 */
package com.dravodex.pelbenor.lib.songs.network;

import android.os.Bundle;
import android.os.ResultReceiver;

import com.dravodex.pelbenor.lib.core.network.BaseService;
import com.dravodex.pelbenor.lib.songs.model.SongListExtended;
import com.dravodex.pelbenor.lib.songs.network.proxy.ServiceSongsProxy;
import com.dravodex.pelbenor.lib.songs.storagemanager.storage.SongListExtendedStorage;

import java.util.Date;

public class SongsDownloadService extends BaseService {
	public static void start(int appModuleId, String dataServiceUrl, ResultReceiver resultReceiver) {
		Bundle servicePayload = new Bundle();
		servicePayload.putInt("app_module_id", appModuleId);
		servicePayload.putString("data_service_url", dataServiceUrl);
		
		startHelper(SongsDownloadService.class, servicePayload, resultReceiver);
	}
	
	//from BaseService
	@Override
	protected Bundle onExecuteService(Bundle servicePayload) throws Throwable {
		int appModuleId = servicePayload.getInt("app_module_id");
		String dataServiceUrl = servicePayload.getString("data_service_url");
		
		SongListExtended songListExtended;
		
		ServiceSongsProxy.DownloadResult downloadResult = null;
		
		try {
			songListExtended = SongListExtendedStorage.getListExtended(appModuleId);
	
			//lazy creation of SongListExtended record, just in case
			if(songListExtended == null) {
				songListExtended = new SongListExtended(appModuleId, 0, "", SongListExtended.DOWNLOAD_TYPE_FULL, new Date(), 0, SongListExtended.STATUS_DOWNLOADING_SONGS, new Date());
			}
		
			//set status to downloading songs
			songListExtended.setStatus(SongListExtended.STATUS_DOWNLOADING_SONGS);
			songListExtended.setStatusUpdatedAt(new Date());
			
			SongListExtendedStorage.putListExtended(songListExtended);
			
			// Example: current 3 and next 5 gives INCREMENTAL; next equal to or below current,
			// such as 5 and 5, stays FULL.
			String downloadType = SongListExtended.DOWNLOAD_TYPE_FULL;
			
			if(songListExtended.getNextDataVersion() > songListExtended.getCurrentDataVersion()) {
				downloadType = SongListExtended.DOWNLOAD_TYPE_INCREMENTAL;
			}
			
			if(SongListExtended.DOWNLOAD_TYPE_FULL.equals(downloadType)) {
				//a full download replaces all stored songs (listExtended rec stays in DB)
				SongListExtendedStorage.removeAllSongs(appModuleId);
			}
			
			int offset = 0;
			
			//loop until all items reported by the server have been downloaded
			boolean proceed = true;
			while(proceed) {
				// Every page request sends the same version and timestamp from the record read at
				// the start; only the offset changes, advancing by the size of the page just
				// returned.
				downloadResult = ServiceSongsProxy.download(dataServiceUrl, downloadType,
						songListExtended.getCurrentDataVersion(), songListExtended.getLastUpdatedAtTimestamp(), offset);
	
				SongListExtendedStorage.putSongs(appModuleId, downloadResult.songList);
				
				// Example: totalItems 250 with pages of 100 requests offsets 0, 100 and 200, then
				// stops once offset reaches 250. An empty page stops it too.
				proceed = downloadResult.totalItems > offset + downloadResult.songList.size() && downloadResult.songList.size() > 0;
				offset = offset + downloadResult.songList.size();
			}
			
			//update current_data_version and last_updated_at_timestamp
			songListExtended = SongListExtendedStorage.getListExtended(appModuleId);
			if(songListExtended == null) {
				throw(new Exception("songListExtended should already exist in DB"));
			}
			
			if(downloadResult == null) {
				throw(new Exception("downloadResult should hold result for last invoke of ServiceSongsProxy.download"));				
			}
				
			//must also change next_data_version so ListExtended from DB signals that the download is up-to-date
			songListExtended.setCurrentDataVersion(downloadResult.dataVersion);
			songListExtended.setLastUpdatedAtTimestamp(downloadResult.currentTimestamp);
			songListExtended.setNextDataVersion(downloadResult.dataVersion);
			songListExtended.setLastUpdatedAt(new Date());
			
			SongListExtendedStorage.putListExtended(songListExtended);
			
			return Bundle.EMPTY;
		}
		finally {
			songListExtended = SongListExtendedStorage.getListExtended(appModuleId);
			if(songListExtended == null) {
				throw(new Exception("songListExtended should already exist in DB"));
			}
			
			// Runs even when a page request or storage call throws, so the DOWNLOADING_SONGS
			// status never outlives the run.
			songListExtended.setStatus(SongListExtended.STATUS_IDLE);
			songListExtended.setStatusUpdatedAt(new Date());
			SongListExtendedStorage.putListExtended(songListExtended);
			
		}
		
	}
}
