/*
 * Supplies the app's launcher icon and name to the shared push-notification service for use in the
 * notifications it shows.
 */
package com.pelbenor.kansas_directorio;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.dravodex.pelbenor.lib.core.helper.Configuration;
import com.dravodex.pelbenor.lib.core.network.GcmIntentBaseService;

public class GcmIntentService extends GcmIntentBaseService {

	@Override
	public int getNotificationsSmallIconResource() {
		return R.drawable.ic_launcher;
	}

	@Override
	public Bitmap getNotificationsLargeIconBitmap() {
		// Decodes the launcher drawable anew on each call.
		return BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
	}

	@Override
	public String getNotificationsTitle() {
		return Configuration.getString(R.string.app_name);
	}

}
