// Stand-in for Google Play Services (analytics, com.google.android.gms.analytics.HitBuilders): not
// served by any registry here. Only the builders GoogleAnalyticsHelper uses.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Builders of hits; build() returns the hit's fields under their measurement-protocol names.
 */
public class HitBuilders {

	/**
	 * Common part of every builder: the field map that build() copies out.
	 */
	protected static class HitBuilder<T extends HitBuilder<T>> {
		private final Map<String, String> fields = new HashMap<String, String>();

		@SuppressWarnings("unchecked")
		protected T set(String name, String value) {
			if (value == null) {
				fields.remove(name);
			} else {
				fields.put(name, value);
			}
			return (T) this;
		}

		public Map<String, String> build() {
			return new HashMap<String, String>(fields);
		}
	}

	/**
	 * A screen view; the screen's name comes from the tracker.
	 */
	public static class AppViewBuilder extends HitBuilder<AppViewBuilder> {
		public AppViewBuilder() {
			set("&t", "screenview");
		}
	}

	public static class ExceptionBuilder extends HitBuilder<ExceptionBuilder> {
		public ExceptionBuilder() {
			set("&t", "exception");
		}

		public ExceptionBuilder setDescription(String description) {
			return set("&exd", description);
		}

		public ExceptionBuilder setFatal(boolean fatal) {
			return set("&exf", fatal ? "1" : "0");
		}
	}
}
