package com.honeywell.galaxy.crash;

/**
 * The app's listener for HockeyApp's CrashManager; it keeps the library's default behaviour.
 */
public class CrashManagerListener extends net.hockeyapp.android.CrashManagerListener {
}
