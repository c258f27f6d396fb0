/*
 * Opens the Videos module and checks the printed list rows, the thumbnail bitmap, paging on
 * scroll, the network error toast, and the intent sent when a video is tapped.
 */
package com.dravodex.pelbenor.lib.youtube.activity;

import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.dravodex.pelbenor.lib.R;
import com.dravodex.pelbenor.lib.core.helper.DateUtil;

import java.text.SimpleDateFormat;
import java.util.Locale;

import org.junit.Test;

import standin.start.AppSession;
import standin.start.StartSession;

/** The YOUTUBE module: the channel's uploads from the stand-in API, page by page. */
public class YoutubeActivityTest extends AppSession {

	private static String shown(String publishedAt) throws Exception {
		// The published time is parsed as UTC ISO text and formatted relative to now, so the
		// expectation follows the current time.
		return DateUtil.stringRelativeToNow(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US).parse(publishedAt));
	}

	private String videos() {
		open();
		return run("tap Noticias y medios", "tap Videos");
	}

	@Test
	public void listShowsTitleDateAndThumbnailAndScrollLoadsTheNextPage() throws Exception {
		String out = videos();
		assertTrue(out, out.contains("#2 Recorrido por el Westside / Kansas Directorio / " + shown("2026-12-12T16:30:00Z") + "\n"));
		// 8 rows are on screen out of the 50 from the first page.
		assertTrue(out, out.contains("(list: items 1-8 of 50 shown)"));
		ImageView thumbnail = session.current().findViewById(R.id.youtube_video_list_item_image);
		assertTrue(thumbnail.getDrawable() instanceof BitmapDrawable);
		// After two scrolls the count reaches 60, which is the first page of 50 plus the last page
		// of 10.
		out = run("scroll", "scroll");
		assertTrue(out, out.contains("of 60 shown)\n  png"));
		// The oldest video's row appears once the last page has loaded.
		assertTrue(out, out.contains("Fútbol juvenil: la final (parte 5) / Kansas Directorio / " + shown("2025-12-11T10:30:00Z") + "\n"));
	}

	@Test
	public void serverDownShowsTheNetworkError() throws Exception {
		open();
		run("tap Noticias y medios");
		StartSession.server(false);
		String out = run("tap Videos");
		// With the server down, the toast shows right under the back button, with no rows listed.
		assertTrue(out, out.contains("== YoutubeActivity\n  Videos\n  #1 [navbar_back]\n  toast: Could not connect. Check your connection and try again.\n"));
	}

	@Test
	public void tapHandsTheVideoUrlOn() {
		videos();
		String out = run("tap Receta: tamales de la abuela");
		// Tapping a video sends ACTION_VIEW with its watch URL and no type.
		assertTrue(out, out.contains("handed to other app: android.intent.action.VIEW, https://www.youtube.com/watch?v=B2xhRwzZFXo, null, {}"));
	}
}
