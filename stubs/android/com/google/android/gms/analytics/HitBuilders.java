// Stand-in for Google Play services analytics (play-services-analytics is not served): only the
// members the app calls; a hit is a map of measurement parameters.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Builders of analytics hits.
 */
public class HitBuilders {

	/**
	 * Builds an event hit: category, action, label and value.
	 */
	public static class EventBuilder {

		private final Map<String, String> mParams = new HashMap<>();

		public EventBuilder() {
			mParams.put("&t", "event");
		}

		public EventBuilder setCategory(String category) {
			mParams.put("&ec", category);
			return this;
		}

		public EventBuilder setAction(String action) {
			mParams.put("&ea", action);
			return this;
		}

		public EventBuilder setLabel(String label) {
			mParams.put("&el", label);
			return this;
		}

		public EventBuilder setValue(long value) {
			mParams.put("&ev", Long.toString(value));
			return this;
		}

		public Map<String, String> build() {
			return new HashMap<>(mParams);
		}
	}
}
