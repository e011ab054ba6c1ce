package com.honeywell.galaxy.fcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class DeleteNotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Only this action resets the shared counter, so the next posted notification gets id 1
        // again.
        if (action.equals("notification_cleared")) {
            GXFirebaseMessagingService.notificationCount = 0;
        }
    }
}
