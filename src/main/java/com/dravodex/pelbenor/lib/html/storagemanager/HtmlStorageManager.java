/*
 * Decides per app module id whether stored HTML must be downloaded, version-checked or left alone,
 * and relays download progress to registered listeners. Every query rereads
 * HtmlContentsExtendedStorage and keeps no cache here, and this class itself never writes to
 * storage. startUpdateContents is the single entry point: it either starts a download at once or
 * starts a version check whose OK result may then start the download. Both services answer through
 * a ResultReceiver, whose callbacks map the result code to listener events.
 */
package com.dravodex.pelbenor.lib.html.storagemanager;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import com.dravodex.pelbenor.lib.core.network.BaseService;
import com.dravodex.pelbenor.lib.html.model.HtmlContents;
import com.dravodex.pelbenor.lib.html.model.HtmlContentsExtended;
import com.dravodex.pelbenor.lib.html.network.HtmlDataVersionService;
import com.dravodex.pelbenor.lib.html.network.HtmlDownloadService;
import com.dravodex.pelbenor.lib.html.storagemanager.storage.HtmlContentsExtendedStorage;

import java.util.ArrayList;
import java.util.Iterator;

public class HtmlStorageManager {

	private static HtmlStorageManager _instance = new HtmlStorageManager();
	/**
	 * Plain list with no duplicate check: a listener registered twice is called twice per event,
	 * and each unregister removes one occurrence. Listeners stay referenced until unregistered.
	 */
	private ArrayList<HtmlStorageManagerListener> listeners;
	
	public static HtmlStorageManager getInstance() {
		if(_instance == null) {
			_instance = new HtmlStorageManager();
		}

		return _instance;
	}
	
	private HtmlStorageManager() {
		listeners = new ArrayList<HtmlStorageManagerListener>();
	}

	/**
	 * A stored data version of 0 counts as "nothing downloaded", the same test startUpdateContents
	 * uses to force a download.
	 */
	public boolean hasDataDownloaded(int appModuleId) {
		HtmlContentsExtended htmlContentsExtended = HtmlContentsExtendedStorage.getContents(appModuleId);
		return ( htmlContentsExtended != null &&
				 htmlContentsExtended.getHtmlContents() != null &&
				 htmlContentsExtended.getHtmlContents().getDataVersion() != 0 );
	}
	
	public HtmlContents getContents(int appModuleId) {
		HtmlContentsExtended htmlContentsExtended = HtmlContentsExtendedStorage.getContents(appModuleId);
		return (htmlContentsExtended == null ? null : htmlContentsExtended.getHtmlContents());
	}
	
	public boolean areContentsDownloading(int appModuleId) {
		HtmlContentsExtended htmlContentsExtended = HtmlContentsExtendedStorage.getContents(appModuleId);
		return (htmlContentsExtended == null ? false : htmlContentsExtended.areContentsDownloading());
	}
	
	public interface HtmlStorageManagerListener {
		
		public void onContentsUpdateStarted(int appModuleId);
		public void onContentsUpdateFinished(int appModuleId);
		public void onContentsUpdateError(int appModuleId);
		
	}


	public void registerListener(HtmlStorageManagerListener listener) {
		listeners.add(listener);
	}

	public void unregisterListener(HtmlStorageManagerListener listener) {
		listeners.remove(listener);
	}


	/**
	 * Example: no row for module 7, or a row with data version 0, leads straight to a download. A
	 * row with version 4 leads to a version check only if it is idle and a check is due. Otherwise
	 * nothing starts and listeners hear nothing.
	 */
	public void startUpdateContents(int appModuleId,
			String versionServiceUrl,  
			String dataServiceUrl  ) {

		HtmlContentsExtended htmlContentsExtended = HtmlContentsExtendedStorage.getContents(appModuleId);

		if(htmlContentsExtended == null || htmlContentsExtended.getHtmlContents() == null || htmlContentsExtended.getHtmlContents().getDataVersion() == 0) {
			startContentsDownloadService(appModuleId, dataServiceUrl);
		} else {
			// Requiring idle keeps a second download or check from starting while one is already
			// running for this module.
			if(htmlContentsExtended.isIdle() && htmlContentsExtended.shouldCheckDataVersion()) {
				startModuleDataVersionService(appModuleId, versionServiceUrl, dataServiceUrl);
			}
		}

	}

	
	private void startModuleDataVersionService(final int appModuleId,
			String versionServiceUrl, final String dataServiceUrl) {

		// new Handler() binds to the calling thread's Looper, so startUpdateContents must run on a
		// thread with a Looper, and the callbacks run on that thread.
		ResultReceiver wsResultReceiver = new ResultReceiver(new Handler()) {
			@Override
			protected void onReceiveResult(int resultCode, Bundle resultData) {
				// Only STATUS_OK is handled. A failed version check reports nothing to listeners.
				if(resultCode == BaseService.STATUS_OK) { //OK
					// Storage is reread when the result arrives rather than reusing the earlier
					// snapshot. Idle is tested again so a download begun in the meantime is not
					// started twice.
					HtmlContentsExtended htmlContentsExtended = HtmlContentsExtendedStorage.getContents(appModuleId);
					
					if(htmlContentsExtended!=null && 
						htmlContentsExtended.mustUpdate() && 
						htmlContentsExtended.isIdle()) {
					
						startContentsDownloadService(appModuleId, dataServiceUrl);
						
					}
				}
			}
		};

		HtmlDataVersionService.start(appModuleId, versionServiceUrl, wsResultReceiver);

	}
	

	private void startContentsDownloadService(final int appModuleId,
			final String dataServiceUrl) {
		
		// Listeners hear "started" before the service is launched; each result then maps to
		// finished for STATUS_OK and error for any other code.
		reportListenersContentsUpdateStarted(appModuleId);
		
		ResultReceiver wsResultReceiver = new ResultReceiver(new Handler()) {
			@Override
			protected void onReceiveResult(int resultCode, Bundle resultData) {
				// Any code other than STATUS_OK, not only a specific error code, is reported as an
				// error.
				if(resultCode != BaseService.STATUS_OK) { //ERROR
					reportListenersContentsUpdateError(appModuleId);
				} else { //OK
					reportListenersContentsUpdateFinished(appModuleId);
				}
			}
		};

		HtmlDownloadService.start(appModuleId, dataServiceUrl, wsResultReceiver);

	}



	private void reportListenersContentsUpdateStarted(int appModuleId) {
		HtmlStorageManagerListener listener;
		// Listeners are called from a copy of the list, so one may register or unregister inside
		// a callback.
		Iterator<HtmlStorageManagerListener> i = new ArrayList<HtmlStorageManagerListener>(listeners).iterator();
		while(i.hasNext()) {
			listener = i.next();
			listener.onContentsUpdateStarted(appModuleId);
		}
	}


	private void reportListenersContentsUpdateFinished(int appModuleId) {
		HtmlStorageManagerListener listener;
		Iterator<HtmlStorageManagerListener> i = new ArrayList<HtmlStorageManagerListener>(listeners).iterator();
		while(i.hasNext()) {
			listener = i.next();
			listener.onContentsUpdateFinished(appModuleId);
		}
	}

	private void reportListenersContentsUpdateError(int appModuleId) {
		HtmlStorageManagerListener listener;
		Iterator<HtmlStorageManagerListener> i = new ArrayList<HtmlStorageManagerListener>(listeners).iterator();
		while(i.hasNext()) {
			listener = i.next();
			listener.onContentsUpdateError(appModuleId);
		}
	}

}
