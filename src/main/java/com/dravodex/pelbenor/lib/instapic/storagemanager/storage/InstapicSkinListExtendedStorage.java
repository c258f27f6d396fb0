/*
 * Provides static, insert-or-update style access to the cached skin lists, delegating every call
 * to one database helper held by a singleton built when the class loads. Saves check for an
 * existing row first and then insert or update. Batch saves apply delete entries by removing the
 * skin. Paged reads over-fetch by one row to report whether more pages exist.
 */
package com.dravodex.pelbenor.lib.instapic.storagemanager.storage;

import android.util.Log;

import com.dravodex.pelbenor.lib.core.helper.Configuration;
import com.dravodex.pelbenor.lib.instapic.model.InstapicSkin;
import com.dravodex.pelbenor.lib.instapic.model.InstapicSkinListExtended;

import java.util.ArrayList;
import java.util.List;

public class InstapicSkinListExtendedStorage {

	/**
	 * Built eagerly during class loading, so the configured context must be available before any
	 * static method here is first called.
	 */
	private static InstapicSkinListExtendedStorage _instance = new InstapicSkinListExtendedStorage();
	
	private InstapicSkinListExtendedDbHelper instapicSkinListExtendedDbHelper = null;
	
	private InstapicSkinListExtendedStorage() {
		try {
			// The exception is rethrown as a RuntimeException; thrown during static
			// initialization, it reaches the caller as an ExceptionInInitializerError, and the
			// class cannot be used afterwards.
			this.instapicSkinListExtendedDbHelper = new InstapicSkinListExtendedDbHelper(Configuration.getContext());
		} catch (Throwable t) {
			Log.e("PelbeNor", "Error initializing InstapicSkinListExtendedDbHelper", t);
			throw new RuntimeException(t);
		}
	}
	
	public static InstapicSkinListExtended getListExtended(int appModuleId) {
		return _instance.instapicSkinListExtendedDbHelper.findList(appModuleId);
	}
	
	/**
	 * Chooses insert or update by looking up the module id first, since insertList fails on an
	 * existing key and updateList does nothing on a missing one.
	 */
	public static void putListExtended(InstapicSkinListExtended instapicSkinListExtended) {
		InstapicSkinListExtended existingListExtended = InstapicSkinListExtendedStorage.getListExtended(instapicSkinListExtended.getAppModuleId());
		if(existingListExtended == null) {
			_instance.instapicSkinListExtendedDbHelper.insertList(instapicSkinListExtended);
		} else {
			_instance.instapicSkinListExtendedDbHelper.updateList(instapicSkinListExtended);
		}
	}
	
	public static GetInstapicSkinsResult getInstapicSkins(int appModuleId, int offset, int limit) {
		// Asks for one row beyond the page to detect a next page; for limit 10 it requests 11, and
		// getting 11 back means more exist.
		List<InstapicSkin> resultInstapicSkinList = _instance.instapicSkinListExtendedDbHelper.getInstapicSkins(appModuleId, offset, limit + 1);
		if(resultInstapicSkinList == null) {
			resultInstapicSkinList = new ArrayList<InstapicSkin>();
		}
		boolean resultThereAreMore;
		if(resultInstapicSkinList.size() > limit) {
			resultThereAreMore = true;
			// Trims the extra row, for example 11 rows down to the first 10; the result is a view
			// backed by the fetched list.
			resultInstapicSkinList = resultInstapicSkinList.subList(0, limit);
		} else {
			resultThereAreMore = false;
		}
		GetInstapicSkinsResult result = new GetInstapicSkinsResult();
		result.instapicSkinList = resultInstapicSkinList;
		result.thereAreMore = resultThereAreMore;
		return result;
	}
	
	public static void removeAllInstapicSkins(int appModuleId) {
		_instance.instapicSkinListExtendedDbHelper.removeAllInstapicSkinsFromList(appModuleId);
	}
	
	/**
	 * Upserts by skin id alone, so a skin already stored under another module id is moved to this
	 * one by the update.
	 */
	public static void putInstapicSkin(int appModuleId, InstapicSkin instapicSkin) {
		InstapicSkin existingInstapicSkin = _instance.instapicSkinListExtendedDbHelper.findInstapicSkin(instapicSkin.getId());
    	if(existingInstapicSkin == null) {
    		_instance.instapicSkinListExtendedDbHelper.insertInstapicSkin(appModuleId, instapicSkin);
    	} else {
    		_instance.instapicSkinListExtendedDbHelper.updateInstapicSkin(appModuleId, instapicSkin);
    	}
	}

	/**
	 * A null list does nothing; entries flagged as incremental removes are deleted by id, whatever
	 * list they are in, and every other entry is upserted in list order.
	 */
	public static void putInstapicSkins(int appModuleId, List<InstapicSkin> instapicSkinList) {
		if(instapicSkinList != null) {
			for(int i = 0; i < instapicSkinList.size(); i++) {
				InstapicSkin instapicSkin = instapicSkinList.get(i);
				if(instapicSkin.isIncrementalTypeRemove()) {
					_instance.instapicSkinListExtendedDbHelper.removeInstapicSkin(instapicSkin.getId());
				} else {
					putInstapicSkin(appModuleId, instapicSkin);
				}
			}
		}
	}
	
	public static int getInstapicSkinsCount(int appModuleId) {
		return _instance.instapicSkinListExtendedDbHelper.getInstapicSkinsCount(appModuleId);
	}
	
	public static InstapicSkin getInstapicSkin(int appModuleId, int position) {
		return _instance.instapicSkinListExtendedDbHelper.findInstapicSkinByPosition(appModuleId, position);
	}
	
	/**
	 * Holds one page of skins plus whether at least one further skin lies beyond it.
	 */
	public static class GetInstapicSkinsResult {
		public List<InstapicSkin> instapicSkinList;
		public boolean thereAreMore;
	}
}
