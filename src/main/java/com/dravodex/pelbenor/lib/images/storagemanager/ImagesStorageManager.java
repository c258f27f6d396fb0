/*
 * Gives the app one entry point to the images feature: it reads stored image data through
 * `ImageListExtendedStorage`, starts the two services that refresh it, and reports progress to
 * registered listeners. `startDownloadData` either downloads directly or first runs the version
 * check, and the download is started from the check's result callback. Image reads run as
 * `CustomAsyncTask` jobs that return a token at once. Their results later reach every registered
 * listener (list pages) or the one listener passed in (details), tagged with that token. Listener
 * registration and all reporting are synchronized on the manager.
 */
package com.dravodex.pelbenor.lib.images.storagemanager;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import com.dravodex.pelbenor.lib.core.helper.CustomAsyncTask;
import com.dravodex.pelbenor.lib.core.network.BaseService;
import com.dravodex.pelbenor.lib.images.model.Image;
import com.dravodex.pelbenor.lib.images.model.ImageListExtended;
import com.dravodex.pelbenor.lib.images.network.ImagesDataVersionService;
import com.dravodex.pelbenor.lib.images.network.ImagesDownloadService;
import com.dravodex.pelbenor.lib.images.storagemanager.storage.ImageListExtendedStorage;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class ImagesStorageManager {

    public interface ImagesStorageManagerListener {
        void onUpdateDataStarted(int appModuleId);
        void onUpdateDataFinished(int appModuleId);
        void onUpdateDataError(int appModuleId);
        void onGetImagesOk(int token, int appModuleId, List<Image> imageList, boolean thereAreMore);
        void onGetImagesError(int token, int appModuleId);
    }

    // Singleton
    private static ImagesStorageManager _instance = new ImagesStorageManager();
    /**
     * The field is set when the class loads, so this normally returns that one instance.
     */
    public static ImagesStorageManager getInstance() {
        if (_instance == null) {
            _instance = new ImagesStorageManager();
        }
        return _instance;
    }
    private ImagesStorageManager() {
    }

    /**
     * Because this is a set, registering the same listener twice keeps one entry, so it is
     * notified once per event.
     */
    private HashSet<ImagesStorageManagerListener> listeners = new HashSet<ImagesStorageManagerListener>();


    /**
     * A version of 0 means no complete download: a new record starts at 0 and only
     * `ImagesDownloadService`'s success path writes a version from the server.
     */
    public boolean hasDataDownloaded(int appModuleId) {
        ImageListExtended imageListExtended = ImageListExtendedStorage.getListExtended(appModuleId);
        return imageListExtended != null && imageListExtended.getCurrentDataVersion() != 0;
    }


    /**
     * The returned token is passed to `onGetImagesOk` or `onGetImagesError`. Every registered
     * listener receives every reply, so listeners use the token to tell their own requests apart.
     */
    public int asyncGetImages(int appModuleId, int offset, int limit) {
        GetImagesTaskInput getImagesTaskInput = new GetImagesTaskInput();
        getImagesTaskInput.appModuleId = appModuleId;
        getImagesTaskInput.offset = offset;
        getImagesTaskInput.limit = limit;
        return new GetImagesTask().executeAsync(getImagesTaskInput);
    }

    public interface GetImageDetailsListener {
        void onGetImageDetailsOk(int token, Image image);
        void onGetImageDetailsError(int token);
    }

    public int asyncGetImageDetails(int appModuleId, int position, GetImageDetailsListener getImageDetailsListener) {
        // The listener is checked here because the task's `onOk` and `onError` call it without a
        // null check.
        if (getImageDetailsListener == null) {
            throw new RuntimeException("getImageDetailsListener cannot be null");
        }
        GetImageDetailsTaskInput getImageDetailsTaskInput = new GetImageDetailsTaskInput();
        getImageDetailsTaskInput.appModuleId = appModuleId;
        getImageDetailsTaskInput.position = position;
        getImageDetailsTaskInput.getImageDetailsListener = getImageDetailsListener;
        return new GetImageDetailsTask().executeAsync(getImageDetailsTaskInput);
    }


    public boolean isDataDownloading(int appModuleId) {
        ImageListExtended imageListExtended = ImageListExtendedStorage.getListExtended(appModuleId);
        // A module with no record has never started a download, so it is reported as not
        // downloading.
        if (imageListExtended == null) {
            return false;
        }
        return imageListExtended.isDataDownloading();
    }

    public int getImagesCount(int appModuleId) {
        return ImageListExtendedStorage.getImagesCount(appModuleId);
    }

    /**
     * No record starts a download at once. An idle record at version 0 also downloads from
     * scratch, and an idle record with data checks the version first. A record in any non-idle
     * state starts nothing and notifies nobody, so repeated calls while a service runs are
     * ignored.
     */
    public void startDownloadData(int appModuleId, String dataVersionServiceUrl, String dataServiceUrl) {
        ImageListExtended imageListExtended = ImageListExtendedStorage.getListExtended(appModuleId);
        if (imageListExtended == null) {
            // first time download
            startDownloadDataService(appModuleId, dataServiceUrl);

        } else if (imageListExtended.isIdle()) {
            if (imageListExtended.getCurrentDataVersion() == 0) {
                // data was not downloaded correctly last time, download from scratch
                startDownloadDataService(appModuleId, dataServiceUrl);
            } else {
                // check if there is a newer version
                startModuleDataVersionService(appModuleId, dataVersionServiceUrl, dataServiceUrl);
            }
        }
    }

    private void startModuleDataVersionService(final int appModuleId, final String dataVersionServiceUrl, final String dataServiceUrl) {
        // `new Handler()` binds to the calling thread's Looper, so this must be called from a
        // thread that has one, and the result callback runs on that thread.
        ImagesDataVersionService.start(appModuleId, dataVersionServiceUrl, new ResultReceiver(new Handler()) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                // Only STATUS_OK is treated as success, both here and in
                // startDownloadDataService. A failed check starts nothing and notifies nobody.
                if (resultCode == BaseService.STATUS_OK) {
                    ImageListExtended imageListExtended = ImageListExtendedStorage.getListExtended(appModuleId);
                    // The record is reread after the version service has saved the new next
                    // version and reset the status. `isIdle` is checked again so that a download
                    // already started by another call is not started a second time.
                    if (imageListExtended != null && imageListExtended.mustUpdate()) {
                        if (imageListExtended.isIdle()) {
                            startDownloadDataService(appModuleId, dataServiceUrl);
                        }
                    }
                }
            }
        });
    }

    private void startDownloadDataService(final int appModuleId, String dataServiceUrl) {
        // Listeners hear "started" before the service is launched. If the service then fails, they
        // receive `onUpdateDataError` instead of `onUpdateDataFinished`.
        reportListenersUpdateDataStarted(appModuleId);
        ImagesDownloadService.start(appModuleId, dataServiceUrl, new ResultReceiver(new Handler()) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                if (resultCode != BaseService.STATUS_OK) {
                    reportListenersUpdateDataError(appModuleId);
                } else {
                    reportListenersUpdateDataFinished(appModuleId);
                }
            }
        });
    }


    /**
     * Being synchronized with the report methods keeps the set from changing while a copy of it is
     * taken.
     */
    public synchronized void registerListener(ImagesStorageManagerListener listener) {
        listeners.add(listener);
    }

    public synchronized void unregisterListener(ImagesStorageManagerListener listener) {
        listeners.remove(listener);
    }

    /* PRIVATE AND NESTED ROUTINES */

    private synchronized void reportListenersUpdateDataStarted(int appModuleId) {
        // Callbacks loop over a copy of the set. A listener can therefore register or unregister
        // during its callback without breaking the iteration, and the same thread can re-enter the
        // lock to do so.
        for (Iterator<ImagesStorageManagerListener> i = new HashSet<ImagesStorageManagerListener>(listeners).iterator(); i.hasNext(); ) {
            ImagesStorageManagerListener listener = i.next();
            listener.onUpdateDataStarted(appModuleId);
        }
    }

    private synchronized void reportListenersUpdateDataFinished(int appModuleId) {
        for (Iterator<ImagesStorageManagerListener> i = new HashSet<ImagesStorageManagerListener>(listeners).iterator(); i.hasNext(); ) {
            ImagesStorageManagerListener listener = i.next();
            listener.onUpdateDataFinished(appModuleId);
        }
    }

    private synchronized void reportListenersUpdateDataError(int appModuleId) {
        for (Iterator<ImagesStorageManagerListener> i = new HashSet<ImagesStorageManagerListener>(listeners).iterator(); i.hasNext(); ) {
            ImagesStorageManagerListener listener = i.next();
            listener.onUpdateDataError(appModuleId);
        }
    }

    private synchronized void reportListenersGetImagesOk(int token, int appModuleId, List<Image> imageList, boolean thereAreMore) {
        for (Iterator<ImagesStorageManagerListener> i = new HashSet<ImagesStorageManagerListener>(listeners).iterator(); i.hasNext(); ) {
            ImagesStorageManagerListener listener = i.next();
            listener.onGetImagesOk(token, appModuleId, imageList, thereAreMore);
        }
    }

    private synchronized void reportListenersGetImagesError(int token, int appModuleId) {
        for (Iterator<ImagesStorageManagerListener> i = new HashSet<ImagesStorageManagerListener>(listeners).iterator(); i.hasNext(); ) {
            ImagesStorageManagerListener listener = i.next();
            listener.onGetImagesError(token, appModuleId);
        }
    }

    private class GetImagesTaskInput {
        int appModuleId;
        int offset;
        int limit;
    }

    private class GetImagesTaskOutput {
        List<Image> imageList;
        boolean thereAreMore;
    }

    /**
     * A missing record or a null storage result yields an empty list with `thereAreMore` false,
     * which is reported as success. Only a thrown exception reaches `onError`.
     */
    private class GetImagesTask extends CustomAsyncTask<GetImagesTaskInput, GetImagesTaskOutput> {
        @Override
        protected GetImagesTaskOutput executeInBackground(GetImagesTaskInput getImagesTaskInput) throws Throwable {
            GetImagesTaskOutput getImagesTaskOutput = new GetImagesTaskOutput();
            getImagesTaskOutput.imageList = new ArrayList<Image>();
            getImagesTaskOutput.thereAreMore = false;
            ImageListExtended imageListExtended = ImageListExtendedStorage.getListExtended(getImagesTaskInput.appModuleId);
            if (imageListExtended != null) {
                ImageListExtendedStorage.GetImagesResult getImagesResult = ImageListExtendedStorage.getImages(getImagesTaskInput.appModuleId, getImagesTaskInput.offset, getImagesTaskInput.limit);
                if (getImagesResult != null) {
                    getImagesTaskOutput.imageList = getImagesResult.imageList;
                    getImagesTaskOutput.thereAreMore = getImagesResult.thereAreMore;
                }
            }
            return getImagesTaskOutput;
        }

        @Override
        protected void onOk(int token, GetImagesTaskInput getImagesTaskInput, GetImagesTaskOutput getImagesTaskOutput) {
            reportListenersGetImagesOk(token, getImagesTaskInput.appModuleId, getImagesTaskOutput.imageList, getImagesTaskOutput.thereAreMore);
        }

        @Override
        protected void onError(int token, GetImagesTaskInput getImagesTaskInput, Throwable throwable) {
            reportListenersGetImagesError(token, getImagesTaskInput.appModuleId);
        }
    }

    private class GetImageDetailsTaskInput {
        int appModuleId;
        int position;
        GetImageDetailsListener getImageDetailsListener;
    }

    private class GetImageDetailsTaskOutput {
        Image image;
    }

    private class GetImageDetailsTask extends CustomAsyncTask<GetImageDetailsTaskInput, GetImageDetailsTaskOutput> {
        @Override
        protected GetImageDetailsTaskOutput executeInBackground(GetImageDetailsTaskInput getImageDetailsTaskInput) throws Throwable {
            GetImageDetailsTaskOutput getImageDetailsTaskOutput = new GetImageDetailsTaskOutput();
            // Whatever storage returns for this position, including null, is passed to the
            // listener through `onOk`.
            getImageDetailsTaskOutput.image = ImageListExtendedStorage.getImage(getImageDetailsTaskInput.appModuleId, getImageDetailsTaskInput.position);
            return getImageDetailsTaskOutput;
        }

        @Override
        protected void onOk(int token, GetImageDetailsTaskInput getImageDetailsTaskInput, GetImageDetailsTaskOutput getImageDetailsTaskOutput) {
            // Details go only to the listener given in `asyncGetImageDetails`, not to the
            // registered listeners.
            getImageDetailsTaskInput.getImageDetailsListener.onGetImageDetailsOk(token, getImageDetailsTaskOutput.image);
        }

        @Override
        protected void onError(int token, GetImageDetailsTaskInput getImageDetailsTaskInput, Throwable throwable) {
            getImageDetailsTaskInput.getImageDetailsListener.onGetImageDetailsError(token);
        }
    }

}
