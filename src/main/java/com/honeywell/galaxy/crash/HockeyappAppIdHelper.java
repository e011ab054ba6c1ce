/*
 * Returns the crash-reporting app id, read from a Java system property on every call, with a fixed
 * fallback when the property is not set.
 */
package com.honeywell.galaxy.crash;

/**
 * Supplies the HockeyApp app id for CrashManager.register.
 */
public class HockeyappAppIdHelper {

	/** The app id is read from this Java system property. */
	private static final String APP_ID_PROPERTY = "galaxy.hockeyapp.id";
	private static final String DEFAULT_APP_ID = "00000000000000000000000000000000";

	/**
	 * The app id from the "galaxy.hockeyapp.id" property, or a placeholder id of zeros.
	 */
	public static String getAppId() {
		return System.getProperty(APP_ID_PROPERTY, DEFAULT_APP_ID);
	}
}
