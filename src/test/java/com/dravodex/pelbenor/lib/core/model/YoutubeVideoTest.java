package com.dravodex.pelbenor.lib.core.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** The video id taken from the forms of a YouTube URL. */
public class YoutubeVideoTest {

	@Test
	public void videoIdFromUrl() {
		assertEquals("kDlive20261", YoutubeVideo.parseYoutubeIdFromUrl("https://www.youtube.com/watch?feature=share&v=kDlive20261#t=30"));
		assertEquals("abc_123", YoutubeVideo.parseYoutubeIdFromUrl("http://www.youtube.com/v/abc_123&hl=es"));
		assertEquals("abc-123", YoutubeVideo.parseYoutubeIdFromUrl("https://youtu.be/abc-123?t=5"));
		assertNull(YoutubeVideo.parseYoutubeIdFromUrl("https://www.youtube.com/user/kansasdirectorio"));
		// Only the "v" parameter counts as a video URL.
		assertFalse(YoutubeVideo.validateVideoUrl("https://youtu.be/abc-123"));
	}

	@Test(expected = RuntimeException.class)
	public void aMalformedUrlIsRefused() {
		YoutubeVideo.videoIdFromUrl("https://www.youtube.com/watch?v=a b");
	}
}
