/*
 * Drives the images module through the app session: the grid and its paging, the full-screen pager
 * opened from it, zoom by double tap and by a built pinch, sharing, and stored data read with the
 * server off and after a new data version. pinch and touch build two-finger MotionEvents by hand
 * and send them to the pager's current image view. Each move is spaced in time by advancing the
 * main looper's clock.
 */
package com.dravodex.pelbenor.lib.images.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.dravodex.pelbenor.lib.R;
import com.dravodex.pelbenor.lib.images.storagemanager.storage.ImageListExtendedStorage;
import com.dravodex.pelbenor.lib.images.view.ImageViewPagerView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import standin.start.AppSession;
import standin.start.StartSession;

/** IMAGES (module 401, 60 images): the grid, the full-screen pager, zoom, share, stored data. */
public class ImagesActivityTest extends AppSession {

	/**
	 * Opens the app, taps the gallery entry and returns the screen of the images module.
	 */
	private String gallery() {
		open();
		run("tap Galería");
		return run("tap Fotos de la ciudad");
	}

	@Test
	public void gridLoadsMoreOnScrollAndTapOpensThePagerAtThatImage() {
		String out = gallery();
		// The first load puts 48 of the 60 images in the grid; one scroll loads the other 12.
		assertTrue(out, out.contains("of 48 shown)"));
		out = run("scroll");
		assertTrue(out, out.contains("of 60 shown)"));
		// Newest first: after the scroll the grid shows images 17-48, so #5 is the 20th image,
		// position 41, which the pager shows as its 20th page.
		out = run("tap #5");
		assertTrue(out, out.contains("== ImageFullScreenActivity") && out.contains("pager: page 20 of 60"));
		out = run("swipe left");
		// Swiping left moves one page forward, to the 21st image.
		assertTrue(out, out.contains("pager: page 21 of 60") && out.contains("Noche de jazz en 18th & Vine (2)"));
		out = run("tap share");
		// Sharing hands the image on as a content URI through a chooser.
		assertTrue(out, out.contains("handed to other app (chooser \"Share using\"): android.intent.action.SEND, null, image/*, "
				+ "{android.intent.extra.STREAM=content://media/external/images/media/"));
	}

	@Test
	public void zoomStopsPagingUntilBackToOne() {
		gallery();
		run("tap #2");
		// One double tap zooms in, and while the image is zoomed the swipe does not change the
		// page.
		assertTrue(run("double-tap #3", "swipe left").contains("(the pager did not move)"));
		String out = run("double-tap #3", "swipe left");
		// A second double tap zooms back out, so the same swipe pages again, from 1 to 2.
		assertTrue(out, out.contains("pager: page 2 of 60"));
		// Spreading the fingers from 200 to 400 dp doubles the span and zooms in.
		pinch(200, 400);
		assertTrue(run("swipe left").contains("(the pager did not move)"));
		// Closing from 700 to 180 dp scales by about 0.26, which after the earlier 2 gives about
		// 0.51; the next swipe relies on this bringing the zoom back to one.
		pinch(700, 180);
		out = run("swipe left");
		assertTrue(out, out.contains("pager: page 3 of 60") && !out.contains("did not move"));
	}

	@Test
	public void storedImagesShowWithoutTheServerAndADataVersionUpdatesThem() throws Exception {
		gallery();
		run("back");
		StartSession.server(false);
		String out = run("tap Fotos de la ciudad");
		// With the server off, the 48 stored images still show, with no toast.
		assertTrue(out, out.contains("of 48 shown)") && !out.contains("toast:"));
		StartSession.server(true);
		// Version 2 changes the title of img-59 and removes img-60, the newest.
		String items = read("modules/401.json").replace("\"data_version\": 1", "\"data_version\": 2")
				.replace("\"position\": 59, \"title\": \"Patinaje en Crown Center (3)\", \"version\": 1, \"incremental_type\": \"ADD\"",
						"\"position\": 59, \"title\": \"Globos de nuevo\", \"version\": 2, \"incremental_type\": \"MODIFY\"")
				.replace("\"position\": 60, \"version\": 1, \"incremental_type\": \"ADD\"",
						"\"position\": 60, \"version\": 2, \"incremental_type\": \"REMOVE\"");
		// The replaced texts must match the file exactly; a mismatch leaves it at version 1.
		write("modules/401.json", items);
		run("back");
		out = run("tap Fotos de la ciudad", "tap #2");
		// With newest first and img-60 removed, the pager's first page is now img-59 under its new
		// title, out of 59.
		assertTrue(out, out.contains("pager: page 1 of 59") && out.contains("Globos de nuevo"));
		// Image 58 of module 401, untouched by version 2, keeps its title.
		assertEquals("Museo Nelson-Atkins (3)", ImageListExtendedStorage.getImage(401, 58).getTitle());
	}

	/**
	 * Two fingers on the shown image, from one distance apart to another, in dp. Both stay above
	 * the platform's least scaling span (27 mm).
	 */
	private void pinch(float from, float to) {
		// Reads the pager from the current activity's private field, then the zoom view of the
		// page on screen.
		ImageViewPagerView pager = ReflectionHelpers.getField(session.current(), "imageViewPagerView");
		View image = pager.getCurrentView().findViewById(R.id.image_viewpager_item_imagezoomview);
		float density = image.getResources().getDisplayMetrics().density;
		// Converts dp to pixels: at a density of 2, 200 dp is 400 px.
		from *= density;
		to *= density;
		// The fingers are centred on the view, so both stay inside it while the span is smaller
		// than the view's width.
		float x = image.getWidth() / 2f;
		float y = image.getHeight() / 2f;
		long down = SystemClock.uptimeMillis();
		touch(image, down, MotionEvent.ACTION_DOWN, 1, x, y, from);
		// Pointer index 1 is shifted into the action, so the second finger goes down while the
		// first stays.
		touch(image, down, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, x, y, from);
		for (int i = 1; i <= 10; i++) {
			// Each step first advances the main looper's clock by 16 ms, so the moves carry rising
			// event times.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			// Ten equal steps: from 400 px to 800 px, step 5 is 600 px.
			touch(image, down, MotionEvent.ACTION_MOVE, 2, x, y, from + (to - from) * i / 10);
		}
		// The second finger lifts before the first, the reverse of the order they went down.
		touch(image, down, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, x, y, to);
		touch(image, down, MotionEvent.ACTION_UP, 1, x, y, to);
	}

	private static void touch(View v, long down, int action, int fingers, float x, float y, float gap) {
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[fingers];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[fingers];
		for (int i = 0; i < fingers; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			// Finger 0 sits gap/2 left of x and finger 1 gap/2 right of it, so their distance is
			// exactly gap.
			coords[i].x = x + (i == 0 ? -gap : gap) / 2;
			coords[i].y = y;
			coords[i].pressure = 1;
			coords[i].size = 1;
		}
		// All fingers share one down time; precision is 1, and meta state, buttons, device, edge
		// flags, source and flags are all zero.
		MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, fingers, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
		v.dispatchTouchEvent(e);
		// The event goes back to the pool after dispatch, so the view must not keep it.
		e.recycle();
	}
}
