package com.honeywell.galaxy.utils;

import android.app.Activity;
import android.util.Log;

import com.honeywell.galaxy.activity.GalaxyBaseActivity;
import com.honeywell.galaxy.communication.GalaxyPanelConstants;

/**
 * Session idle timer. It starts when the panel connection is made; every user interaction calls
 * touch(). When no interaction has come for longer than the period, the session is logged off
 * through the current screen's onErrorState with the timeout code, which ends the session and
 * returns to the site form with the time-out message. stopThread() ends it without logging off.
 */
public class Waiter extends Thread {

	private static final String TAG = "Waiter";
	/** How often the idle time is checked, in ms. */
	private static final long CHECK_INTERVAL = 1000;

	/** Allowed idle time in ms. */
	private final long period;
	private volatile long lastUsed;
	private volatile boolean stop = false;
	private volatile Activity currentActivity;

	public Waiter(long period) {
		this.period = period;
		this.lastUsed = System.currentTimeMillis();
		setDaemon(true);
	}

	@Override
	public void run() {
		while (!stop) {
			long idle = System.currentTimeMillis() - lastUsed;
			if (idle > period) {
				stop = true;
				Log.i(TAG, "idle for " + idle + " ms, logging off");
				final Activity activity = currentActivity;
				if (activity instanceof GalaxyBaseActivity) {
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							((GalaxyBaseActivity) activity).onErrorState(GalaxyPanelConstants.Errors.TIMEOUT);
						}
					});
				}
				break;
			}
			try {
				Thread.sleep(CHECK_INTERVAL);
			} catch (InterruptedException e) {
				// stopThread interrupts the sleep; the loop condition decides.
			}
		}
	}

	/** Restarts the idle time from now. */
	public void touch() {
		lastUsed = System.currentTimeMillis();
	}

	/** Ends the timer without logging off. */
	public void stopThread() {
		stop = true;
		interrupt();
	}

	/** The screen that is logged off when the time runs out; null for none. */
	public void setCurrentActivity(Activity activity) {
		currentActivity = activity;
	}
}
