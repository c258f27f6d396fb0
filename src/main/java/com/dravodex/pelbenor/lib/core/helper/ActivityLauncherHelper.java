/*
 * Static helpers that start activities for the app's actions. Most of them hand a URL, phone
 * number, e-mail or shared text to whatever external app handles it; the rest start a module or an
 * app within this one. The external-app helpers return without action on empty input, and they
 * catch every failure, showing a toast when no app can handle the intent or sharing fails, so they
 * never throw to the caller. Module launch is the exception: it looks up the app description, maps
 * the module's type to an activity class through AppModuleStartActivityMapper, and rethrows
 * failures wrapped in ActivityLauncherHelperException.
 */
package com.dravodex.pelbenor.lib.core.helper;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.dravodex.pelbenor.lib.R;
import com.dravodex.pelbenor.lib.core.activity.AppModuleStartBaseActivity;
import com.dravodex.pelbenor.lib.core.activity.LaunchAppActivity;
import com.dravodex.pelbenor.lib.core.activity.mapper.AppModuleStartActivityMapper;
import com.dravodex.pelbenor.lib.core.model.AppDescription;
import com.dravodex.pelbenor.lib.core.storagemanager.AppDescriptionStorageManager;

public class ActivityLauncherHelper {

    /**
     * Checked exception thrown only by launchModule, wrapping the original failure as its cause.
     */
    public static class ActivityLauncherHelperException extends Exception {

        private static final long serialVersionUID = -3027524979756884077L;

        public ActivityLauncherHelperException() {
            super();
        }

        public ActivityLauncherHelperException(Throwable cause) {
            super(cause);
        }
    }

