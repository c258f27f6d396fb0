/*
 * Asks the version service whether a module's event data has a newer version, and records the
 * answer in the module's stored extended-list record; it runs as a BaseService. start packs the
 * module id and URL into a Bundle, and onExecuteService reads them back by the same keys. The
 * record is marked as updating and saved before the network call. It is re-read afterwards to
 * store the next version and the download type. In the finally block it is re-read once more and
 * set to idle.
 */
package com.dravodex.pelbenor.lib.events.network;

import android.os.Bundle;
import android.os.ResultReceiver;

import com.dravodex.pelbenor.lib.core.network.BaseService;
import com.dravodex.pelbenor.lib.core.network.proxy.ServiceCommonProxy;
import com.dravodex.pelbenor.lib.events.model.EventListExtended;
import com.dravodex.pelbenor.lib.events.storagemanager.storage.EventListExtendedStorage;

import java.util.Date;

public class EventsDataVersionService extends BaseService {

  public static void start(int appModuleId, String versionServiceUrl,
      ResultReceiver callbackReceiver) {
    Bundle params = new Bundle();
    params.putInt("app_module_id", appModuleId);
    params.putString("version_service_url", versionServiceUrl);
    BaseService.startHelper(EventsDataVersionService.class, params, callbackReceiver);
  }

  @Override protected Bundle onExecuteService(Bundle params) throws Throwable {
    int appModuleId = params.getInt("app_module_id");
    String versionServiceUrl = params.getString("version_service_url");

    // Create or update extended list
    EventListExtended eventListExtended = null;
    try {
      // Create or get extended list
      eventListExtended = EventListExtendedStorage.getListExtended(appModuleId);
      // A missing record is built with data version 0 and an empty last-update timestamp, and
      // those are the values the server check sends for a module never downloaded.
      if (eventListExtended == null) {
        eventListExtended =
            new EventListExtended(appModuleId, 0, "", EventListExtended.DOWNLOAD_TYPE_FULL,
                new Date(), 0, EventListExtended.STATUS_UPDATING_DATA_VERSION, new Date());
      }
      // The status is set on an existing record too, and saved before the network call, so readers
      // of storage see the check in progress.
      eventListExtended.setStatus(EventListExtended.STATUS_UPDATING_DATA_VERSION);
      eventListExtended.setStatusUpdatedAt(new Date());
      EventListExtendedStorage.putListExtended(eventListExtended);

      // Check data version
      ServiceCommonProxy.ModuleDataVersionResult moduleDataVersionResult =
          ServiceCommonProxy.moduleDataVersion(versionServiceUrl,
              eventListExtended.getCurrentDataVersion(), eventListExtended.getLastUpdatedAtTimestamp());

      // Update extended list with data version result
      eventListExtended = EventListExtendedStorage.getListExtended(appModuleId);
      // Re-reading makes the update start from what is stored after the network call; the record
      // must exist because it was saved above.
      if (eventListExtended == null) {
        throw new Exception("eventListExtended should already exist in DB");
      }
      // Only the next version and its timestamp change here; the current data version is left as
      // it was.
      eventListExtended.setNextDataVersion(moduleDataVersionResult.dataVersion,
          moduleDataVersionResult.currentTimestamp);
      eventListExtended.setDownloadType(moduleDataVersionResult.downloadType);
      eventListExtended.setLastUpdatedAt(new Date());
      EventListExtendedStorage.putListExtended(eventListExtended);

    } finally {
      // At the end restore status into persistent storage
      eventListExtended = EventListExtendedStorage.getListExtended(appModuleId);
      if (eventListExtended == null) {
        throw new Exception("eventListExtended should already exist in DB");
      }
      // This runs whether the check succeeded or threw, so the status does not stay at updating.
      eventListExtended.setStatus(EventListExtended.STATUS_IDLE);
      eventListExtended.setStatusUpdatedAt(new Date());
      EventListExtendedStorage.putListExtended(eventListExtended);
    }

    // Return empty bundle
    return Bundle.EMPTY;
  }

}
