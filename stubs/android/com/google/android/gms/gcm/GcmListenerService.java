// Stand-in for Google Play services GCM (play-services-gcm is not served): only what the app's
// receiver uses. A message is delivered by starting the service with the message's data as the
// intent's extras ("from" names the sender).
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

/**
 * Base class of a service that receives push messages.
 */
public abstract class GcmListenerService extends Service {

	/**
	 * Called with the sender and the data of a received message.
	 */
	public abstract void onMessageReceived(String from, Bundle data);

	/**
	 * Hands the start intent's extras to onMessageReceived, then stops this start.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Bundle data = intent.getExtras() != null ? intent.getExtras() : new Bundle();
		// This runs on the caller's thread; the library's service calls onMessageReceived on a
		// worker thread.
		onMessageReceived(data.getString("from"), data);
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
