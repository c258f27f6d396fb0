/*
 * Persists WebView cookies through the cookie API that fits the running platform level:
 * CookieSyncManager.sync up to API 20, CookieManager.flush above it. Both paths log and swallow
 * any failure, so storeCookies never throws to its caller.
 */
package com.dravodex.pelbenor.lib.core.helper;

import android.os.Build;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

public class CookieHelper {

    /**
     * Highest API level that takes the CookieSyncManager path; 21 and up flush instead.
     */
    public static final int COOKIE_SYNC_MANAGER_MAX_API_LEVEL = 20;

    public static void storeCookies() {
        if (Build.VERSION.SDK_INT <= COOKIE_SYNC_MANAGER_MAX_API_LEVEL) {
            syncCookieManager();
        } else {
            flushCookieManager();
        }
    }

    @SuppressWarnings("deprecation")
    private static void syncCookieManager() {
        // CookieSyncManager.getInstance throws when createInstance has not been called, so the
        // catch turns that case into a debug log.
        try{
            CookieSyncManager csm = CookieSyncManager.getInstance();
            if(csm == null){
                Log.d(Configuration.TAG, "CookieSyncManager not initialized");
            }else{
                csm.sync();
            }
        }
        catch(Throwable t){
            Log.d(Configuration.TAG, "Oops, CookieSyncManager must be called after instantiating a webView or createInstance first. Could not sync cookies through CookieSyncManager");
        }

    }

    private static void flushCookieManager() {
        try{
            CookieManager cm = CookieManager.getInstance();
            if(cm == null){
                Log.d(Configuration.TAG, "CookieManager not initialized");
            }else{
                cm.flush();
            }
        }
        catch(Throwable t){
            Log.d(Configuration.TAG, "Could not flush cookies through CookieManager");
        }

    }

}
