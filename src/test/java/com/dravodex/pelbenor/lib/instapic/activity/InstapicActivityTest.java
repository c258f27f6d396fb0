/*
 * Drives the INSTAPIC module through the AppSession text commands, reading the screen dump that
 * each run call returns. instapic() walks the menus to the skin pager. The first test checks that
 * skins stay stored while the server is off, and that a higher data_version in the served module
 * JSON adds a page. The second takes a picture and follows the share intent to the stored JPEG,
 * then compares its pixels with the skin. The third turns the camera off before opening the
 * module. assertNear allows a small colour difference, since the stored picture is a JPEG.
 */
package com.dravodex.pelbenor.lib.instapic.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

import standin.start.AppSession;
import standin.start.StartSession;

/** INSTAPIC (module 402, 4 skins): the skin pager over the camera, pictures, the camera's error. */
public class InstapicActivityTest extends AppSession {

	/**
	 * Opens the app, then Galería, then the module, and returns only the last screen's output,
	 * which holds the pager.
	 */
	private String instapic() {
		open();
		run("tap Galería");
		return run("tap Fotomarcos");
	}

	@Test
	public void skinsPageOverTheCameraAreStoredAndUpdatedByDataVersion() throws Exception {
		String out = instapic();
		assertTrue(out, out.contains("pager: page 1 of 4") && out.contains("1 / 4") && out.contains("[take_picture]"));
		out = run("swipe left");
		assertTrue(out, out.contains("pager: page 2 of 4") && out.contains("2 / 4"));
		run("back");
		// With the server down, reopening must still show the four stored skins, and the missing
		// toast shows that the failed fetch stays silent.
		StartSession.server(false);
		out = run("tap Fotomarcos");
		assertTrue(out, out.contains("1 / 4") && !out.contains("toast:"));
		StartSession.server(true);
		run("back");
		// The server is already back, so the next open fetches version 2. The new item goes at the
		// head of the items array as a version-2 ADD, reusing skin-1's files.
		write("modules/402.json", read("modules/402.json").replace("\"data_version\": 1", "\"data_version\": 2")
				.replace("\"items\": [", "\"items\": [\n{\"id\": \"skin-5\", \"thumb_url\": \"http://localhost:18765/files/skin-1-thumb.png\", "
						+ "\"url\": \"http://localhost:18765/files/skin-1.png\", \"position\": 5, \"version\": 2, \"incremental_type\": \"ADD\"},"));
		out = run("tap Fotomarcos");
		// One added skin turns four pages into five.
		assertTrue(out, out.contains("pager: page 1 of 5") && out.contains("1 / 5"));
	}

	@Test
	public void aPictureGetsTheCurrentSkinIsStoredShownAndShared() {
		instapic();
		// Newest first: the second page is skin-3.
		run("swipe left");
		String out = run("tap [take_picture]");
		assertTrue(out, out.contains("#2 [new_picture]") && out.contains("#3 [share_big]"));
		out = run("tap [share_big]");
		// The stored picture's path is read from the STREAM extra in the printed share intent.
		Matcher shared = Pattern.compile("\\{android.intent.extra.STREAM=file://(.*\\.jpg)\\}").matcher(out);
		assertTrue(out, out.contains("handed to other app (chooser \"Share using\"): android.intent.action.SEND, null, image/*,") && shared.find());
		File stored = new File(shared.group(1));
		// Pictures are saved in the kansas_directorio folder of external storage.
		assertEquals(new File(Environment.getExternalStorageDirectory(), "kansas_directorio"), stored.getParentFile());

		Bitmap picture = BitmapFactory.decodeFile(stored.getPath());
		Bitmap skin = BitmapFactory.decodeFile(data.resolve("files/skin-3.png").toString());
		// The skin's frame covers the picture's edge; its transparent centre shows the camera's
		// view (a green to light blue gradient, so about their mean in the middle).
		assertEquals(255, Color.alpha(skin.getPixel(8, 8)));
		// The skin is checked first, opaque at the corner and transparent in the centre, so a
		// failure below points at the composed picture and not at the test file.
		assertEquals(0, Color.alpha(skin.getPixel(320, 320)));
		// A point near the picture's corner, at one eightieth of its size, must carry the colour
		// of the skin's opaque frame.
		assertNear(skin.getPixel(8, 8), picture.getPixel(picture.getWidth() / 80, picture.getHeight() / 80));
		assertNear(Color.rgb(0x5F, 0xA3, 0x95), picture.getPixel(picture.getWidth() / 2, picture.getHeight() / 2));
	}

	@Test
	public void aCameraThatCannotBeOpenedShowsTheError() {
		open();
		run("tap Galería", "camera off");
		String out = run("tap Fotomarcos");
		assertTrue(out, out.contains("toast: Could not connect to the camera.") && out.startsWith("> tap Fotomarcos\n== MenuActivity"));
	}

	/**
	 * Sums the absolute red, green and blue differences and ignores alpha. For example, 10 off in
	 * each channel gives 30 and passes, while 14 in each gives 42 and fails.
	 */
	private static void assertNear(int expected, int actual) {
		int off = Math.abs(Color.red(expected) - Color.red(actual)) + Math.abs(Color.green(expected) - Color.green(actual))
				+ Math.abs(Color.blue(expected) - Color.blue(actual));
		assertTrue(Integer.toHexString(expected) + " ~ " + Integer.toHexString(actual), off < 40);
	}
}
