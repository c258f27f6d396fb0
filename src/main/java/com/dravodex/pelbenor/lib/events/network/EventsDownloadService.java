package com.dravodex.pelbenor.lib.events.network;

import android.os.Bundle;
import android.os.ResultReceiver;

import com.dravodex.pelbenor.lib.core.network.BaseService;
import com.dravodex.pelbenor.lib.events.model.EventListExtended;
import com.dravodex.pelbenor.lib.events.network.proxy.ServiceEventsProxy;
import com.dravodex.pelbenor.lib.events.storagemanager.storage.EventListExtendedStorage;

import java.util.Date;

/**
 * Background service that fetches a module's events page by page and stores them. It then records
 * the data version and timestamp the server returned.
 */
public class EventsDownloadService extends BaseService {

  public static void start(int appModuleId, String dataServiceUrl, ResultReceiver callbackReceiver) {
    Bundle params = new Bundle();
    params.putInt("app_module_id", appModuleId);
    params.putString("data_service_url", dataServiceUrl);
    BaseService.startHelper(EventsDownloadService.class, params, callbackReceiver);
  }

  @Override protected Bundle onExecuteService(Bundle params) throws Throwable {
    ServiceEventsProxy.DownloadResult downloadResult = null;
    int appModuleId = params.getInt("app_module_id");
    String dataServiceUrl = params.getString("data_service_url");

    // Create or update extended list
    EventListExtended eventListExtended = null;
    try {
      // Create or get extended list
      eventListExtended = EventListExtendedStorage.getListExtended(appModuleId);
      if (eventListExtended == null) {
        eventListExtended =
            new EventListExtended(appModuleId, 0, "", EventListExtended.DOWNLOAD_TYPE_FULL,
                new Date(), 0, EventListExtended.STATUS_DOWNLOADING_DATA, new Date());
      }
      eventListExtended.setStatus(EventListExtended.STATUS_DOWNLOADING_DATA);
      eventListExtended.setStatusUpdatedAt(new Date());
      EventListExtendedStorage.putListExtended(eventListExtended);

      // Calculate download type and remove all events if it is a FULL download
      String downloadType = EventListExtended.DOWNLOAD_TYPE_FULL;
      // Only a newer next version gives an incremental download. When next is not above current,
      // for example when both are equal, the download is FULL and stored events are wiped before
      // new ones arrive.
      if (eventListExtended.getNextDataVersion() > eventListExtended.getCurrentDataVersion()) {
        downloadType = EventListExtended.DOWNLOAD_TYPE_INCREMENTAL;
      }
      if (EventListExtended.DOWNLOAD_TYPE_FULL.equals(downloadType)) {
        EventListExtendedStorage.removeAllEvents(appModuleId);
      }

      // Do download loop
      int totalToDownload = 0;
      // alreadyDownload is sent as the offset of the next page. Example: with total_items 250 and
      // the server returning 100 per page, the offsets are 0, 100 and 200, and the loop stops at
      // 250. An empty page ends it early.
      int alreadyDownload = 0;
      do {
        // Do download
        downloadResult =
            ServiceEventsProxy.download(dataServiceUrl, downloadType,
                eventListExtended.getCurrentDataVersion(),
                eventListExtended.getLastUpdatedAtTimestamp(), alreadyDownload);
        // Each page is stored as soon as it arrives. A failure later in the loop keeps the earlier
        // pages but leaves the version fields unchanged.
        EventListExtendedStorage.putEvents(appModuleId, downloadResult.eventList);

        // Update download loop controls
        totalToDownload = downloadResult.totalItems;
        alreadyDownload += downloadResult.eventList.size();
      } while (alreadyDownload < totalToDownload && downloadResult.eventList.size() > 0);

      // Update extended list with the cumulative download result
      eventListExtended = EventListExtendedStorage.getListExtended(appModuleId);
      if (eventListExtended == null) {
        throw new Exception("eventListExtended should already exist in DB");
      }
      // The do-while body runs at least once, so a completed loop always leaves a result here.
      if (downloadResult == null) {
        throw new Exception(
            "downloadResult should hold result for last invoke of ServiceEventsProxy.download");
      }
      // Current and next are both set to the downloaded version, so next no longer exceeds current
      // until a later version check raises it.
      eventListExtended.setCurrentDataVersion(downloadResult.dataVersion);
      eventListExtended.setLastUpdatedAtTimestamp(downloadResult.currentTimestamp);
      eventListExtended.setNextDataVersion(downloadResult.dataVersion);
      eventListExtended.setLastUpdatedAt(new Date());
      EventListExtendedStorage.putListExtended(eventListExtended);
    } finally {
      // At the end restore status into persistent storage
      eventListExtended = EventListExtendedStorage.getListExtended(appModuleId);
      if (eventListExtended == null) {
        throw new Exception("eventListExtended should already exist in DB");
      }
      // This is reset in finally so a failed download does not leave the module in
      // DOWNLOADING_DATA.
      eventListExtended.setStatus(EventListExtended.STATUS_IDLE);
      eventListExtended.setStatusUpdatedAt(new Date());
      EventListExtendedStorage.putListExtended(eventListExtended);
    }

    // Return empty bundle
    return Bundle.EMPTY;
  }

}
