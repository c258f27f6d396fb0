/*
 * Background service that downloads a module's HTML from its data service URL and saves it in the
 * module's HtmlContentsExtended record. It follows the same steps as the version service: load or
 * create the record, save status DOWNLOADING_CONTENTS, fetch, re-read and update, then reset to
 * IDLE in a finally block. While the saved status is DOWNLOADING_CONTENTS and under five minutes
 * old, areContentsDownloading reports true.
 */
package com.dravodex.pelbenor.lib.html.network;

import android.os.Bundle;
import android.os.ResultReceiver;

import com.dravodex.pelbenor.lib.core.network.BaseService;
import com.dravodex.pelbenor.lib.html.model.HtmlContents;
import com.dravodex.pelbenor.lib.html.model.HtmlContentsExtended;
import com.dravodex.pelbenor.lib.html.network.proxy.ServiceHtmlProxy;
import com.dravodex.pelbenor.lib.html.storagemanager.storage.HtmlContentsExtendedStorage;

import java.util.Date;

public class HtmlDownloadService
extends BaseService {

    // Static calls
    public static void start(int appModuleId, String dataServiceUrl, ResultReceiver resultReceiver) {
        Bundle params = new Bundle();
        params.putInt("app_module_id", appModuleId);
        params.putString("data_service_url", dataServiceUrl);
        startHelper(HtmlDownloadService.class, params, resultReceiver);
    }

    // Service Overriden Methods
    @Override
    protected Bundle onExecuteService(Bundle params)
            throws Throwable {
        // Return
        Bundle resultData = Bundle.EMPTY;

        // Globals
        HtmlContentsExtended htmlContentsExtended = null;

        // Params
        int appModuleId = params.getInt("app_module_id");
        String dataServiceUrl = params.getString("data_service_url");

        // Main Code
        try {

            // Creates HtmlContentsExtended, if needed
            htmlContentsExtended = HtmlContentsExtendedStorage.getContents(appModuleId);
            if(htmlContentsExtended == null) {
                // The placeholder has data version 0, so mustUpdate stays true if this download
                // fails.
                HtmlContents htmlContents = new HtmlContents(0, "");
                htmlContentsExtended = new HtmlContentsExtended(appModuleId, htmlContents, new Date(),
                        0, HtmlContentsExtended.STATUS_DOWNLOADING_CONTENTS, new Date());
            }

            // Updates status
            htmlContentsExtended.setStatus(HtmlContentsExtended.STATUS_DOWNLOADING_CONTENTS);
            htmlContentsExtended.setStatusUpdatedAt(new Date());
            // Saving the status before the download is what makes areContentsDownloading return
            // true during it, for up to five minutes.
            HtmlContentsExtendedStorage.putContents(htmlContentsExtended);

            // Downloads contents
            HtmlContents htmlContents = ServiceHtmlProxy
                    .download(dataServiceUrl);

            // Updates data
            htmlContentsExtended = HtmlContentsExtendedStorage.getContents(appModuleId);
            if(htmlContentsExtended == null) {
                throw new Exception("htmlContentsExtended should already exist in DB");
            }

            // The whole HtmlContents is replaced, so the stored data version becomes the one
            // carried by the download, which mustUpdate then compares with nextDataVersion.
            htmlContentsExtended.setHtmlContents(htmlContents);
            htmlContentsExtended.setLastUpdatedAt(new Date());
            HtmlContentsExtendedStorage.putContents(htmlContentsExtended);

        } finally {
            // Updates status
            htmlContentsExtended = HtmlContentsExtendedStorage.getContents(appModuleId);
            // Reached after success or failure, so a failed download still leaves the status IDLE
            // instead of waiting for the five-minute expiry.
            if(htmlContentsExtended == null) {
                throw new Exception("htmlContentsExtended should already exist in DB");
            }
            htmlContentsExtended.setStatus(HtmlContentsExtended.STATUS_IDLE);
            htmlContentsExtended.setStatusUpdatedAt(new Date());
            HtmlContentsExtendedStorage.putContents(htmlContentsExtended);
        }

        // Final Return
        return resultData;
    }
}
