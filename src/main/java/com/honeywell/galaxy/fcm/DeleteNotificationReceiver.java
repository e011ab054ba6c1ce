package com.honeywell.galaxy.fcm;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class DeleteNotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Only this action resets the shared counter, and only once none of the app's
        // notifications still shows, so the next posted notification gets id 1 again without
        // replacing one that is still shown.
        if (action.equals("notification_cleared")
                && ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getActiveNotifications().length == 0) {
            GXFirebaseMessagingService.notificationCount = 0;
        }
    }
}
