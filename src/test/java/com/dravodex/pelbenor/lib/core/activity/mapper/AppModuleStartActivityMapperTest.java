/*
 * Checks AppModuleStartActivityMapper.getClassForModuleType against a table of module types and
 * the full activity class names they must map to. Several types share an activity: five go to
 * LinkActivity, and three each to RemoteWebActivity and HtmlActivity. Types with no mapping, wrong
 * case, empty or null must yield null.
 */
package com.dravodex.pelbenor.lib.core.activity.mapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Each module type names the activity that opens it; anything else, or a missing class, none. */
@RunWith(RobolectricTestRunner.class)
public class AppModuleStartActivityMapperTest {

	/**
	 * Joined with each table entry's short name to form the expected full class name.
	 */
	private static final String LIB = "com.dravodex.pelbenor.lib.";

	@Test
	public void typesMapToTheirActivitiesAndTheRestToNone() {
		String[][] types = {
			{"MENU", "menu.activity.MenuActivity"}, {"YOUTUBE", "youtube.activity.YoutubeActivity"},
			{"TWITTER", "twitter.activity.TwitterActivity"}, {"SIMPLE_LOCATION", "locations.activity.SimpleLocationActivity"},
			{"LOCATIONS", "locations.activity.LocationsActivity"}, {"RSS", "rss.activity.RssActivity"},
			{"EVENTS", "events.activity.EventsActivity"}, {"SONGS", "songs.activity.SongsActivity"},
			{"INSTAPIC", "instapic.activity.InstapicActivity"}, {"IMAGES", "images.activity.ImagesActivity"},
			{"YOUTUBE_HANGOUT_ONAIR", "link.activity.LinkActivity"}, {"LINK_PHONE", "link.activity.LinkActivity"},
			{"LINK_EMAIL", "link.activity.LinkActivity"}, {"LINK_WEB", "link.activity.LinkActivity"},
			{"LINK_MODULE", "link.activity.LinkActivity"}, {"REMOTE_WEB", "remote_web.activity.RemoteWebActivity"},
			{"REMOTE_WEB_ECOMMERCE", "remote_web.activity.RemoteWebActivity"}, {"POLLS", "remote_web.activity.RemoteWebActivity"},
			{"HTML", "html.activity.HtmlActivity"}, {"FULL_HTML", "html.activity.HtmlActivity"},
			{"FULL_HTML_MOBILE", "html.activity.HtmlActivity"},
		};
		for (String[] type : types) {
			// The type is the assertion message, so a failure names the type that mapped wrongly.
			assertEquals(type[0], LIB + type[1], AppModuleStartActivityMapper.getClassForModuleType(type[0]).getName());
		}
		// FACEBOOK names a class that is not in the app; matching is exact and case-sensitive.
		for (String type : new String[] {"FACEBOOK", "menu", "HTML5", "LINK", "", null}) {
			// "HTML5" and "LINK" only extend or shorten real type names, so matching is not by
			// prefix; null must give null rather than fail.
			assertNull(type, AppModuleStartActivityMapper.getClassForModuleType(type));
		}
	}
}
