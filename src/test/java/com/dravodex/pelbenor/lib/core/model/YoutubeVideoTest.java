/*
 * Checks how YoutubeVideo finds a video id in a URL and how it reads a publishing date.
 * parseYoutubeIdFromUrl gives an id for the watch, /v/ and short-link forms and null for a channel
 * page, while validateVideoUrl and videoIdFromUrl are stricter about what counts as a video URL.
 */
package com.dravodex.pelbenor.lib.core.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.dravodex.pelbenor.lib.core.helper.Configuration;

/** The video id taken from the forms of a YouTube URL, and a video's publishing time. */
@RunWith(RobolectricTestRunner.class)
public class YoutubeVideoTest {

	@Test
	public void videoIdFromUrl() {
		// The id comes from the v parameter even when another parameter comes before it and a #t
		// fragment follows it.
		assertEquals("kDlive20261", YoutubeVideo.parseYoutubeIdFromUrl("https://www.youtube.com/watch?feature=share&v=kDlive20261#t=30"));
		assertEquals("abc_123", YoutubeVideo.parseYoutubeIdFromUrl("http://www.youtube.com/v/abc_123&hl=es"));
		assertEquals("abc-123", YoutubeVideo.parseYoutubeIdFromUrl("https://youtu.be/abc-123?t=5"));
		// A URL with no video id gives null, not an exception.
		assertNull(YoutubeVideo.parseYoutubeIdFromUrl("https://www.youtube.com/user/kansasdirectorio"));
		// Only the "v" parameter counts as a video URL.
		assertFalse(YoutubeVideo.validateVideoUrl("https://youtu.be/abc-123"));
		assertFalse(YoutubeVideo.validateVideoUrl("https://www.youtube.com/watch?v=a b"));
	}

	@Test(expected = RuntimeException.class)
	public void aMalformedUrlIsRefused() {
		// A space inside the id makes this throw, where validateVideoUrl only answers false.
		YoutubeVideo.videoIdFromUrl("https://www.youtube.com/watch?v=a b");
	}

	@Test
	public void theUtcPublishingTimeKeepsItsInstantInAnyTimeZone() {
		Configuration.setContext(RuntimeEnvironment.getApplication());
		TimeZone zone = TimeZone.getDefault();
		// A zone west of UTC shows whether the trailing Z is honoured: if the text were read as
		// Chicago local time (UTC-6), the value would be 21600000 ms larger, 1385705833000.
		TimeZone.setDefault(TimeZone.getTimeZone("America/Chicago"));
		try {
			YoutubeVideo video = new YoutubeVideo();
			video.setPublishingDate("2013-11-29T00:17:13.000Z");
			// 2013-11-29 is day 16038 after the epoch, and 16038 × 86400 + 17 × 60 + 13 =
			// 1385684233 seconds.
			assertEquals(1385684233000L, video.getPublishingDate().getTime());
		} finally {
			// The default zone is global to the JVM, so it is put back even when the assertion
			// fails.
			TimeZone.setDefault(zone);
		}
	}
}
