package com.dravodex.pelbenor.lib.locations.network;

import android.os.Bundle;
import android.os.ResultReceiver;

import com.dravodex.pelbenor.lib.core.network.BaseService;
import com.dravodex.pelbenor.lib.locations.model.LocationListExtended;
import com.dravodex.pelbenor.lib.locations.network.proxy.ServiceLocationsProxy;
import com.dravodex.pelbenor.lib.locations.storagemanager.storage.LocationListExtendedStorage;

import java.util.Date;

public class LocationsDownloadService extends BaseService {

    public static void start(int appModuleId, String dataServiceUrl, ResultReceiver resultReceiver) {
        Bundle bundle = new Bundle();
        bundle.putInt("app_module_id", appModuleId);
        bundle.putString("data_service_url", dataServiceUrl);
        startHelper(LocationsDownloadService.class, bundle, resultReceiver);
    }

    @Override
    protected Bundle onExecuteService(Bundle input) throws Throwable {

        int appModuleId = input.getInt("app_module_id");
        String dataServiceUrl = input.getString("data_service_url");
        LocationListExtended locationListExtended = null;
        try {
            /* Update module_status for module in regards of "downloading data" */
            locationListExtended = LocationListExtendedStorage.getListExtended(appModuleId);

            if (locationListExtended == null) {
                /* Placeholder values for a module not yet stored */
                locationListExtended = new LocationListExtended(appModuleId,
                        0, "", LocationListExtended.DOWNLOAD_TYPE_FULL, new Date(),
                        0, LocationListExtended.STATUS_DOWNLOADING_DATA, new Date());
            }

            locationListExtended.setStatus(LocationListExtended.STATUS_DOWNLOADING_DATA);
            locationListExtended.setStatusUpdatedAt(new Date());
            LocationListExtendedStorage.putListExtended(locationListExtended);

            /* Download either incremental or full data */
            String downloadType = LocationListExtended.DOWNLOAD_TYPE_FULL;
            // INCREMENTAL only when a newer version is pending and the version check did not ask
            // for FULL; equal versions, such as the 0/0 placeholder, mean FULL.
            if (locationListExtended.getNextDataVersion() > locationListExtended.getCurrentDataVersion()
                    && !LocationListExtended.DOWNLOAD_TYPE_FULL.equals(locationListExtended.getDownloadType())) {
                downloadType = LocationListExtended.DOWNLOAD_TYPE_INCREMENTAL;
            }

            /* In case of a FULL download, remove all stored locations first */
            if (LocationListExtended.DOWNLOAD_TYPE_FULL.equals(downloadType)) {
                // Cleared before the first page is fetched so a full download does not keep
                // locations missing from the new data.
                LocationListExtendedStorage.removeAllLocations(appModuleId);
            }

            /* Download as many pages from network as needed to have all data */
            ServiceLocationsProxy.DownloadResult downloadResult = null;
            // offset grows by the items received and the loop stops once it reaches totalItems,
            // e.g. total 250 in pages of 100, 100 and 50 gives offsets 0, 100 and 200, then 250
            // ends it. An empty page ends it too.
            int offset = 0, total = 0;
            do {
                // Every page request sends the same version and timestamp read before the loop;
                // only offset changes.
                downloadResult = ServiceLocationsProxy.download(
                        dataServiceUrl,
                        downloadType,
                        locationListExtended.getCurrentDataVersion(),
                        locationListExtended.getLastUpdatedAtTimestamp(),
                        offset);

                // Categories are stored from the first page only, replacing all stored categories
                // for the module.
                if (offset == 0) {
                    LocationListExtendedStorage.putAllCategories(appModuleId, downloadResult.categoryList);
                }
                LocationListExtendedStorage.putLocations(appModuleId, downloadResult.locationList);

                total = downloadResult.totalItems;
                offset+= downloadResult.locationList.size();

            } while (offset < total && downloadResult.locationList.size() > 0);


            /* Make sure the most recent locationListExtended is used */
            locationListExtended = LocationListExtendedStorage.getListExtended(appModuleId);
            if (locationListExtended == null) {
                throw new Exception("locationListExtended should already exist in DB");
            }
            if (downloadResult == null) {
                throw new Exception("downloadResult should hold result for last invoke of ServiceLocationsProxy.download");
            }

            /* Mark module data version up-to-date */
            locationListExtended.setCurrentDataVersion(downloadResult.dataVersion);
            locationListExtended.setLastUpdatedAtTimestamp(downloadResult.currentTimestamp);
            locationListExtended.setNextDataVersion(downloadResult.dataVersion);
            locationListExtended.setLastUpdatedAt(new Date());

            LocationListExtendedStorage.putListExtended(locationListExtended);

            /* Empty result, meaning everything went ok without failing */
            return Bundle.EMPTY;
        } finally {
            /* Runs on success or exception, so module_status always
             * stops being "downloading data" */

            /* Make sure the most recent locationListExtended is used */
            locationListExtended = LocationListExtendedStorage.getListExtended(appModuleId);
            // An exception thrown here replaces any exception thrown from the try block.
            if (locationListExtended == null) {
                throw new Exception("locationListExtended should already exist in DB");
            }

            /* Mark module no longer in use */
            locationListExtended.setStatus(LocationListExtended.STATUS_IDLE);
            locationListExtended.setStatusUpdatedAt(new Date());

            LocationListExtendedStorage.putListExtended(locationListExtended);
        }
    }

}
