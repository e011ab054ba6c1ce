/*
 * Reports, on a background thread, whether this app's own process is at foreground importance. The
 * task takes a Context and returns a Boolean.
 */
package com.honeywell.galaxy.activity;

import android.app.ActivityManager;
import android.content.Context;
import android.os.AsyncTask;

import java.util.List;

class ForegroundCheckTask extends
		AsyncTask<Context, Void, Boolean> {
	@Override
	protected Boolean doInBackground(final Context... params) {
		// Only the first Context passed to execute is used; any others are ignored.
		final Context context = params[0];
		return isAppOnForeground(context);
	}

	private boolean isAppOnForeground(Context context) {
		boolean isForeground = false;
		final ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		final List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
				.getRunningAppProcesses();
		if (appProcesses != null) {
			final String packageName = context.getPackageName();
			for (final ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
				// A process counts only if it has foreground importance and its name equals the
				// package name exactly. A null process list leaves the result false.
				if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND&& appProcess.processName.equals(packageName)) {
					isForeground = true;
					break;
				}
			}
		}
		return isForeground;
	}
}
