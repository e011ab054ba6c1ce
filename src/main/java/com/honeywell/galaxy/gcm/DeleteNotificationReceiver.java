package com.honeywell.galaxy.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class DeleteNotificationReceiver extends BroadcastReceiver {
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals("notification_cleared")) {
			// Resets the counter, so the next notification is posted with id 1.
			GCMPushReceiverService.MY_NOTIFICATION_ID = 0;
		}
	}
}
