/*
 * Turns an incoming push intent that carries a "message" extra into a system notification. The
 * notification uses a title and icons supplied by the subclass, and tapping it opens
 * ShowNotificationActivity with the same message. Intents without a message are ignored, errors
 * are swallowed, and the wakeful intent is released in every case.
 */
package com.dravodex.pelbenor.lib.core.network;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.dravodex.pelbenor.lib.R;
import com.dravodex.pelbenor.lib.core.activity.ShowNotificationActivity;
import com.dravodex.pelbenor.lib.core.helper.Configuration;

public abstract class GcmIntentBaseService extends IntentService {

	public GcmIntentBaseService() {
		super("GcmIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		try {
            Configuration.setContext(this.getApplicationContext());
	        if (intent != null && intent.getExtras() != null && intent.getExtras().getString("message") != null) {
	        	String message = intent.getExtras().getString("message");
	        	
	        	NotificationCompat.Builder mBuilder =
	        		    new NotificationCompat.Builder(this)
		                    .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
	        		    	.setAutoCancel(true)
		        		    .setLargeIcon(getNotificationsLargeIconBitmap())
	        		    	.setContentTitle(getNotificationsTitle())
	        		    	.setContentText(message)
	        		    	.setStyle(new NotificationCompat.BigTextStyle().bigText(message));

	        	// Before Lollipop the subclass icon is used; from Lollipop on, the library's own
	        	// status bar icon is used.
	        	if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
	        		mBuilder.setSmallIcon(getNotificationsSmallIconResource());
	        	} else {
	        		mBuilder.setSmallIcon(R.drawable.notification_icon_status_bar);
	        	}

	        	Intent responseIntent = new Intent(this, ShowNotificationActivity.class);
	        	responseIntent.putExtra("message", message);
	        	// PendingIntent matching ignores extras, so a unique action keeps each
	        	// notification's intent separate. Without it, FLAG_UPDATE_CURRENT would give
	        	// earlier notifications the newest message.
	        	responseIntent.setAction(Long.toString(System.currentTimeMillis()));
	        	PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, responseIntent, PendingIntent.FLAG_UPDATE_CURRENT);
	            mBuilder.setContentIntent(pendingIntent);	        	
	        	
	        	NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
	        	// The current time truncated to int serves as the ID, so a new notification does
	        	// not replace an earlier one.
	        	notificationManager.notify((int) System.currentTimeMillis(), mBuilder.build());
	        }
		} catch (Throwable t) {
			// errors are ignored
		} finally {
		    // Runs even on error or when there is no message, so the wake lock held for this
		    // intent is always released.
		    GcmBroadcastReceiver.completeWakefulIntent(intent);			
		}
	}
	
	public abstract String getNotificationsTitle();
	public abstract int getNotificationsSmallIconResource();
	public abstract Bitmap getNotificationsLargeIconBitmap();

}
