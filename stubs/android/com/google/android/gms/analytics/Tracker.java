// Stand-in for Google Play services analytics (play-services-analytics is not served): only the
// members the app calls; nothing is sent anywhere.
package com.google.android.gms.analytics;

import java.util.Map;

/**
 * Sends hits for one tracking id.
 */
public class Tracker {

	/**
	 * The id is dropped here, unlike the library's Tracker, which puts it on every hit.
	 */
	Tracker(String trackingId) {
	}

	/**
	 * Sends a hit made by a HitBuilders builder; the stand-in has no service to send it to.
	 */
	public void send(Map<String, String> params) {
	}
}
