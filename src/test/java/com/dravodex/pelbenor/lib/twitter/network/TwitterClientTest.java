/*
 * Calls TwitterClient.asyncGetTwitts directly after a sign-in through the app, and waits on the
 * main looper for the listener to answer. It checks that input starting with "@" returns that
 * user's timeline while any other input searches, and that a page starts below the given local id.
 */
package com.dravodex.pelbenor.lib.twitter.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dravodex.pelbenor.lib.twitter.model.Twitt;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import standin.start.AppSession;

/** Which tweets a TWITTER module asks for: a timeline or a search, and the page below a listed tweet. */
public class TwitterClientTest extends AppSession {

	/**
	 * This field is set by the listener and stays null until an answer arrives.
	 */
	private List<Twitt> page;

	@Test
	public void aLeadingAtAsksForThatTimelineAnythingElseSearches() throws Exception {
		// The sign-in through the app stores the token that the client calls below rely on.
		signIn();
		// With a leading "@", the call returns only that user's tweets, 5 in all.
		List<Twitt> timeline = twitts("@westside_kc", 0, 50);
		assertEquals(5, timeline.size());
		for (Twitt twitt : timeline) {
			assertEquals("westside_kc", twitt.getUserScreenName());
		}
		boolean mention = false;
		// The same name without "@" is searched for, which also finds another account's tweet that
		// mentions it.
		for (Twitt twitt : twitts("westside_kc", 0, 50)) {
			mention |= twitt.getTwittText().equals("@westside_kc ¡Gracias por compartir! Lo agregamos a la agenda.");
		}
		assertTrue(mention);
	}

	@Test
	public void aPageStartsBelowTheIdTheLastTweetWasListedUnder() throws Exception {
		signIn();
		List<Twitt> all = twitts("@kansasdir", 0, 60);
		// The retweet of 2130941587092443143 is listed under its own, newer id.
		int at = 0;
		// The loop finds the retweet by the original id that it shows.
		while (all.get(at).getTwittId() != 2130941587092443143L) {
			at++;
		}
		assertEquals(2130971786081267719L, all.get(at).getLocalTwittId());
		// The cursor is the local id, not the shown id 2130941587092443143.
		List<Twitt> next = twitts("@kansasdir", all.get(at).getLocalTwittId(), 3);
		assertEquals(3, next.size());
		for (int i = 0; i < 3; i++) {
			// The 3 tweets returned are exactly the ones after the retweet in the full list, so
			// paging follows local ids.
			assertEquals(all.get(at + 1 + i).getLocalTwittId(), next.get(i).getLocalTwittId());
		}
		List<Twitt> found = twitts("kansas city", 0, 10);
		// For a search, a one-tweet page after the fifth result gives the sixth.
		assertEquals(found.get(5).getLocalTwittId(), twitts("kansas city", found.get(4).getLocalTwittId(), 1).get(0).getLocalTwittId());
	}

	/** The app's own sign-in: the first visit to a TWITTER module stores the token. */
	private void signIn() {
		open();
		run("tap Noticias y medios", "tap @kansasdir");
	}

	private List<Twitt> twitts(String inputData, long maxTwittId, int pageSize) throws Exception {
		// page is reset before each call, so the wait below ends on this call's answer and not an
		// earlier one.
		page = null;
		TwitterClient.asyncGetTwitts(inputData, maxTwittId, pageSize, new TwitterClient.TwitterClientGetTwittsListener() {
			@Override
			public void onGetTwittsOk(int token, List<Twitt> twittList) {
				page = twittList;
			}

			@Override
			public void onGetTwittsError(int token) {
				// An error becomes an empty list, so the wait still ends, and the failure then
				// shows up as a size or content mismatch.
				page = new ArrayList<>();
			}
		});
		// This waits until the listener has set page.
		until(() -> page != null);
		return page;
	}
}
