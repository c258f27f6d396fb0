package com.dravodex.pelbenor.lib.songs.storagemanager;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import com.dravodex.pelbenor.lib.core.helper.CustomAsyncTask;
import com.dravodex.pelbenor.lib.core.network.BaseService;
import com.dravodex.pelbenor.lib.songs.model.Song;
import com.dravodex.pelbenor.lib.songs.model.SongListExtended;
import com.dravodex.pelbenor.lib.songs.network.SongsDataVersionService;
import com.dravodex.pelbenor.lib.songs.network.SongsDownloadService;
import com.dravodex.pelbenor.lib.songs.storagemanager.storage.SongListExtendedStorage;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Process-wide entry point for reading stored songs and starting downloads. Every listener
 * receives events for every appModuleId, so each listener must filter by the id it is passed.
 */
public class SongsStorageManager {

    private class GetSongsTaskInput {
        int appModuleId;
        int offset;
        int limit;
    }

    private class GetSongsTaskOutput {
        public List<Song> songList;
    }

    /**
     * Reads one page of stored songs off the calling thread and reports the page to all listeners
     * through onOk or onError.
     */
    private class GetSongsTask extends CustomAsyncTask<GetSongsTaskInput, GetSongsTaskOutput> {

        @Override
        protected GetSongsTaskOutput executeInBackground(GetSongsTaskInput data) throws Throwable {
            GetSongsTaskOutput output = new GetSongsTaskOutput();
            output.songList = new ArrayList<Song>();

            // The page is read only when a list row exists for the module. With no row, or a null
            // page, the output stays an empty list, so onGetSongsOk is never handed null from
            // here.
            SongListExtended songListExtended = SongListExtendedStorage.getListExtended(data.appModuleId);
            if (songListExtended != null) {
                List<Song> songList = SongListExtendedStorage.getSongs(data.appModuleId, data.offset, data.limit);
                if (songList != null) {
                    output.songList = songList;
                }
            }
            return output;
        }

        @Override
        protected void onError(int token, GetSongsTaskInput data, Throwable throwable) {
            // The throwable is not forwarded; listeners learn only the token and the module id.
            reportListenersGetSongsError(token, data.appModuleId);
        }

        @Override
        protected void onOk(int token, GetSongsTaskInput data, GetSongsTaskOutput output) {
            reportListenersGetSongsOk(token, data.appModuleId, output.songList);
        }

    }

    public interface SongsStorageManagerListener {
        void onUpdateSongsStarted(int appModuleId);
        void onUpdateSongsFinished(int appModuleId);
        void onUpdateSongsError(int appModuleId);
        void onGetSongsOk(int token, int appModuleId, List<Song> songList);
        void onGetSongsError(int token, int appModuleId);
    }

    /**
     * Created eagerly when the class loads; getInstance returns this same object.
     */
    private static SongsStorageManager _instance = new SongsStorageManager();

    private ArrayList<SongsStorageManagerListener> listeners;

    public static SongsStorageManager getInstance() {
        if (_instance == null) {
            _instance = new SongsStorageManager();
        }
        return _instance;
    }

    private SongsStorageManager() {
        listeners = new ArrayList<SongsStorageManagerListener>();
    }

    /**
     * Checks if song data has been downloaded from the server (based on dataVersion of SongListExtended != 0).
     */
    public boolean hasDataDownloaded(int appModuleId) {
        SongListExtended songListExtended = SongListExtendedStorage.getListExtended(appModuleId);
        return (songListExtended != null && songListExtended.getCurrentDataVersion() != 0);
    }

    /**
     * The songs are not the return value. They arrive later through onGetSongsOk or
     * onGetSongsError.
     */
    public int asyncGetSongs(int appModuleId, int offset, int limit) {
        GetSongsTaskInput input = new GetSongsTaskInput();
        input.appModuleId = appModuleId;
        input.offset = offset;
        input.limit = limit;
        GetSongsTask task = new GetSongsTask();
        return task.executeAsync(input);
    }

    public boolean areSongsDownloading(int appModuleId) {
        SongListExtended songListExtended = SongListExtendedStorage.getListExtended(appModuleId);
        // A module with no stored row reports false rather than failing.
        return (songListExtended == null) ? false : songListExtended.areSongsDownloading();
    }