    /**
     * A null or empty URL is ignored silently; otherwise an ACTION_VIEW intent lets the system
     * choose the app from the URI's scheme.
     */
    public static void launchUrlOnExternalApp(Activity fromActivity, String url) {
        if (StringHelper.isNullOrEmpty(url)) {
            return;
        }

        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            fromActivity.startActivity(intent);
            // Only reached if startActivity succeeded, so the custom transition is never applied
            // when no app was started.
            fromActivity.overridePendingTransition(R.anim.scale_up_from_center, android.R.anim.fade_out);
        } catch (ActivityNotFoundException anfe) {
            // ActivityNotFoundException means no installed app handles the intent; only this case
            // tells the user, while other failures are just logged.
            Toast.makeText(fromActivity, R.string.no_suitable_app, Toast.LENGTH_LONG).show();
            Log.e("PelbeNor", "No app to open url " + url, anfe);
        } catch (Throwable t) {
            Log.e("PelbeNor", "Could not open url " + url, t);
        }
    }

    public static void showRouteOnExternalApp(Activity fromActivity, double srcLat, double srcLng, double dstLat, double dstLng) {
        // Builds a directions URL from the source and destination coordinates, each written in
        // Java's default double text form, and opens it through the URL helper, so it shares the
        // same empty-input and error handling.
        String url = "http://maps.google.com/maps?saddr=" + srcLat + "," + srcLng + "&daddr=" + dstLat + "," + dstLng;

        launchUrlOnExternalApp(fromActivity, url);
    }

    public static void dialPhoneOnExternalApp(Activity fromActivity, String phone) {
        if (StringHelper.isNullOrEmpty(phone)) {
            return;
        }

        try {
            Intent intent = new Intent(Intent.ACTION_DIAL);
            // The tel scheme with ACTION_DIAL opens the dialer with the number filled in, without
            // placing the call.
            intent.setData(Uri.parse("tel:" + phone));
            fromActivity.startActivity(intent);
            fromActivity.overridePendingTransition(R.anim.scale_up_from_center, android.R.anim.fade_out);
        } catch (ActivityNotFoundException anfe) {
            Toast.makeText(fromActivity, R.string.no_suitable_app, Toast.LENGTH_LONG).show();
            Log.e("PelbeNor", "No app to dial phone " + phone, anfe);
        } catch (Throwable t) {
            Log.e("PelbeNor", "Could not dial phone " + phone, t);
        }
    }

    /**
     * A null or empty recipient array does nothing; subject and message are optional and left off
     * the intent when empty.
     */
    public static void sendEmailOnExternalApp(Activity fromActivity, String[] emailToArray, String subject, String message) {
        if (emailToArray == null || emailToArray.length == 0) {
            return;
        }

        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");

            // EXTRA_EMAIL takes a String array, so several recipients can be passed together.
            intent.putExtra(Intent.EXTRA_EMAIL, emailToArray);

            if (!StringHelper.isNullOrEmpty(subject)) {
                intent.putExtra(Intent.EXTRA_SUBJECT, subject);
            }

            if (!StringHelper.isNullOrEmpty(message)) {
                intent.putExtra(Intent.EXTRA_TEXT, message);
            }

            fromActivity.startActivity(intent);
            fromActivity.overridePendingTransition(R.anim.scale_up_from_center, android.R.anim.fade_out);
        } catch (ActivityNotFoundException anfe) {
            Toast.makeText(fromActivity, R.string.no_suitable_app, Toast.LENGTH_LONG).show();
            Log.e("PelbeNor", "No app to send email", anfe);
        } catch (Throwable t) {
            Log.e("PelbeNor", "Could not send email", t);
        }
    }

    /**
     * Unlike the helpers above there is no input check, and any failure only shows a short toast
     * without logging; the chooser makes the user pick the target app each time.
     */
    public static void shareText(Activity fromActivity, String sharedText) {
        try {
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");

            sharingIntent.putExtra(Intent.EXTRA_TEXT, sharedText);

            fromActivity.startActivity(Intent.createChooser(sharingIntent, Configuration.getString(R.string.share_using)));
        } catch (Throwable t) {
            Toast.makeText(fromActivity, R.string.cannot_share, Toast.LENGTH_SHORT).show();
        }
    }

    public static void shareImage(Activity fromActivity, String imageLocation) {
        try {
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("image/*");
            // The image location is parsed as a URI, so it must be a URI string that the receiving
            // app can open.
            sharingIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(imageLocation));
            fromActivity.startActivity(Intent.createChooser(sharingIntent, Configuration.getString(R.string.share_using)));
        } catch (Throwable t) {
            Toast.makeText(fromActivity, R.string.cannot_share, Toast.LENGTH_SHORT).show();
        }
    }

    public static void launchApp(Activity fromActivity, int appCode) {
        LaunchAppActivity.start(fromActivity, appCode);
    }

    /**
     * Starts the activity mapped to the module's type, either as the root module or as a normal
     * start. A missing app description or an unmapped type only logs and returns normally, but any
     * throwable raised during lookup or start, including one from getAppModule or its result, is
     * logged and rethrown wrapped, so callers must handle the exception.
     */
    public static void launchModule(Activity fromActivity, int appCode, int appModuleId, boolean asRootModule) throws ActivityLauncherHelperException {
        try {
            AppDescription appDescription = AppDescriptionStorageManager.getInstance().get(appCode);
            if (appDescription == null) {
                //
                // not an expected scenario
                //
                Log.e("PelbeNor", "ActivityLauncherHelper.launchModule: appDescription SHOULD exist at this point");
            } else {
                // The module id must belong to this app description; the result of getAppModule is
                // used without a null check.
                String moduleType = appDescription.getAppModule(appModuleId).getModuleType();
                Class<? extends AppModuleStartBaseActivity> appModuleStartActivityClass = AppModuleStartActivityMapper.getClassForModuleType(moduleType);
                if (appModuleStartActivityClass == null) {
                    Log.e("PelbeNor", "ActivityLauncherHelper.launchModule: No activity for module type " + moduleType);
                } else {
                    if (asRootModule) {
                        AppModuleStartBaseActivity.startAsRootModule(fromActivity, appModuleStartActivityClass, appCode, appModuleId, null);
                    } else {
                        AppModuleStartBaseActivity.start(fromActivity, appModuleStartActivityClass, appCode, appModuleId, null);
                    }
                }
            }
        } catch (Throwable t) {
            Log.e("PelbeNor", "Could NOT launch module [appCode: " + appCode + "; appModuleId: " + appModuleId + "]", t);
            throw new ActivityLauncherHelperException(t);
        }
    }
}
