/*
 * Maps a module type string to the activity class that starts that module, returning null rather
 * than throwing when no class can be found. The public lookup first turns the type into a fully
 * qualified class name through a fixed table, then loads that class by reflection and narrows it
 * to an AppModuleStartBaseActivity subclass. Every failure, whether an empty type, an unknown
 * type, a missing class or a class of the wrong kind, ends in a null result, and the last two are
 * also logged.
 */
package com.dravodex.pelbenor.lib.core.activity.mapper;

import android.util.Log;

import com.dravodex.pelbenor.lib.core.activity.AppModuleStartBaseActivity;
import com.dravodex.pelbenor.lib.core.helper.StringHelper;

public class AppModuleStartActivityMapper {

private static final String TAG = "PelbeNor";

/**
 * Returns null for a null or empty type, for a type the table does not know, or when loading or
 * narrowing the class fails; callers must check for null before starting the activity.
 */
public static Class<? extends AppModuleStartBaseActivity> getClassForModuleType(String moduleType) {
    Class<? extends AppModuleStartBaseActivity> result = null;
    try {
        // This check also keeps null away from the table lookup, whose last branch calls
        // startsWith on the type and would throw on null.
        if (StringHelper.isNullOrEmpty(moduleType)) {
            //
            // can't determine class
            //
            return result;
        }

        String fqClassName = getFQClassNameForModuleType(moduleType);
        if (StringHelper.isNullOrEmpty(fqClassName)) {
            //
            // can't determine class
            //
            return result;
        }

        // Class.forName resolves the name at run time, so a table entry whose class is not
        // packaged in the app throws ClassNotFoundException here instead of failing the build.
        Class<?> potentialResultClass = Class.forName(fqClassName);
        // asSubclass throws ClassCastException if the loaded class does not extend
        // AppModuleStartBaseActivity; the Throwable handler below turns that into a null result.
        result = potentialResultClass.asSubclass(AppModuleStartBaseActivity.class);
    } catch (ClassNotFoundException cnfe) {
        Log.e(TAG, "AppModuleStartActivityMapper: Could not find class for moduleType: " + moduleType, cnfe);
        result = null;
    } catch (Throwable t) {
        Log.e(TAG, "AppModuleStartActivityMapper: Could not find class for moduleType: " + moduleType, t);
        result = null;
    }

    return result;
}

/**
 * Matching is exact and case-sensitive (FULL_HTML types by prefix), and an unmatched type returns
 * null. Several types share one activity, for example all LINK_* types and YOUTUBE_HANGOUT_ONAIR
 * map to LinkActivity.
 */
private static String getFQClassNameForModuleType(String moduleType) {
    String result = null;

    if ("MENU".equals(moduleType)) {
        result = "com.dravodex.pelbenor.lib.menu.activity.MenuActivity";
    }
    else if ("YOUTUBE".equals(moduleType)) {
        result = "com.dravodex.pelbenor.lib.youtube.activity.YoutubeActivity";
    }
    else if ("YOUTUBE_HANGOUT_ONAIR".equals(moduleType)) {
        result = "com.dravodex.pelbenor.lib.link.activity.LinkActivity";
    }
    else if ("FACEBOOK".equals(moduleType)) {
        result = "com.dravodex.pelbenor.lib.facebook.activity.FacebookActivity";
    }
    else if ("TWITTER".equals(moduleType)) {
        result = "com.dravodex.pelbenor.lib.twitter.activity.TwitterActivity";
    }
    else if ("SIMPLE_LOCATION".equals(moduleType)) {
        result = "com.dravodex.pelbenor.lib.locations.activity.SimpleLocationActivity";
    }
    else if ("LOCATIONS".equals(moduleType)) {
        result = "com.dravodex.pelbenor.lib.locations.activity.LocationsActivity";
    }
    else if ("RSS".equals(moduleType)) {
        result = "com.dravodex.pelbenor.lib.rss.activity.RssActivity";
    }
    else if ("EVENTS".equals(moduleType)) {
        result = "com.dravodex.pelbenor.lib.events.activity.EventsActivity";
    }
    else if ("REMOTE_WEB".equals(moduleType)) {
        // REMOTE_WEB, REMOTE_WEB_ECOMMERCE and POLLS all resolve to the same RemoteWebActivity, so
        // any difference between them has to be handled inside that activity.
        result = "com.dravodex.pelbenor.lib.remote_web.activity.RemoteWebActivity";
    }
    else if ("REMOTE_WEB_ECOMMERCE".equals(moduleType)) {
        result = "com.dravodex.pelbenor.lib.remote_web.activity.RemoteWebActivity";
    }
    else if ("POLLS".equals(moduleType)) {
        result = "com.dravodex.pelbenor.lib.remote_web.activity.RemoteWebActivity";
    }
    else if ("LINK_PHONE".equals(moduleType)) {
        result = "com.dravodex.pelbenor.lib.link.activity.LinkActivity";
    }
    else if ("LINK_EMAIL".equals(moduleType)) {
        result = "com.dravodex.pelbenor.lib.link.activity.LinkActivity";
    }
    else if ("LINK_WEB".equals(moduleType)) {
        result = "com.dravodex.pelbenor.lib.link.activity.LinkActivity";
    }
    else if ("LINK_MODULE".equals(moduleType)) {
        result = "com.dravodex.pelbenor.lib.link.activity.LinkActivity";
    }
    else if ("SONGS".equals(moduleType)) {
        result = "com.dravodex.pelbenor.lib.songs.activity.SongsActivity";
    }
    else if ("INSTAPIC".equals(moduleType)) {
        result = "com.dravodex.pelbenor.lib.instapic.activity.InstapicActivity";
    }
    else if ("IMAGES".equals(moduleType)) {
        result = "com.dravodex.pelbenor.lib.images.activity.ImagesActivity";
    }
    else if ("HTML".equals(moduleType)) {
        result = "com.dravodex.pelbenor.lib.html.activity.HtmlActivity";
    }
    else if (moduleType.startsWith("FULL_HTML")) {
        result = "com.dravodex.pelbenor.lib.html.activity.HtmlActivity";
    }

    return result;
}

}
