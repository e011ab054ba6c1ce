// Stand-in for Google Play services analytics (play-services-analytics is not served): only the
// members the app calls; nothing is sent anywhere.
package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;

/**
 * The analytics entry point: one instance per process, which makes the trackers.
 */
public class GoogleAnalytics {

	private static GoogleAnalytics sInstance;

	private GoogleAnalytics() {
	}

	/**
	 * The context is ignored here; the library's getInstance uses it to tie the instance to the
	 * app.
	 */
	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new GoogleAnalytics();
		}
		return sInstance;
	}

	/**
	 * Makes a tracker whose hits carry the given tracking id.
	 */
	public Tracker newTracker(String trackingId) {
		return new Tracker(trackingId);
	}

	/**
	 * Called from each screen's onStart. The stand-in keeps no automatic screen or session
	 * tracking, so there is nothing to record.
	 */
	public void reportActivityStart(Activity activity) {
	}

	/**
	 * Called from each screen's onStop; see reportActivityStart.
	 */
	public void reportActivityStop(Activity activity) {
	}
}
