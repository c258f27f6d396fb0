/*
 * Puts a process-wide, in-memory cache keyed by app code in front of
 * AppDescriptionExtendedDbHelper. get checks the cache first, falls back to the database, and
 * caches only non-null results. put picks insert or update according to whether get finds an
 * entry, deletes the JSON file the new entry replaces, and then caches the new object. getAll
 * skips the cache and reads the database directly.
 */
package com.dravodex.pelbenor.lib.core.storagemanager.storage;

import android.util.Log;
import android.util.SparseArray;

import com.dravodex.pelbenor.lib.core.helper.Configuration;
import com.dravodex.pelbenor.lib.core.model.AppDescriptionExtended;

import java.util.ArrayList;

public class AppDescriptionExtendedStorage {

	/**
	 * Created eagerly when the class loads, so Configuration.getContext() must already work; the
	 * RuntimeException thrown by the constructor then surfaces as ExceptionInInitializerError on
	 * first use.
	 */
	private static AppDescriptionExtendedStorage _instance = new AppDescriptionExtendedStorage();
	
	private AppDescriptionExtendedDbHelper appDescriptionExtendedDbHelper = null;
	private SparseArray<AppDescriptionExtended> appDescriptionExtendedCache = null;

	private AppDescriptionExtendedStorage() {
		try {
			this.appDescriptionExtendedDbHelper = new AppDescriptionExtendedDbHelper(Configuration.getContext());
			this.appDescriptionExtendedCache = new SparseArray<>();
				
		} catch (Throwable e) {
			Log.e("PelbeNor", "Error initializing AppDescriptionExtendedStorage", e);
			throw new RuntimeException(e);
		}
	}
	
	public static AppDescriptionExtended get(int appCode) {
		// The cache object is the lock, so a lookup and its database read happen as one step.
		// put's database writes happen outside this lock.
		synchronized (_instance.appDescriptionExtendedCache) {
			
			AppDescriptionExtended appDescriptionExtended = _instance.appDescriptionExtendedCache.get(appCode);
			
			if (appDescriptionExtended == null) {
				appDescriptionExtended = _instance.appDescriptionExtendedDbHelper.find(appCode);
				
				if (appDescriptionExtended != null) {
					_instance.appDescriptionExtendedCache.put(appCode, appDescriptionExtended);
				}
			}
			
			return appDescriptionExtended;
		}
	}
	
	public static void put(AppDescriptionExtended appDescriptionExtended) {
		// This get also loads the row into the cache. A row whose JSON file is missing comes back
		// null and counts as absent, so insert runs and its conflict-replace overwrites that row.
		AppDescriptionExtended existingAppDescriptionExtended = get(appDescriptionExtended.getAppCode());
		
		if (existingAppDescriptionExtended == null) {
			_instance.appDescriptionExtendedDbHelper.insert(appDescriptionExtended);
		} else {
			String oldJsonFileName = null;
			
			// The old file is marked for deletion only when its name differs from the new one,
			// because a file with the same name is still referenced by the updated row.
			if (existingAppDescriptionExtended.getAppDescription().getJsonFileName() != null && !existingAppDescriptionExtended.getAppDescription().getJsonFileName().equals(appDescriptionExtended.getAppDescription().getJsonFileName())) {
				oldJsonFileName = existingAppDescriptionExtended.getAppDescription().getJsonFileName();
			}

			_instance.appDescriptionExtendedDbHelper.update(appDescriptionExtended);

			// Deleting only after the row update means a failed delete leaves an orphan file, not
			// a row pointing at a deleted file.
			if (oldJsonFileName != null) {
				try {
					FileStorage.delete(oldJsonFileName);
				} catch (Throwable e) {
					Log.e("PelbeNor", "Error removing previous version of JSON AppDescription", e);
				}
			}
		}
		
		// The cache keeps the caller's own object, so later changes to it show up in what get
		// returns.
		synchronized (_instance.appDescriptionExtendedCache) {
			_instance.appDescriptionExtendedCache.put(appDescriptionExtended.getAppCode(), appDescriptionExtended);
		}
	}
	
	public static ArrayList<AppDescriptionExtended> getAll(int offset, int limit)
	{
		// Results are not cached and can contain null entries, as described in the helper's all
		// method.
		return _instance.appDescriptionExtendedDbHelper.all(offset, limit);
	}
}
