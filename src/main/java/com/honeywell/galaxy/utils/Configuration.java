package com.honeywell.galaxy.utils;

/**
 * The cloud account session held for as long as the process lives: the login credentials, used
 * again for Basic authentication when the session expires, the session token, and the push token
 * of this device.
 */
public class Configuration {
	/** Account email, set at login. */
	public static String USERNAME;
	/** Account password, set at login. */
	public static String PASSWORD;
	/** Session token from the last authentication. */
	public static String SESSION_ID;
	/** Push token of this device, set when FCM hands one out; null until then. */
	public static String FCM_REG_ID;
}
