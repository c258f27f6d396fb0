package com.dravodex.pelbenor.lib.html.storagemanager.storage;

import android.util.Log;

import com.dravodex.pelbenor.lib.core.helper.Configuration;
import com.dravodex.pelbenor.lib.html.model.HtmlContentsExtended;

public class HtmlContentsExtendedStorage {

	private static HtmlContentsExtendedStorage _instance = new HtmlContentsExtendedStorage();
	
	private HtmlContentsExtendedDbHelper htmlDbHelper;

	/**
	 * Runs during static initialization, so Configuration.getContext() must already be set. A
	 * failure here is logged and rethrown, and the class then cannot be used.
	 */
	private HtmlContentsExtendedStorage() {
		htmlDbHelper = null;
		try {
			htmlDbHelper = new HtmlContentsExtendedDbHelper(Configuration.getContext());
		} catch (Throwable e) {
			Log.e("PelbeNor", "Error initializing HtmlDbHelper", e);
			throw new RuntimeException(e);
		}
	}

	/**
	 * Get stored HTML contents, if available.
	 * 
	 * @param appModuleId
	 * @return the stored contents, or null if there are none
	 */
	public static HtmlContentsExtended getContents(int appModuleId) { 
		return _instance.htmlDbHelper.find(appModuleId);
	}

	/**
	 * Save HTML contents, inserting or updating the stored row.
	 * @param htmlContentsExtended
	 */
	public static void putContents(HtmlContentsExtended htmlContentsExtended) {
		// Looks the id up first because insertContents does not replace an existing row.
		HtmlContentsExtended existingContents = getContents(htmlContentsExtended.getAppModuleId());

		if (existingContents == null) {
			_instance.htmlDbHelper.insertContents(htmlContentsExtended);
		} else {
			_instance.htmlDbHelper.updateContents(htmlContentsExtended);
		}

	}



}
