/*
 * Background service that asks the module's version service for the latest data version and stores
 * it as nextDataVersion in the module's HtmlContentsExtended record, which mustUpdate later
 * compares with the downloaded version. start packs the module id and URL into a Bundle for
 * startHelper. onExecuteService then marks the record UPDATING_DATA_VERSION, queries the server,
 * re-reads and updates the record, and sets it back to IDLE on every exit.
 */
package com.dravodex.pelbenor.lib.html.network;

import android.os.Bundle;
import android.os.ResultReceiver;

import com.dravodex.pelbenor.lib.core.network.BaseService;
import com.dravodex.pelbenor.lib.core.network.proxy.ServiceCommonProxy;
import com.dravodex.pelbenor.lib.html.model.HtmlContents;
import com.dravodex.pelbenor.lib.html.model.HtmlContentsExtended;
import com.dravodex.pelbenor.lib.html.storagemanager.storage.HtmlContentsExtendedStorage;

import java.util.Date;

public class HtmlDataVersionService
extends BaseService {

    // Calls
    public static void start(int appModuleId, String versionServiceUrl, ResultReceiver resultReceiver) {
        Bundle params = new Bundle();
        params.putInt("app_module_id", appModuleId);
        params.putString("version_service_url", versionServiceUrl);
        startHelper(HtmlDataVersionService.class, params, resultReceiver);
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
        String versionServiceUrl = params.getString("version_service_url");

        // Main Code
        try {

            // Creates HtmlContentsExtended, if needed
            htmlContentsExtended = HtmlContentsExtendedStorage.getContents(appModuleId);
            // On a module's first run a placeholder with version 0 and empty contents is created,
            // so mustUpdate stays true until a download stores real contents.
            if(htmlContentsExtended == null) {
                HtmlContents htmlContents = new HtmlContents(0, "");
                htmlContentsExtended = new HtmlContentsExtended(appModuleId, htmlContents, new Date(),
                        0, HtmlContentsExtended.STATUS_UPDATING_DATA_VERSION, new Date());
            }

            // Updates status
            htmlContentsExtended.setStatus(HtmlContentsExtended.STATUS_UPDATING_DATA_VERSION);
            htmlContentsExtended.setStatusUpdatedAt(new Date());
            // The busy status is saved before the network call so other readers of storage see the
            // update in progress; if it is never reset, isIdle treats it as stale after five
            // minutes.
            HtmlContentsExtendedStorage.putContents(htmlContentsExtended);

            // Gets client version
            ServiceCommonProxy.ModuleDataVersionResult moduleDataVersionResult = ServiceCommonProxy
                    .moduleDataVersion(
                            versionServiceUrl,
                            0, // TODO: Change
                            ""); // TODO: Change

            // Updates next data version
            htmlContentsExtended = HtmlContentsExtendedStorage.getContents(appModuleId);
            // The record is read again after the network call instead of reusing the earlier
            // object, so the write below starts from what is stored now.
            if(htmlContentsExtended == null) {
                throw new Exception("htmlContentsExtended should already exist in DB");
            }

            htmlContentsExtended.setNextDataVersion(moduleDataVersionResult.dataVersion);
            htmlContentsExtended.setLastUpdatedAt(new Date());
            HtmlContentsExtendedStorage.putContents(htmlContentsExtended);

        } finally {
            // Updates status
            htmlContentsExtended = HtmlContentsExtendedStorage.getContents(appModuleId);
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
