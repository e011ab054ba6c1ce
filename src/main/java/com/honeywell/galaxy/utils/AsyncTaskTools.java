/*
 * Wraps executeOnExecutor with the shared thread pool, so each call starts its task at once.
 */
package com.honeywell.galaxy.utils;

import android.os.AsyncTask;

/**
 * Starts AsyncTasks in parallel. The panel communication and polling tasks run for the whole
 * session, so tasks must not wait behind each other on the default serial executor.
 */
public class AsyncTaskTools {

	/**
	 * SafeVarargs lets callers pass generic P varargs without unchecked warnings.
	 */
	@SafeVarargs
	public static <P, T extends AsyncTask<P, ?, ?>> void execute(T task, P... params) {
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
	}
}
