/*
 * Drives the app through AppSession's text commands and checks the screen text that run returns
 * for push messages. The first test leaves the app, posts a push, opens its notification, sees the
 * popup with the message and OK, and opens the app from it. The second posts two pushes and one
 * broadcast with no message, then reads the notification shade directly, checking that there is
 * one notification per message and that the older one still opens its own text.
 */
package com.dravodex.pelbenor.lib.core.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.service.notification.StatusBarNotification;

import java.util.Arrays;
import java.util.Comparator;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import standin.start.AppSession;

/** A push message: its notification, the popup it opens, and the app the popup's OK opens. */
public class ShowNotificationActivityTest extends AppSession {

	@Test
	public void aPushOpensItsMessageAndThenTheApp() {
		open();
		// back leaves the app first, so the push arrives while the home screen is showing.
		String out = run("back", "push Hola desde KC", "notification");
		assertTrue(out, out.contains("== (home screen"));
		assertTrue(out, out.contains("notification: Kansas Directorio: Hola desde KC"));
		assertTrue(out, out.contains("== ShowNotificationActivity\n  Kansas Directorio\n  Hola desde KC\n  #1 OK\n"));
		out = run("tap OK");
		assertTrue(out, out.contains("== MenuActivity\n  Kansas Directorio\n"));
	}

	@Test
	public void eachMessageGetsItsOwnNotificationAndAPushWithoutOneNone() throws Exception {
		open();
		run("push uno", "push dos");
		Context app = RuntimeEnvironment.getApplication();
		String pkg = app.getPackageName();
		// A receive broadcast with no extras, limited to receivers holding the package's message
		// permission: a push with no message, which must add no notification.
		app.sendOrderedBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(pkg).addCategory(pkg), pkg + ".permission.C2D_MESSAGE");
		run("wait 0");
		StatusBarNotification[] shade = app.getSystemService(NotificationManager.class).getActiveNotifications();
		// Two notifications, one for each message and none for the empty broadcast.
		assertEquals(2, shade.length);
		// Sorted by posting time so shade[0] is the one for "uno".
		Arrays.sort(shade, Comparator.comparingLong(n -> n.getNotification().when));
		Notification first = shade[0].getNotification();
		// Title is the app's name; both the short and the expanded text carry the message.
		assertEquals("Kansas Directorio uno uno", first.extras.getString(Notification.EXTRA_TITLE) + " "
				+ first.extras.getCharSequence(Notification.EXTRA_TEXT) + " " + first.extras.getCharSequence(Notification.EXTRA_BIG_TEXT));
		assertTrue((first.flags & Notification.FLAG_AUTO_CANCEL) != 0);
		// The older notification still opens its own message, not the newer one's.
		first.contentIntent.send();
		String out = run("wait 0");
		assertTrue(out, out.contains("== ShowNotificationActivity\n  Kansas Directorio\n  uno\n"));
	}
}
