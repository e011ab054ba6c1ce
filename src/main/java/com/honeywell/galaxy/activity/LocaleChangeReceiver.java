package com.honeywell.galaxy.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * This class has been introduced to keep track of the locale change.
 * It marks the locale as changed so that screens can refresh themselves.
 */
public class LocaleChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only raises the flag; it is never cleared here, so readers must reset it themselves.
        Global.LOCAL_CHANGED = true;

    }
}
