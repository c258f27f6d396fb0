/*
 * Checks a version endpoint to see whether a module's stored image list is out of date, and
 * records the answer. `start` packs the module id and URL into a Bundle for
 * `BaseService.startHelper`, and `onExecuteService` reads them back under the same keys. It marks
 * the stored `ImageListExtended` record as updating and queries
 * `ServiceCommonProxy.moduleDataVersion` with the current version and timestamp. It then saves the
 * reported next version and download type. A finally block sets the status back to idle, so a
 * failed query does not leave a saved record marked as updating.
 */
package com.dravodex.pelbenor.lib.images.network;

import android.os.Bundle;
import android.os.ResultReceiver;

import com.dravodex.pelbenor.lib.core.network.BaseService;
import com.dravodex.pelbenor.lib.core.network.proxy.ServiceCommonProxy;
import com.dravodex.pelbenor.lib.images.model.ImageListExtended;
import com.dravodex.pelbenor.lib.images.storagemanager.storage.ImageListExtendedStorage;

import java.util.Date;

public class ImagesDataVersionService extends BaseService {
    /**
     * The keys "app_module_id" and "version_service_url" must match the ones `onExecuteService`
     * reads, or it gets 0 and null.
     */
    public static void start(int appModuleId, String dataVersionServiceUrl, ResultReceiver resultReceiver) {
        Bundle bundle = new Bundle();
        bundle.putInt("app_module_id", appModuleId);
        bundle.putString("version_service_url", dataVersionServiceUrl);
        startHelper(ImagesDataVersionService.class, bundle, resultReceiver);
    }

    @Override
    protected Bundle onExecuteService(Bundle input) throws Throwable {
        int appModuleId = input.getInt("app_module_id");
        String dataVersionServiceUrl = input.getString("version_service_url");

        ImageListExtended imageListExtended = null;
        try {
            // check imageListExtended
            imageListExtended = ImageListExtendedStorage.getListExtended(appModuleId);
            if (imageListExtended == null) {
                // A missing record is created with data version 0 and an empty timestamp.
                // `ImagesStorageManager.hasDataDownloaded` treats version 0 as nothing downloaded.
                imageListExtended = new ImageListExtended(appModuleId, 0, "", ImageListExtended.DOWNLOAD_TYPE_FULL, new Date(), 0, ImageListExtended.STATUS_UPDATING_DATA_VERSION, new Date());
            }
            imageListExtended.setStatus(ImageListExtended.STATUS_UPDATING_DATA_VERSION);
            imageListExtended.setStatusUpdatedAt(new Date());
            // The busy status is saved before the network call. Because of this,
            // `ImagesStorageManager.startDownloadData` sees the record as not idle and starts
            // nothing else while the query runs.
            ImageListExtendedStorage.putListExtended(imageListExtended);

            ServiceCommonProxy.ModuleDataVersionResult versionResult = ServiceCommonProxy.moduleDataVersion(
                    dataVersionServiceUrl,
                    imageListExtended.getCurrentDataVersion(),
                    imageListExtended.getLastUpdatedAtTimestamp()
            );

            // The record is read again after the network call, so the new values are applied to
            // what storage holds now rather than to the copy read earlier.
            imageListExtended = ImageListExtendedStorage.getListExtended(appModuleId);
            if (imageListExtended == null) {
                throw new Exception("imageListExtended should already exist in DB");
            }
            // Only the next version changes here, and the current version stays as it was. The
            // manager then calls `mustUpdate` on this record to decide whether to start a
            // download.
            imageListExtended.setNextDataVersion(versionResult.dataVersion, versionResult.currentTimestamp);
            imageListExtended.setDownloadType(versionResult.downloadType);
            imageListExtended.setLastUpdatedAt(new Date());
            ImageListExtendedStorage.putListExtended(imageListExtended);
        } finally {
            // This runs after success or after an exception, and any exception still propagates
            // once the status is back to idle.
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
