package com.honeywell.galaxy.gcm;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

public class DeleteNotificationReceiver extends BroadcastReceiver {
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals("notification_cleared") && (Build.VERSION.SDK_INT < Build.VERSION_CODES.M
				|| ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getActiveNotifications().length == 0)) {
			// Once none of the app's notifications still shows (before Android 6 that cannot be
			// asked), resets the counter, so the next notification is posted with id 1.
			GCMPushReceiverService.MY_NOTIFICATION_ID = 0;
		}
	}
}
