/*
 * Opens the menu's TWITTER modules and checks the printed screens, covering the single sign-in,
 * list paging on scroll, and a tweet's share, retweet and reply. The first test puts a recent
 * tweet at the top of the server's timeline data before opening. The second reads what the server
 * recorded for retweets and replies.
 */
package com.dravodex.pelbenor.lib.twitter.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.dravodex.pelbenor.lib.R;

import java.time.Instant;
import java.time.temporal.ChronoUnit;

import org.junit.Test;

import standin.start.AppSession;

/** The TWITTER modules of the menu: sign-in once, a timeline or a search paged on scroll, a tweet's actions. */
public class TwitterActivityTest extends AppSession {

	@Test
	public void signsInOnceThenListsTheTimelineAndTheSearchPageByPage() throws Exception {
		// A tweet from three hours ago, so its relative date does not hang on the day the test runs.
		write("twitter.json", read("twitter.json").replace("\"tweets\": [", "\"tweets\": [{\"id\": 2200000000000000000, \"user\": \"kansasdir\", \"created_at\": \""
				+ Instant.now().minus(3, ChronoUnit.HOURS).truncatedTo(ChronoUnit.SECONDS) + "\", \"text\": \"Recién publicado en Kansas City\"},"));
		// The app is opened only after the timeline data is rewritten, so the added tweet is part
		// of the first load.
		open();
		String out = run("tap Noticias y medios", "tap @kansasdir");
		// The first visit to a TWITTER module goes through the authorize screen, which loads the
		// server's authorize page with a request token.
		assertTrue(out, out.contains("== TwitterAuthorizeActivity (passing)\n  web: loading http://localhost:18765/twitter/oauth/authorize?oauth_token="));
		// The added tweet lists first, with a relative date of "3h".
		assertTrue(out, out.contains("== TwitterActivity\n  @kansasdir\n  #1 [navbar_back]\n  #2 Kansas Directorio / @kansasdir / 3h / Recién publicado en Kansas City\n"));
		assertTrue(out, out.contains(" of 30 shown)"));
		// The first row's avatar view, inside the list found by its view id, must be visible.
		View avatar = ((ListView) session.current().findViewById(888888)).getChildAt(0).findViewById(R.id.twitter_tweet_list_item_image);
		assertEquals(View.VISIBLE, avatar.getVisibility());
		out = run("scroll");
		// A scroll raises the count from 30 to 55.
		assertTrue(out, out.contains("of 55 shown)"));

		out = run("back", "tap Se dice en Kansas City", "scroll");
		// The second module does not show the authorize screen again, because the token from the
		// first sign-in is reused.
		assertFalse(out, out.contains("TwitterAuthorizeActivity"));
		assertTrue(out, out.contains("== TwitterActivity\n  Se dice en Kansas City\n  #1 [navbar_back]\n  #2 Kansas Directorio / @kansasdir / 3h / Recién publicado en Kansas City\n"));
		// The search module starts with the same new tweet, and after one scroll it shows 33.
		assertTrue(out, out.contains("of 33 shown)"));
	}

	@Test
	public void aTweetIsSharedRetweetedAndAnsweredButNotWithAnEmptyReply() throws Exception {
		open();
		run("tap Noticias y medios", "tap @kansasdir");
		// The timeline lists @kansasdir's retweet of this tweet; its details show the original.
		String out = run("tap Nuevo mural", "tap share");
		// The details screen shows the original author rather than the retweeting account.
		assertTrue(out, out.contains("== TweetDetailsActivity\n  @kansasdir\n  #1 [navbar_back]\n  #2 [share]\n  [image 48x48]\n  Vecinos del Westside\n  @westside_kc\n"));
		assertTrue(out, out.contains("handed to other app (chooser \"Share using\"): android.intent.action.SEND, null, text/plain, "
				+ "{android.intent.extra.TEXT=@westside_kc: Nuevo mural en Summit St. Kansas City se llena de color.}"));

		// The server records one retweet of the original tweet's id, made by the signed-in user.
		out = run("tap Retweet");
		assertTrue(out, out.contains("toast: Retweeted."));
		assertEquals(1, records("getRetweets").size());
		assertTrue(records("getRetweets").get(0).endsWith("of=2130941587092443143, by=kd_lector}"));

		// The reply field starts with the original author's handle, and the typed text is appended
		// to it. After sending, the field goes back to the handle alone.
		out = run("type ¡Qué bonito!", "tap Reply");
		assertTrue(out, out.contains("toast: Reply sent.\n"));
		assertTrue(out, out.contains("[field] @westside_kc (hint: Write a reply)"));
		assertEquals(1, records("getReplies").size());
		assertTrue(records("getReplies").get(0).endsWith("to=2130941587092443143, by=kd_lector, text=@westside_kc ¡Qué bonito!}"));

		((EditText) session.current().findViewById(R.id.tweet_details_reply_text)).setText("");
		out = run("tap Reply");
		assertFalse(out, out.contains("toast:"));
		assertEquals(1, records("getReplies").size());
	}
}
