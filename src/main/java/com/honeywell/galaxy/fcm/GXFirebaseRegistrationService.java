package com.honeywell.galaxy.fcm;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.honeywell.galaxy.utils.Configuration;

/**
 * Getting the Device Token from FCM using separate service.
 */
public class GXFirebaseRegistrationService extends Service {

    private static final String TAG = GXFirebaseRegistrationService.class.getSimpleName();

    public GXFirebaseRegistrationService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId){
        try {
            // Only exceptions thrown while starting the request land in the catch. A failed task
            // is seen later in onComplete.
            registerToken();
        } catch (Exception e) {
            sendLocalBroadcast(new Intent("RegistrationError"));
        }
        // START_STICKY lets the system restart the service after it is killed, which requests the
        // token again.
        return START_STICKY;
    }

    /**
     * Methods gets the token from FCM and broadcast the intent for the same
     */
    private void registerToken(){
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>(){
                    Intent resultIntent = null;
                    @Override
                    public void onComplete(Task<String> task) {
                        if (!task.isSuccessful()) {
                            this.resultIntent = new Intent("RegistrationError");
                            sendLocalBroadcast(this.resultIntent);
                            return;
                        }
                        String token = task.getResult();
                        Log.e(TAG, "Registration Token Received");
                        // The token is stored before the broadcast, so receivers can read it from
                        // Configuration.FCM_REG_ID or from the token extra.
                        Configuration.FCM_REG_ID = token;
                        this.resultIntent = new Intent("RegistrationSuccess");
                        this.resultIntent.putExtra("token", token);
                        sendLocalBroadcast(this.resultIntent);
                    }
                });
    }

    /**
     * Broadcast the intent of the retrieved token
     */
    private void sendLocalBroadcast(Intent intent){
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
}
