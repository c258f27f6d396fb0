/*
 * Coordinates event data for app modules: it decides between a version check and a download,
 * starts the services, and reads stored future events off the calling thread. Callers register
 * listeners and receive every result through them. startDownloadData leads to update started,
 * finished or error calls. asyncGetFutureEvents returns a token that comes back with the events or
 * the error. Module state lives in EventListExtendedStorage and is read fresh on each call, not
 * cached here.
 */
package com.dravodex.pelbenor.lib.events.storagemanager;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import com.dravodex.pelbenor.lib.core.helper.CustomAsyncTask;
import com.dravodex.pelbenor.lib.core.network.BaseService;
import com.dravodex.pelbenor.lib.events.model.Event;
import com.dravodex.pelbenor.lib.events.model.EventListExtended;
import com.dravodex.pelbenor.lib.events.network.EventsDataVersionService;
import com.dravodex.pelbenor.lib.events.network.EventsDownloadService;
import com.dravodex.pelbenor.lib.events.storagemanager.storage.EventListExtendedStorage;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class EventsStorageManager {
  // Constants
  public static final int GET_EVENTS_MODE_FUTURE = 1;
  /**
   * No method of this class passes PAST; asyncGetFutureEvents always sets FUTURE.
   */
  public static final int GET_EVENTS_MODE_PAST = 2;
  // Singleton
  private static EventsStorageManager _instance = new EventsStorageManager();

  /**
   * Returns the one shared instance, so listeners registered on it hear about every module.
   */
  public static EventsStorageManager getInstance() {
    if (_instance == null) {
      _instance = new EventsStorageManager();
    }
    return _instance;
  }

  // Constructor
  private EventsStorageManager() {
  }

  // Listener
  public interface EventsStorageManagerListener {

    /**
     * Called just before a download service starts; a version check on its own never triggers it.
     */
    public void onUpdateDataStarted(int appModuleId);

    public void onUpdateDataFinished(int appModuleId);

    /**
     * Called when the download service returns any code other than STATUS_OK; a failed version
     * check is not reported.
     */
    public void onUpdateDataError(int appModuleId);

    /**
     * token is the value asyncGetFutureEvents returned, so a listener can match results to its
     * request; every listener receives every result.
     */
    public void onGetFutureEventsOk(int token, int appModuleId, List<Event> eventList,
        boolean thereAreMore);

    public void onGetFutureEventsError(int token, int appModuleId);
  }

  // Inner classes
  private class GetEventsTaskInput {
    int appModuleId;
    Date referenceDate;
    int getEventsMode;
    /**
     * offset and limit go to the storage query unchanged, for paging.
     */
    int offset;
    int limit;
  }

  private class GetEventsTaskOutput {
    public List<Event> eventList;
    public boolean thereAreMore;
  }

  /**
   * Both outcomes are reported as future-event callbacks, whatever getEventsMode holds.
   */
  private class GetEventsTask extends CustomAsyncTask<GetEventsTaskInput, GetEventsTaskOutput> {

    @Override protected void onOk(int token, GetEventsTaskInput input, GetEventsTaskOutput result) {
      reportListenersGetFutureEventsOk(token, input.appModuleId, result.eventList,
          result.thereAreMore);
    }

    @Override protected void onError(int token, GetEventsTaskInput input, Throwable e) {
      reportListenersGetFutureEventsError(token, input.appModuleId);
    }

    @Override protected GetEventsTaskOutput executeInBackground(GetEventsTaskInput input)
        throws Throwable {
      GetEventsTaskOutput output = new GetEventsTaskOutput();
      output.eventList = new ArrayList<>();
      output.thereAreMore = false;

      // Getting extended list
      EventListExtended eventListExtended =
          EventListExtendedStorage.getListExtended(input.appModuleId);
      // With no record for the module, the task returns an empty list and thereAreMore false
      // instead of failing.
      if (eventListExtended != null) {
        // The storage query gets a date 86400000 ms (24 hours) before the reference, so a
        // reference at noon becomes noon of the previous day.
        long HOURS_24_IN_MILLISECONDS = 86400000;
        Date referenceDate = new Date(input.referenceDate.getTime()-HOURS_24_IN_MILLISECONDS);

        // Get events for the requested mode
        EventListExtendedStorage.GetEventsResult getEventsResult =
            EventListExtendedStorage.getEvents(input.appModuleId, referenceDate, input.getEventsMode,
                input.offset, input.limit);
        // A null result from storage leaves the empty defaults in place.
        if (getEventsResult != null) {
          output.eventList = getEventsResult.eventList;
          output.thereAreMore = getEventsResult.thereAreMore;
        }
      }

      return output;
    }
  }

  // Vars
  private ArrayList<EventsStorageManagerListener> listeners =
      new ArrayList<EventsStorageManagerListener>();

  // Public methods
  public boolean hasDataDownloaded(int appModuleId) {
    EventListExtended eventListExtended = EventListExtendedStorage.getListExtended(appModuleId);
    // A record created before any download finished has version 0, so that module counts as having
    // no data.
    return (eventListExtended != null && eventListExtended.getCurrentDataVersion() != 0);
  }

  /**
   * Returns at once with the task's token; the events arrive later through onGetFutureEventsOk or
   * onGetFutureEventsError on registered listeners.
   */
  public int asyncGetFutureEvents(int appModuleId, Date referenceDate, int offset, int limit) {
    GetEventsTask task = new GetEventsTask();
    GetEventsTaskInput taskInput = new GetEventsTaskInput();
    taskInput.appModuleId = appModuleId;
    taskInput.referenceDate = referenceDate;
    taskInput.getEventsMode = GET_EVENTS_MODE_FUTURE;
    taskInput.offset = offset;
    taskInput.limit = limit;
    return task.executeAsync(taskInput);
  }

  /**
   * A module with no record counts as not downloading.
   */
  public boolean isDataDownloading(int appModuleId) {
    boolean result = false;
    EventListExtended eventListExtended = EventListExtendedStorage.getListExtended(appModuleId);
    if (eventListExtended != null) {
      result = eventListExtended.isDataDownloading();
    }
    return result;
  }

  /**
   * A record that exists but is not idle gets nothing, with no listener call, so a repeat call
   * while a service runs is ignored; the null branch skips that idle check.
   */
  public void startDownloadData(int appModuleId, String versionServiceUrl, String dataServiceUrl) {
    EventListExtended eventListExtended = EventListExtendedStorage.getListExtended(appModuleId);
    // If no info about the module exists, download the data without asking version
    if (eventListExtended == null) {
      startDownloadDataService(appModuleId, dataServiceUrl);
      // If there is info about the module and download is possible
    } else if (eventListExtended.isIdle()) {
      // If no data has ever downloaded, download it without asking version
      if (eventListExtended.getCurrentDataVersion() == 0) {
        startDownloadDataService(appModuleId, dataServiceUrl);
        // If there is data already downloaded, ask for new version and download it if necessary
      } else {
        startModuleDataVersionService(appModuleId, versionServiceUrl, dataServiceUrl);
      }
    }
  }

  private void startModuleDataVersionService(final int appModuleId, String versionServiceUrl,
      final String dataServiceUrl) {
    // new Handler() binds to the calling thread's looper, so the result callback runs on the
    // thread that called startDownloadData, and that thread must have a looper.
    EventsDataVersionService.start(appModuleId, versionServiceUrl, new ResultReceiver(new Handler()) {
      @Override protected void onReceiveResult(int pResultCode, Bundle pResultData) {
        // STATUS_OK is taken as success. The record is re-read, and a download starts only if
        // it must update and is idle; otherwise the check ends with no listener call.
        if (pResultCode == BaseService.STATUS_OK) {
          EventListExtended eventListExtended =
              EventListExtendedStorage.getListExtended(appModuleId);
          if (eventListExtended != null) {
            if (eventListExtended.mustUpdate() && eventListExtended.isIdle()) {
              startDownloadDataService(appModuleId, dataServiceUrl);
            }
          }
        }
      }
    });
  }

  private void startDownloadDataService(final int appModuleId, String dataServiceUrl) {
    // Listeners hear started before the service runs. The callback then reports finished for
    // STATUS_OK and error for any other code.
    reportListenersUpdateDataStarted(appModuleId);
    EventsDownloadService.start(appModuleId, dataServiceUrl, new ResultReceiver(new Handler()) {
      @Override protected void onReceiveResult(int pResultCode, Bundle pResultData) {
        if (pResultCode != BaseService.STATUS_OK) {
          reportListenersUpdateDataError(appModuleId);
        } else {
          reportListenersUpdateDataFinished(appModuleId);
        }
      }
    });
  }

  /**
   * Adding the same listener twice makes it get each call twice, and unregisterListener removes
   * only one of those entries.
   */
  public void registerListener(EventsStorageManagerListener listener) {
    listeners.add(listener);
  }

  public void unregisterListener(EventsStorageManagerListener listener) {
    listeners.remove(listener);
  }

  // Private methods
  private void reportListenersUpdateDataStarted(int appModuleId) {
    // Listeners are called from a copy of the list, so one may register or unregister inside a
    // callback.
    Iterator<EventsStorageManagerListener> i = new ArrayList<EventsStorageManagerListener>(listeners).iterator();
    while (i.hasNext()) {
      EventsStorageManagerListener listener = i.next();
      listener.onUpdateDataStarted(appModuleId);
    }
  }

  private void reportListenersUpdateDataFinished(int appModuleId) {
    Iterator<EventsStorageManagerListener> i = new ArrayList<EventsStorageManagerListener>(listeners).iterator();
    while (i.hasNext()) {
      EventsStorageManagerListener listener = i.next();
      listener.onUpdateDataFinished(appModuleId);
    }
  }

  private void reportListenersUpdateDataError(int appModuleId) {
    Iterator<EventsStorageManagerListener> i = new ArrayList<EventsStorageManagerListener>(listeners).iterator();
    while (i.hasNext()) {
      EventsStorageManagerListener listener = i.next();
      listener.onUpdateDataError(appModuleId);
    }
  }

  private void reportListenersGetFutureEventsOk(int token, int appModuleId, List<Event> eventList,
      boolean thereAreMore) {
    Iterator<EventsStorageManagerListener> i = new ArrayList<EventsStorageManagerListener>(listeners).iterator();
    while (i.hasNext()) {
      EventsStorageManagerListener listener = i.next();
      listener.onGetFutureEventsOk(token, appModuleId, eventList, thereAreMore);
    }
  }

  private void reportListenersGetFutureEventsError(int token, int appModuleId) {
    Iterator<EventsStorageManagerListener> i = new ArrayList<EventsStorageManagerListener>(listeners).iterator();
    while (i.hasNext()) {
      EventsStorageManagerListener listener = i.next();
      listener.onGetFutureEventsError(token, appModuleId);
    }
  }
}
