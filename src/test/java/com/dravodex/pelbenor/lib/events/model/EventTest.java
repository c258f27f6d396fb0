package com.dravodex.pelbenor.lib.events.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.TimeZone;

import org.json.JSONObject;
import org.junit.Test;

/** An event's date and time: the wire's UTC text, whatever the device's zone. */
public class EventTest {

	@Test
	public void eventDatetimeIsReadAsUtcAndAMalformedOneIsRefused() throws Exception {
		TimeZone zone = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("America/Chicago"));
		try {
			assertEquals(1768845600000L, event("2026-01-19T18:00:00Z").getEventDatetime().getTime());
			try {
				event("2026-01-19 18:00").getEventDatetime();
				fail("a date without the T and seconds was read");
			} catch (RuntimeException expected) {
				// The download that stores it fails, rather than storing another date.
			}
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	private static Event event(String datetime) throws Exception {
		return Event.parse(new JSONObject().put("id", "evt-1").put("title", "t").put("description", "")
				.put("event_datetime", datetime));
	}
}
