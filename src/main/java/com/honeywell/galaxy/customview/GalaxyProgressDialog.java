/*
 * A ProgressDialog preset to spin without a percentage and show the given title as its message. It
 * stays open on back presses and outside touches until the caller dismisses it.
 */
package com.honeywell.galaxy.customview;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * Indeterminate progress dialog that shows the given title as its text. The back key does not
 * close it; the screen that showed it dismisses it when the work is done.
 */
public class GalaxyProgressDialog extends ProgressDialog {

	public GalaxyProgressDialog(Context context, String title) {
		super(context);
		setIndeterminate(true);
		setMessage(title);
		setCancelable(false);
	}
}
