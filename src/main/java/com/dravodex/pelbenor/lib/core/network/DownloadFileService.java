/*
 * Downloads the given URL and saves the response stream under the given file name through
 * FileStorage. It relies on BaseService for delivery. Returning an empty bundle makes the callback
 * receive STATUS_OK, and any exception from the download or the write becomes STATUS_ERROR.
 */
package com.dravodex.pelbenor.lib.core.network;

import android.os.Bundle;
import android.os.ResultReceiver;

import com.dravodex.pelbenor.lib.core.network.proxy.WebClient;
import com.dravodex.pelbenor.lib.core.storagemanager.storage.FileStorage;

import java.io.InputStream;

public class DownloadFileService extends BaseService {

	
	/* Public static helper methods */
	
	public static void start(String url, String targetFileName, ResultReceiver callback) {
		Bundle extras = new Bundle();
		extras.putString("url", url);
		extras.putString("file_name", targetFileName);
		BaseService.startHelper(DownloadFileService.class, extras, callback);				
	}	

	@Override
	protected Bundle onExecuteService(Bundle intentExtras) throws Throwable {
		String url = intentExtras.getString("url");
		String fileName = intentExtras.getString("file_name");
		
		InputStream request = WebClient.getInstance().get(url, null);
		FileStorage.put(fileName, request);
		
		return Bundle.EMPTY;
	}

}