    /**
     * If SongListExtended is not marked as isIdle, no download is performed.
     * If songs data has never been downloaded (dataVersion==0), full download is performed.
     * Else a service that requests the remote module dataVersion is executed. If dataVersion is different
     * from local one, download the updated version.
     * @param moduleDataVersionServiceUrl Url to request module data version.
     * @param downloadModuleDataServiceUrl Url to request module data.
     */
    public void startDownloadSongs(int appModuleId, String moduleDataVersionServiceUrl, String downloadModuleDataServiceUrl) {
        SongListExtended songListExtended = SongListExtendedStorage.getListExtended(appModuleId);
        if (songListExtended == null) {
            // if songs never downloaded before, forces download.
            startDownloadSongsService(appModuleId, downloadModuleDataServiceUrl);
        } else {
            // When the list is not idle, nothing starts and no listener is notified.
            if (songListExtended.isIdle()) {
                if (songListExtended.getCurrentDataVersion() == 0) {
                    startDownloadSongsService(appModuleId, downloadModuleDataServiceUrl);
                } else {
                    startModuleDataVersionService(appModuleId, moduleDataVersionServiceUrl, downloadModuleDataServiceUrl);
                }
            }
        }
    }

    private void startModuleDataVersionService(final int appModuleId, String moduleDataVersionServiceUrl, final String downloadModuleDataServiceUrl) {
        // The no-argument Handler binds to the calling thread's Looper, so this must be called
        // from a thread that has one, such as the main thread, and the result is delivered there.
        SongsDataVersionService.start(appModuleId, moduleDataVersionServiceUrl, new ResultReceiver(new Handler()) {
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                // Only STATUS_OK counts as success; on any other code no listener is notified.
                // The row is read again rather than reused because its state may have changed
                // while the version request ran. The download starts only if the list still needs
                // an update and is still idle.
                if (resultCode == BaseService.STATUS_OK) {
                    SongListExtended songListExtended = SongListExtendedStorage.getListExtended(appModuleId);
                    if (songListExtended != null) {
                        if (songListExtended.mustUpdate() && songListExtended.isIdle()) {
                            startDownloadSongsService(appModuleId, downloadModuleDataServiceUrl);
                        }
                    }
                }
            }
        });
    }

    private void startDownloadSongsService(final int appModuleId, String downloadModuleDataServiceUrl) {
        // Listeners get onUpdateSongsStarted before the service is started. The receiver then
        // reports Finished for STATUS_OK and Error for any other code.
        reportListenersUpdateSongsStarted(appModuleId);
        SongsDownloadService.start(appModuleId, downloadModuleDataServiceUrl, new ResultReceiver(new Handler()) {
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                if (resultCode != BaseService.STATUS_OK) {
                    reportListenersUpdateSongsError(appModuleId);
                } else {
                    reportListenersUpdateSongsFinished(appModuleId);
                }
            }
        });
    }

    /**
     * Duplicates are not checked: a listener registered twice gets every event twice, and each
     * unregisterListener call removes one entry.
     */
    public void registerListener(SongsStorageManagerListener listener) {
        listeners.add(listener);
    }

    public void unregisterListener(SongsStorageManagerListener listener) {
        listeners.remove(listener);
    }

    private void reportListenersUpdateSongsStarted(int appModuleId) {
        // Listeners are called synchronously in registration order. Each report walks a copy of
        // the list, so a listener may register or unregister from inside a callback.
        Iterator<SongsStorageManagerListener> i = new ArrayList<SongsStorageManagerListener>(listeners).iterator();
        while(i.hasNext()) {
            SongsStorageManagerListener listener = i.next();
            listener.onUpdateSongsStarted(appModuleId);
        }
    }

    private void reportListenersUpdateSongsFinished(int appModuleId) {
        Iterator<SongsStorageManagerListener> i = new ArrayList<SongsStorageManagerListener>(listeners).iterator();
        while(i.hasNext()) {
            SongsStorageManagerListener listener = i.next();
            listener.onUpdateSongsFinished(appModuleId);
        }
    }

    private void reportListenersUpdateSongsError(int appModuleId) {
        Iterator<SongsStorageManagerListener> i = new ArrayList<SongsStorageManagerListener>(listeners).iterator();
        while(i.hasNext()) {
            SongsStorageManagerListener listener = i.next();
            listener.onUpdateSongsError(appModuleId);
        }
    }

    private void reportListenersGetSongsOk(int token, int appModuleId, List<Song> songList) {
        Iterator<SongsStorageManagerListener> i = new ArrayList<SongsStorageManagerListener>(listeners).iterator();
        while(i.hasNext()) {
            SongsStorageManagerListener listener = i.next();
            listener.onGetSongsOk(token, appModuleId, songList);
        }
    }

    private void reportListenersGetSongsError(int token, int appModuleId) {
        Iterator<SongsStorageManagerListener> i = new ArrayList<SongsStorageManagerListener>(listeners).iterator();
        while(i.hasNext()) {
            SongsStorageManagerListener listener = i.next();
            listener.onGetSongsError(token, appModuleId);
        }
    }

}
