/*
 * Calls YoutubeApiProxy directly against the running server. It covers finding a channel's uploads
 * playlist from a URL and a name or id, and reading that playlist in two pages by their page
 * token.
 */
package com.dravodex.pelbenor.lib.youtube.network.proxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.dravodex.pelbenor.lib.core.model.YoutubeVideo;

import org.junit.Test;

import standin.start.AppSession;

/** The YouTube Data API calls against the stand-in: channel lookup and paging by token. */
public class YoutubeApiProxyTest extends AppSession {

	/**
	 * The uploads playlist id and the channel id differ only in their second letter.
	 */
	private static final String UPLOADS = "UUk4nsasD1rect0r10KCmoKs", CHANNEL = "UCk4nsasD1rect0r10KCmoKs";

	@Test
	public void aUserUrlLooksUpTheUserNameAnyOtherTheChannelId() throws Exception {
		open();
		// A "/User/" URL with the user name, and a "/channel/" URL with the channel id, both
		// resolve to the same uploads playlist.
		assertEquals(UPLOADS, YoutubeApiProxy.playlistForUserChannel("https://www.youtube.com/User/kansasdirectorio", "KansasDirectorio"));
		assertEquals(UPLOADS, YoutubeApiProxy.playlistForUserChannel("https://www.youtube.com/channel/" + CHANNEL, CHANNEL));
		// A "/user/" URL paired with the channel id gives null, and an empty URL gives null too.
		assertNull(YoutubeApiProxy.playlistForUserChannel("https://www.youtube.com/user/kansasdirectorio", CHANNEL));
		assertNull(YoutubeApiProxy.playlistForUserChannel("", "kansasdirectorio"));
	}

	@Test
	public void theNextPageTokenLeadsToTheLastPage() throws Exception {
		open();
		// A null token asks for the first page, which holds 50 videos.
		YoutubeApiProxy.YoutubeVideoResult first = YoutubeApiProxy.videoList(UPLOADS, null);
		assertEquals(50, first.getYoutubeVideoList().size());
		YoutubeVideo video = first.getYoutubeVideoList().get(0);
		assertEquals("Recorrido por el Westside https://www.youtube.com/watch?v=JH0AIMHYTwj http://localhost:18765/files/video-thumb-1.png",
				video.getTitle() + " " + video.getUrl() + " " + video.getThumbnailUrl());
		// The first page's token gives the last 10 videos, for 60 in all.
		YoutubeApiProxy.YoutubeVideoResult last = YoutubeApiProxy.videoList(UPLOADS, first.getNextPageToken());
		assertEquals(10, last.getYoutubeVideoList().size());
		assertEquals("Entrevista con emprendedores (parte 5)", last.getYoutubeVideoList().get(0).getTitle());
		// The last page has no next token, which ends the paging.
		assertNull(last.getNextPageToken());
	}
}
