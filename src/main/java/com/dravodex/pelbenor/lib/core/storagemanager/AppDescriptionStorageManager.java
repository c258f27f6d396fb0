/*
 * Keeps stored app descriptions current by checking local storage and starting background
 * services, and reports update progress to registered listeners. A single shared instance holds
 * the listener list. startUpdateApp uses the stored entry to decide whether to fetch the full
 * description or to check the version first, and a successful version check can then start a
 * fetch. Service results come back through ResultReceivers on a Handler, which turn status codes
 * into started, finished or error callbacks. A separate static path reads a page of stored
 * descriptions on a CustomAsyncTask and passes it to a per-call listener.
 */
package com.dravodex.pelbenor.lib.core.storagemanager;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import com.dravodex.pelbenor.lib.core.helper.CustomAsyncTask;
import com.dravodex.pelbenor.lib.core.model.AppDescription;
import com.dravodex.pelbenor.lib.core.model.AppDescriptionExtended;
import com.dravodex.pelbenor.lib.core.network.AppDescriptionService;
import com.dravodex.pelbenor.lib.core.network.AppVersionService;
import com.dravodex.pelbenor.lib.core.network.BaseService;
import com.dravodex.pelbenor.lib.core.storagemanager.storage.AppDescriptionExtendedStorage;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AppDescriptionStorageManager {

    /**
     * Created eagerly when the class loads; getInstance rebuilds it only if the field is null.
     */
    private static AppDescriptionStorageManager _instance = new AppDescriptionStorageManager();

    /**
     * Plain ArrayList: duplicates are allowed, so a listener registered twice is called twice per
     * event, and remove drops only one occurrence.
     */
    private ArrayList<AppDescriptionStorageManagerListener> listeners = new ArrayList<AppDescriptionStorageManagerListener>();

    public static AppDescriptionStorageManager getInstance() {
        if (_instance == null) {
            _instance = new AppDescriptionStorageManager();
        }
        return _instance;
    }

    private AppDescriptionStorageManager() {

    }

    public AppDescription get(int appCode) {
        AppDescriptionExtended appDescriptionExtended = AppDescriptionExtendedStorage
                .get(appCode);
        // An app with no stored entry yields null rather than an exception.
        if (appDescriptionExtended == null)
            return null;
        return appDescriptionExtended.getAppDescription();
    }
    
    public boolean isAppDescriptionUpdating(int appCode){
        AppDescriptionExtended appDescriptionExtended = AppDescriptionExtendedStorage
                .get(appCode);
        // An app with no stored entry is reported as updating, so callers get true before the
        // first fetch has stored anything.
        if (appDescriptionExtended == null)
            return true;
        
        return AppDescriptionExtended.STATUS_UPDATING_DESCRIPTION.equals(appDescriptionExtended.getStatus());        
    }
    
    public void registerListener(AppDescriptionStorageManagerListener listener){
        listeners.add(listener);
    }
    
    public void unregisterListener(AppDescriptionStorageManagerListener listener){
        listeners.remove(listener);
    }

    /**
     * Handles three cases: with no stored entry it starts a first-time description fetch directly;
     * with an idle entry it starts a version check that may lead to a fetch; with any other
     * status, such as an update already running, it starts nothing.
     */
    public void startUpdateApp(final int appCode) {
        AppDescriptionExtended appDescriptionExtended = AppDescriptionExtendedStorage
                .get(appCode);

        // Primeiro acesso
        if (appDescriptionExtended == null) {
            startAppDescriptionService(true, appCode);
            return;
        }

        if (appDescriptionExtended.isIdle()) {
            startAppVersionService(appCode);
            return;
        }
    }

    private void startAppVersionService(final int appCode) {
        // new Handler() binds to the calling thread's Looper, so results are handled on that
        // thread and the caller needs a Looper.
        AppVersionService.start(appCode, new ResultReceiver(new Handler()) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                // STATUS_OK means the check succeeded; any other code is dropped without
                // notifying listeners.
                if (resultCode == BaseService.STATUS_OK) {
                    // Read again here rather than reusing an earlier copy, so mustUpdate and
                    // isIdle reflect the entry as it is when the result arrives.
                    AppDescriptionExtended appDescriptionExtended = AppDescriptionExtendedStorage
                            .get(appCode);
                    if (appDescriptionExtended.mustUpdate()
                            && appDescriptionExtended.isIdle()) {
                        // firstTime is false because a stored entry already exists on this path.
                        startAppDescriptionService(false, appCode);
                    }
                }
            }
        });
    }

    private void startAppDescriptionService(boolean firstTime,
            final int appCode) {

        // Listeners hear of the start before the service is launched; the matching finished or
        // error call comes later from the receiver below.
        reportListenersUpdateStarted(appCode);
        AppDescriptionService.start(appCode, firstTime, new ResultReceiver(
                new Handler()) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                // Any result code other than STATUS_OK is reported as an error.
                if (resultCode != BaseService.STATUS_OK){
                    reportListenersUpdateError(appCode);    
                } else {
                    reportListenersUpdateFinished(appCode);    
                }
            }
        });
    }

    /**
     * A copy of the list is iterated, so a listener may register or unregister inside a callback;
     * the change applies from the next report on.
     */
    private void reportListenersUpdateStarted(int appCode) {
        Iterator<AppDescriptionStorageManagerListener> i = new ArrayList<AppDescriptionStorageManagerListener>(listeners).iterator();
        while (i.hasNext()) {
            AppDescriptionStorageManagerListener listener = i.next();        
            listener.onUpdateStarted(appCode);
        }        
    }
    
    private void reportListenersUpdateFinished(int appCode) {
        // Iterates over a copy of the list in the same way as reportListenersUpdateStarted.
        Iterator<AppDescriptionStorageManagerListener> i = new ArrayList<AppDescriptionStorageManagerListener>(listeners).iterator();
        while (i.hasNext()) {
            AppDescriptionStorageManagerListener listener = i.next();        
            listener.onUpdateFinished(appCode);
        }        
    }
    
    private void reportListenersUpdateError(int appCode) {
        Iterator<AppDescriptionStorageManagerListener> i = new ArrayList<AppDescriptionStorageManagerListener>(listeners).iterator();
        while (i.hasNext()) {
            AppDescriptionStorageManagerListener listener = i.next();        
            listener.onUpdateError(appCode);
        }        
    }

    private static class GetAppDescriptionsTaskInput {
        int offset;
        int limit;
        GetAppDescriptionsListener getAppDescriptionsListener;
    }

    private static class GetAppDescriptionsTaskOutput {
        List<AppDescription> appDescriptionList;
    }

    private static class GetAppDescriptionsTask
            extends
            CustomAsyncTask<GetAppDescriptionsTaskInput, GetAppDescriptionsTaskOutput> {

        @Override
        protected GetAppDescriptionsTaskOutput executeInBackground(
                GetAppDescriptionsTaskInput input) throws Throwable {
            GetAppDescriptionsTaskOutput getAppDescriptionsTaskOutput = new GetAppDescriptionsTaskOutput();
            getAppDescriptionsTaskOutput.appDescriptionList = new ArrayList<AppDescription>();

            // Entries whose description is null are skipped, so a page can be shorter than limit.
            // For example, offset 20 and limit 10 returning ten entries, two of them without a
            // description, delivers eight. A null list from storage gives an empty page.
            List<AppDescriptionExtended> appDescriptionExtendedList = AppDescriptionExtendedStorage
                    .getAll(input.offset, input.limit);
            List<AppDescription> appDescriptionList = new ArrayList<AppDescription>();
            if (appDescriptionExtendedList != null) {
                for (AppDescriptionExtended appDescriptionExtended : appDescriptionExtendedList) {
                    if (appDescriptionExtended.getAppDescription() != null)
                        appDescriptionList.add(appDescriptionExtended
                                .getAppDescription());
                }
            }
            getAppDescriptionsTaskOutput.appDescriptionList = appDescriptionList;
            return getAppDescriptionsTaskOutput;
        }

        @Override
        protected void onError(int token, GetAppDescriptionsTaskInput input,
                Throwable e) {
            // Any Throwable from executeInBackground ends up here, and the listener receives only
            // the token, not the error.
            input.getAppDescriptionsListener.onGetAppDescriptionsError(token);
        }

        @Override
        protected void onOk(int token, GetAppDescriptionsTaskInput input,
                GetAppDescriptionsTaskOutput output) {
            input.getAppDescriptionsListener.onGetAppDescriptionsOk(token,
                    output.appDescriptionList);
        }
    }

    public static int asyncGetAppDescriptions(int offset, int limit,
            GetAppDescriptionsListener getAppDescriptionsListener) {
        // The listener is rejected up front so the task callbacks can call it without a null
        // check.
        if (getAppDescriptionsListener == null)
            throw new RuntimeException(
                    "getAppDescriptionsListener cannot be null");

        GetAppDescriptionsTaskInput getAppDescriptionsTaskInput = new GetAppDescriptionsTaskInput();
        getAppDescriptionsTaskInput.offset = offset;
        getAppDescriptionsTaskInput.limit = limit;
        getAppDescriptionsTaskInput.getAppDescriptionsListener = getAppDescriptionsListener;
        // Returns the int from executeAsync; onOk and onError also receive a token from the task.
        return (new GetAppDescriptionsTask()).executeAsync(getAppDescriptionsTaskInput);
    }

    public static interface GetAppDescriptionsListener {
        public void onGetAppDescriptionsError(int token);

        public void onGetAppDescriptionsOk(int token,
                List<AppDescription> appDescriptionList);

    }
    
    public static interface AppDescriptionStorageManagerListener{
        void onUpdateStarted(int appCode);
        void onUpdateFinished(int appCode);
        void onUpdateError(int appCode);
    }
}
