/*
 * Keeps process-wide state for the app. onCreate stores the application context in a static field,
 * so code without a Context can reach it through getContext, which returns null until onCreate has
 * run. getTracker builds one analytics tracker per application instance on first use.
 */
package com.honeywell.galaxy.activity;

import android.app.Application;
import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

/**
 * The application class. It keeps the application context for code without one (Global's
 * tables) and the analytics tracker.
 */
public class GalaxyApplication extends Application {

	/** Analytics tracking id (a placeholder: the analytics service is a stand-in). */
	private static final String TRACKING_ID = "UA-00000000-0";

	private static Context sContext;
	private Tracker mTracker;

	@Override
	public void onCreate() {
		super.onCreate();
		sContext = getApplicationContext();
	}

	/**
	 * The application context, set when the application is created.
	 */
	public static Context getContext() {
		return sContext;
	}

	/**
	 * The analytics tracker, made on the first call.
	 */
	public synchronized Tracker getTracker() {
		// The method is synchronized, so two threads calling at once still build only one tracker.
		if (mTracker == null) {
			mTracker = GoogleAnalytics.getInstance(this)
					.newTracker(TRACKING_ID);
		}
		return mTracker;
	}
}
