/*
 * Builds Twitt objects from twitter4j statuses parsed from JSON and checks which ids and fields
 * come from a retweet's wrapped status and which from the outer one.
 */
package com.dravodex.pelbenor.lib.twitter.model;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import twitter4j.TwitterObjectFactory;

/** A retweet is shown as the tweet it wraps, but stays listed under its own id. */
public class TwittTest {

	/**
	 * The same JSON serves as the nested retweeted_status and as a standalone tweet.
	 */
	private static final String ORIGINAL = "{\"id\": 100, \"text\": \"Nuevo mural\", \"created_at\": \"Thu Dec 10 08:24:00 +0000 2026\","
			+ " \"user\": {\"id\": 2, \"screen_name\": \"westside_kc\", \"name\": \"Vecinos\", \"profile_image_url\": \"http://localhost/w.png\"}}";

	@Test
	public void aRetweetIsUnwrappedButKeepsItsListedId() throws Exception {
		Twitt retweet = Twitt.fromStatus(TwitterObjectFactory.createStatus("{\"id\": 300, \"text\": \"RT @westside_kc: Nuevo mural\","
				+ " \"created_at\": \"Fri Dec 11 09:00:00 +0000 2026\", \"retweeted_status\": " + ORIGINAL + ","
				+ " \"user\": {\"id\": 1, \"screen_name\": \"kansasdir\", \"name\": \"Kansas Directorio\", \"profile_image_url\": \"http://localhost/k.png\"}}"));
		// The tweet id is the wrapped status's 100, while the local id stays the retweet's own
		// 300.
		assertEquals(100, retweet.getTwittId());
		assertEquals(300, retweet.getLocalTwittId());
		// Screen name, name, image, text and date are all taken from the wrapped status. The text
		// has no "RT" prefix.
		assertEquals("westside_kc Vecinos http://localhost/w.png Nuevo mural 1796891040000",
				retweet.getUserScreenName() + " " + retweet.getUserName() + " " + retweet.getImageUrl() + " " + retweet.getTwittText() + " " + retweet.getTwittDate().getTime());
		Twitt original = Twitt.fromStatus(TwitterObjectFactory.createStatus(ORIGINAL));
		assertEquals(100, original.getTwittId());
		// For a tweet that is not a retweet, both ids are the same.
		assertEquals(100, original.getLocalTwittId());
	}
}
