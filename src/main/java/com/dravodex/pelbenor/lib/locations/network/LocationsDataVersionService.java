package com.dravodex.pelbenor.lib.locations.network;

import android.os.Bundle;
import android.os.ResultReceiver;

import com.dravodex.pelbenor.lib.core.network.BaseService;
import com.dravodex.pelbenor.lib.core.network.proxy.ServiceCommonProxy;
import com.dravodex.pelbenor.lib.locations.model.LocationListExtended;
import com.dravodex.pelbenor.lib.locations.storagemanager.storage.LocationListExtendedStorage;

import java.util.Date;

/**
 * Asks the version service for the newest data version and records it as the next version, without
 * downloading any locations.
 */
public class LocationsDataVersionService extends BaseService {

    /**
     * These bundle keys must match the ones read in onExecuteService.
     */
    public static void start(int appModuleId, String versionServiceUrl, ResultReceiver resultReceiver) {
        Bundle bundle = new Bundle();
        bundle.putInt("app_module_id", appModuleId);
        bundle.putString("version_service_url", versionServiceUrl);
        startHelper(LocationsDataVersionService.class, bundle, resultReceiver);
    }

    @Override
    protected Bundle onExecuteService(Bundle input) throws Throwable {

        int appModuleId = input.getInt("app_module_id");
        String versionServiceUrl = input.getString("version_service_url");
        LocationListExtended locationListExtended = null;
        try {
            /* Update module_status for module in regards of "updating data version" */
            locationListExtended = LocationListExtendedStorage.getListExtended(appModuleId);

            // With nothing stored yet, a placeholder with data version 0 is created so the status
            // can still be written.
            if (locationListExtended == null) {
                /* Placeholder values for a module not yet stored */
                locationListExtended = new LocationListExtended(appModuleId,
                        0, "", LocationListExtended.DOWNLOAD_TYPE_FULL, new Date(),
                        0, LocationListExtended.STATUS_UPDATING_DATA_VERSION, new Date());
            }

            // The status is saved before the network call so readers of storage can see the check
            // is in progress.
            locationListExtended.setStatus(LocationListExtended.STATUS_UPDATING_DATA_VERSION);
            locationListExtended.setStatusUpdatedAt(new Date());
            LocationListExtendedStorage.putListExtended(locationListExtended);

            /* Get data version info vs current version info held locally */
            ServiceCommonProxy.ModuleDataVersionResult moduleDataVersionResult = ServiceCommonProxy.moduleDataVersion(
                    versionServiceUrl,
                    locationListExtended.getCurrentDataVersion(),
                    locationListExtended.getLastUpdatedAtTimestamp());

            /* Make sure the most recent locationListExtended is used */
            locationListExtended = LocationListExtendedStorage.getListExtended(appModuleId);
            // Re-read after the network call so changes stored while it ran are not overwritten by
            // the older copy.
            if (locationListExtended == null) {
                throw new Exception("locationListExtended should already exist in DB");
            }

            /* Update with the new data version info */
            locationListExtended.setNextDataVersion(moduleDataVersionResult.dataVersion, moduleDataVersionResult.currentTimestamp);
            locationListExtended.setDownloadType(moduleDataVersionResult.downloadType);
            locationListExtended.setLastUpdatedAt(new Date());

            LocationListExtendedStorage.putListExtended(locationListExtended);

            /* Empty result, meaning everything went ok without failing */
            return Bundle.EMPTY;
        } finally {
            /* Runs on success or exception, so module_status always
             * stops being "updating data version" */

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
