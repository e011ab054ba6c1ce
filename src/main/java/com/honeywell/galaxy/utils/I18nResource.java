package com.honeywell.galaxy.utils;

import android.content.Context;

/**
 * Looks up localised text with a fallback.
 */
public class I18nResource {

	/**
	 * Returns the text of resId in the context's current locale, or fallback when the resource
	 * cannot be read (no context, or no such resource).
	 */
	public static String getMessage(Context context, int resId, String fallback) {
		try {
			return context.getString(resId);
		} catch (Exception e) {
			return fallback;
		}
	}
}
