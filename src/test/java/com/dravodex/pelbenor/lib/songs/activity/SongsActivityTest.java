/*
 * Opens the local music list through the menu and checks the printed screen, together with the
 * activity's MediaPlayer read by reflection. It covers paged loading, play, pause and resume, a
 * song whose file fails, a song played to its end, and the list shown from storage while the
 * server is down. The last test rewrites the module's JSON to a higher data version and reopens
 * the list to see additions, renames and removals.
 */
package com.dravodex.pelbenor.lib.songs.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.media.MediaPlayer;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import standin.start.AppSession;
import standin.start.StartSession;

/** SONGS (module 403, 60 songs, one of them without its file): the list, the player, stored data. */
public class SongsActivityTest extends AppSession {

	/**
	 * Returns only what the last tap printed, since every run call clears the captured output.
	 */
	private String songs() {
		open();
		run("tap Galería");
		return run("tap Música local");
	}

	private MediaPlayer player() {
		// Reads the private field named mediaPlayer of the current activity, so renaming that
		// field breaks these tests.
		return ReflectionHelpers.getField(session.current(), "mediaPlayer");
	}

	@Test
	public void listLoadsMoreOnScrollAndATapPlaysTheSong() {
		String out = songs();
		// The first load shows 50 of the songs, with the toolbar showing its play button.
		assertTrue(out, out.contains("of 50 shown)") && out.contains("[play]"));
		out = run("tap Son de Kansas City");
		// Tapping a song switches the toolbar button to pause and shows the song's title under
		// "Now playing".
		assertTrue(out, out.contains("[pause]\n  Now playing\n  Son de Kansas City\n"));
		assertTrue(player().isPlaying());
		out = run("scroll");
		// A scroll loads the remaining songs, bringing the count up to 60.
		assertTrue(out, out.contains("of 60 shown)"));
		// A song played to its end leaves the toolbar ready to play it again.
		out = run("tap Huapango del Power & Light", "wait 3");
		// The song is expected to have finished within the three-second wait.
		assertTrue(out, out.contains("[play]\n  Now playing\n  Huapango del Power & Light\n") && !player().isPlaying());
	}

	@Test
	public void pauseKeepsThePlaceAndAnUnplayableSongLeavesNothingToResume() {
		songs();
		// The one-second wait lets playback advance, so the paused position can be checked against
		// 900 ms, leaving some margin for timing.
		run("tap Son de Kansas City", "wait 1");
		String out = run("tap [pause]", "wait 1");
		assertTrue(out, out.contains("[play]\n  Now playing\n  Son de Kansas City\n"));
		int at = player().getCurrentPosition();
		assertTrue(at + " ms", at >= 900 && !player().isPlaying());
		// Play, or a tap on the same song, resumes where it stopped instead of starting again.
		out = run("tap Son de Kansas City");
		assertTrue(out, out.contains("[pause]") && player().isPlaying());
		// The position did not go back to zero, so playback resumed from where it stopped.
		assertTrue(player().getCurrentPosition() >= at);
		run("tap [pause]");
		assertTrue(run("tap [play]").contains("[pause]") && player().isPlaying());

		// This is the song without a file. The toolbar falls back to play and shows a toast
		// instead of a title.
		out = run("tap Grabación perdida");
		assertTrue(out, out.contains("[play]\n  Now playing\n  toast: This song could not be played.\n"));
		out = run("tap [play]");
		// After the failure, play starts nothing.
		assertTrue(out, out.contains("[play]") && !player().isPlaying());
	}

	@Test
	public void storedSongsShowWithoutTheServerAndADataVersionUpdatesThem() throws Exception {
		songs();
		run("back");
		// The server is turned off, and the list then reopens from stored data without any toast.
		StartSession.server(false);
		String out = run("tap Música local");
		assertTrue(out, out.contains("#2 Cumbia del Westside") && out.contains("of 50 shown)") && !out.contains("toast:"));
		// The server is back on before the JSON changes, so the next open can fetch version 2.
		StartSession.server(true);
		// Version 2 renames song-01, removes song-02 and adds a first song.
		String items = read("modules/403.json").replace("\"data_version\": 1", "\"data_version\": 2")
				.replace("\"Cumbia del Westside\", \"url\": \"http://localhost:18765/files/tone-a.wav\", \"position\": 1, \"duration_seconds\": 2, \"version\": 1, \"incremental_type\": \"ADD\"",
						"\"Cumbia del Eastside\", \"url\": \"http://localhost:18765/files/tone-a.wav\", \"position\": 1, \"duration_seconds\": 2, \"version\": 2, \"incremental_type\": \"MODIFY\"")
				.replace("\"position\": 2, \"duration_seconds\": 3, \"version\": 1, \"incremental_type\": \"ADD\"",
						"\"position\": 2, \"duration_seconds\": 3, \"version\": 2, \"incremental_type\": \"REMOVE\"")
				.replace("\"items\": [", "\"items\": [\n{\"id\": \"song-61\", \"title\": \"Estreno\", \"url\": \"http://localhost:18765/files/tone-c.wav\", "
						+ "\"position\": 0, \"duration_seconds\": 3, \"version\": 2, \"incremental_type\": \"ADD\"},");
		// The module file on the server copy now carries version 2 with these item changes.
		write("modules/403.json", items);
		run("back");
		out = run("tap Música local");
		// The new song at position 0 comes first, and the renamed song moves to #3. The removed
		// song does not appear anywhere.
		assertTrue(out, out.contains("#2 Estreno\n  #3 Cumbia del Eastside\n  #4 Corrido del Río Missouri\n"));
		assertFalse(out.contains("Bolero de la Plaza"));
		// 60 songs, minus one removed and plus one added, leaves the full count at 60.
		assertTrue(run("scroll").contains("of 60 shown)"));
	}
}
