/*
 * Downloads all of a module's images page by page into storage, then moves the stored record's
 * current data version forward. `start` passes the module id and URL to `BaseService.startHelper`.
 * `onExecuteService` marks the record as downloading and picks an incremental or full download by
 * comparing the next and current versions. It repeatedly calls `ServiceImagesProxy.download` with
 * a growing offset and stores each page. It then copies the version and timestamp from the last
 * page into the record. A finally block returns the status to idle on every path that reaches it.
 */
package com.dravodex.pelbenor.lib.images.network;

import android.os.Bundle;
import android.os.ResultReceiver;

import com.dravodex.pelbenor.lib.core.network.BaseService;
import com.dravodex.pelbenor.lib.images.model.ImageListExtended;
import com.dravodex.pelbenor.lib.images.network.proxy.ServiceImagesProxy;
import com.dravodex.pelbenor.lib.images.storagemanager.storage.ImageListExtendedStorage;

import java.util.Date;

public class ImagesDownloadService extends BaseService {
    public static void start(int appModuleId, String dataServiceUrl, ResultReceiver resultReceiver) {
        Bundle bundle = new Bundle();
        bundle.putInt("app_module_id", appModuleId);
        bundle.putString("data_service_url", dataServiceUrl);
        startHelper(ImagesDownloadService.class, bundle, resultReceiver);
    }

    @Override
    protected Bundle onExecuteService(Bundle input) throws Throwable {
        int appModuleId = input.getInt("app_module_id");
        String dataServiceUrl = input.getString("data_service_url");

        ImageListExtended imageListExtended = null;
        try {
            // check imageListExtended
            imageListExtended = ImageListExtendedStorage.getListExtended(appModuleId);
            // A new record gets data version 0, so `hasDataDownloaded` reports false until this
            // method completes.
            if (imageListExtended == null) {
                imageListExtended = new ImageListExtended(appModuleId, 0, "", ImageListExtended.DOWNLOAD_TYPE_FULL, new Date(), 0, ImageListExtended.STATUS_DOWNLOADING_DATA, new Date());
            }
            imageListExtended.setStatus(ImageListExtended.STATUS_DOWNLOADING_DATA);
            imageListExtended.setStatusUpdatedAt(new Date());
            // Saving the downloading status before any request makes `startDownloadData` treat the
            // module as busy during the whole download.
            ImageListExtendedStorage.putListExtended(imageListExtended);

            // Download incremental or full data
            String downloadType = ImageListExtended.DOWNLOAD_TYPE_FULL;
            // If the version service stored next 5 while current is 3, the download is
            // incremental. If next equals current (for example 3 and 3), the download is full.
            if (imageListExtended.getNextDataVersion() > imageListExtended.getCurrentDataVersion()) {
                downloadType = ImageListExtended.DOWNLOAD_TYPE_INCREMENTAL;
            }

            if (ImageListExtended.DOWNLOAD_TYPE_FULL.equals(downloadType)) {
                // A full download clears the module's stored images before the first page arrives,
                // so the pages received make up the whole list.
                ImageListExtendedStorage.removeAllImages(appModuleId);
            }

            int offset = 0;
            int totalItems = 0;
            ServiceImagesProxy.DownloadResult downloadResult = null;

            // The body runs at least once, so `downloadResult` is set unless the first call
            // throws. With `totalItems` 250 and pages of 100, 100 and 50, offset goes 100, 200,
            // 250 and the loop stops.
            do {
                downloadResult = ServiceImagesProxy.download(
                        dataServiceUrl,
                        downloadType,
                        imageListExtended.getCurrentDataVersion(),
                        imageListExtended.getLastUpdatedAtTimestamp(),
                        offset
                );

                // Each page is stored as soon as it is received. A failure on a later page leaves
                // the earlier pages in storage, while the record's current version stays
                // unchanged.
                ImageListExtendedStorage.putImages(appModuleId, downloadResult.imageList);

                totalItems = downloadResult.totalItems;
                // Advances by the items actually received. An empty page returned before
                // totalItems is reached ends the loop, as asking again would get the same page.
                offset += downloadResult.imageList.size();
            } while (offset < totalItems && downloadResult.imageList.size() > 0);

            imageListExtended = ImageListExtendedStorage.getListExtended(appModuleId);
            if (imageListExtended == null) {
                throw new Exception("imageListExtended should already exist in DB");
            }
            if (downloadResult == null) {
                throw new Exception("downloadResult should hold result for last invoke of ServiceImagesProxy.download");
            }
            // The version and timestamp come from the last page fetched. Next is set equal to
            // current, so a later run without a new version check would take the full path.
            imageListExtended.setCurrentDataVersion(downloadResult.dataVersion);
            imageListExtended.setLastUpdatedAtTimestamp(downloadResult.currentTimestamp);
            imageListExtended.setNextDataVersion(downloadResult.dataVersion);
            imageListExtended.setLastUpdatedAt(new Date());
            ImageListExtendedStorage.putListExtended(imageListExtended);
        } finally {
            // The status is reset even when the loop threw, so `startDownloadData` can start again
            // later.
            imageListExtended = ImageListExtendedStorage.getListExtended(appModuleId);
            if (imageListExtended == null) {
                throw new Exception("imageListExtended should already exist in DB");
            }
            imageListExtended.setStatus(ImageListExtended.STATUS_IDLE);
            imageListExtended.setStatusUpdatedAt(new Date());
            ImageListExtendedStorage.putListExtended(imageListExtended);
        }
        return Bundle.EMPTY;
    }
}
