/*
 * Receives push messages with "message" and "site" keys, stores each through the site manager DAO,
 * and then either alerts the running app or posts a system notification. onMessageReceived fills
 * the shared fields siteName, siteManagerDao and powerManager before calling sendNotification,
 * which reads them, so that order must hold. When the app's package owns the top task, the DAO
 * result is sent as a local broadcast and GalaxyPanelConstants flags are updated. Otherwise the
 * screen may be woken and a notification posted that opens GalaxyStarterActivity, with ids taken
 * from the static counter that DeleteNotificationReceiver resets.
 */
package com.honeywell.galaxy.gcm;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.android.gms.gcm.GcmListenerService;
import com.honeywell.galaxy.activity.GalaxyStarterActivity;
import com.honeywell.galaxy.communication.GalaxyPanelConstants;
import com.honeywell.galaxy.dao.DBOperationResults;
import com.honeywell.galaxy.dao.GalaxySiteManagerDao;
import com.honeywell.galaxy.dao.impl.GalaxySiteManagerDaoImpl;
import com.honeywell.galaxyapp.R;

import java.util.Iterator;
import java.util.List;

public class GCMPushReceiverService extends GcmListenerService {
	private PowerManager powerManager;
	private static final String TAG = GCMPushReceiverService.class
			.getSimpleName();
	/**
	 * Static so the count carries across messages and can be reset from
	 * DeleteNotificationReceiver; it holds the last id posted, so 0 means none has been posted
	 * since the last reset.
	 */
	public static int MY_NOTIFICATION_ID = 0;

	String pushMessage;

	private String siteName;
	/**
	 * Recomputed at the start of every sendNotification call, so a value from an earlier message
	 * never carries over.
	 */
	private boolean isAppForground = false;
	private GalaxySiteManagerDao siteManagerDao;

	@Override
	public void onMessageReceived(String from, Bundle data) {

		pushMessage = data.getString("message");
		siteName = data.getString("site");
		Log.d(TAG, "received message:" + pushMessage);

		siteManagerDao = GalaxySiteManagerDaoImpl
				.getSiteManagerDaoImpl(getApplicationContext());
		powerManager = (PowerManager) getApplicationContext().getSystemService(Context.POWER_SERVICE);
		sendNotification(pushMessage);
	}

	/**
	 * Picks one of two paths by checking whether the app is in front: the foreground path stores
	 * the message and notifies live screens, and the background path stores it and raises a
	 * notification.
	 */
	private void sendNotification(String message) {

		ActivityManager am = (ActivityManager) this
				.getSystemService(ACTIVITY_SERVICE);
		isAppForground = false;
		// Only the single most recent task is inspected, so the app counts as foreground only when
		// its package owns the top activity.
		List runningTasks = am.getRunningTasks(1);
		for (Iterator i = runningTasks.iterator(); i.hasNext();) {
			ActivityManager.RunningTaskInfo runningTaskInfo = (ActivityManager.RunningTaskInfo) i
					.next();
			String currentRunningActivityName = runningTaskInfo.topActivity
					.getPackageName();

			if (currentRunningActivityName
					.equalsIgnoreCase("com.honeywell.galaxyapp")) {
				Log.i("GALAXY-GCM", "foreground in foreground");
				isAppForground = true;
				break;
			}
		}

		if (isAppForground) {

			// The foreground path stores the trimmed text, while the background branch stores the
			// message as received.
			DBOperationResults dbRes = siteManagerDao.addPushMessage(siteName,
					message.trim());

			// The DAO result code goes out on "custom-event-name" under the "message" extra to
			// receivers inside this app.
			sendMessage(dbRes.getResult());
			refreshScreen();
		} else {
			// Wake locks are taken only while the screen is off; with the screen already on, the
			// notification is posted without them.
			boolean isScreenOn = powerManager.isScreenOn();
			if (!isScreenOn) {
				PowerManager.WakeLock wl = powerManager.newWakeLock(
						PowerManager.FULL_WAKE_LOCK |
								PowerManager.ACQUIRE_CAUSES_WAKEUP |
								PowerManager.ON_AFTER_RELEASE, "MyLock");
				// A timed acquire releases itself after 10000 ms, so neither lock is released
				// explicitly; ON_AFTER_RELEASE keeps the screen on briefly after that.
				wl.acquire(10000);
				PowerManager.WakeLock wl_cpu = powerManager.newWakeLock(
						PowerManager.PARTIAL_WAKE_LOCK, "MyCpuLock");

				wl_cpu.acquire(10000);
			}

			siteManagerDao.addPushMessage(siteName, message);
			Intent intent = new Intent(this, GalaxyStarterActivity.class);
			intent.putExtra("site_name", siteName);
			// PendingIntent matching ignores extras but not the action, so a time-based action
			// keeps each notification's intent separate even with request code 0. Without it,
			// FLAG_UPDATE_CURRENT would overwrite site_name in every earlier notification.
			intent.setAction(Long.toString(System.currentTimeMillis()));
			int requestCode = 0;
			PendingIntent pendingIntent = PendingIntent.getActivity(this,
					requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

			Uri sound = RingtoneManager
					.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			int color = getResources().getColor(R.color.red);

			NotificationCompat.Builder noBuilder = new NotificationCompat.Builder(
					this);
			noBuilder.setColor(color);
			
			NotificationCompat.Builder notificationBuilder = noBuilder.setSmallIcon(
					R.drawable.galaxy_icon)
					.setContentTitle(getResources().getString(R.string.gx_remote_control))
					.setContentText(message).setAutoCancel(true).setSound(sound)
					.setStyle(new NotificationCompat.BigTextStyle().bigText(message))
					.setContentIntent(pendingIntent);

			// Dismissing the notification broadcasts to DeleteNotificationReceiver, which resets
			// MY_NOTIFICATION_ID once none of the app's notifications still shows.
			notificationBuilder.setDeleteIntent(getDeleteIntent());
			NotificationManager notificationManager = (NotificationManager) this
					.getSystemService(Context.NOTIFICATION_SERVICE);

			// Each message gets a new id, so earlier notifications stay visible; three messages
			// use ids 1, 2 and 3 until all are cleared.
			MY_NOTIFICATION_ID++;

			notificationManager.notify(MY_NOTIFICATION_ID,
					notificationBuilder.build());
		}
	}

	/**
	 * The branches are tested in order and the first match wins. With siteName "Home",
	 * currentSitename "home" and isHomeScreen true, isRcRunnig becomes true. With the same site,
	 * not on the home screen and not on the login page, the refresh and home-screen flags are set.
	 * A null or blank siteName reaches only the final branch.
	 */
	private void refreshScreen() {
		if (siteName != null && !siteName.trim().isEmpty()
				&& GalaxyPanelConstants.currentSitename != null
				&& !GalaxyPanelConstants.currentSitename.trim().isEmpty()
				&& siteName.equalsIgnoreCase(GalaxyPanelConstants.currentSitename)
				&& GalaxyPanelConstants.isHomeScreen) {
			GalaxyPanelConstants.isRcRunnig = true;
		} else if (siteName != null && !siteName.trim().isEmpty()
				&& GalaxyPanelConstants.isLoginPage) {
			GalaxyPanelConstants.isRcRunnig = false;
		} else if (siteName != null && !siteName.trim().isEmpty()
				&& GalaxyPanelConstants.currentSitename != null
				&& !GalaxyPanelConstants.currentSitename.trim().isEmpty()
				&& siteName.equalsIgnoreCase(GalaxyPanelConstants.currentSitename)) {
			GalaxyPanelConstants.isRefresh = true;
			GalaxyPanelConstants.isHomeScreen = true;
			GalaxyPanelConstants.isRcRunnig = false;
		} else if (siteName != null && !siteName.trim().isEmpty()
				&& !GalaxyPanelConstants.isLoginPage) {
			GalaxyPanelConstants.isRefresh = false;
		} else {
			GalaxyPanelConstants.isRcRunnig = true;

		}
	}

	/**
	 * The action string must match the literal checked in DeleteNotificationReceiver, or
	 * dismissals would not reset the counter.
	 */
	protected PendingIntent getDeleteIntent() {
		Intent intent = new Intent(this, DeleteNotificationReceiver.class);
		intent.setAction("notification_cleared");

		return PendingIntent.getBroadcast(this, 0, intent,
				PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}

	/**
	 * Delivered only inside this process through LocalBroadcastManager, so other apps do not
	 * receive the result code.
	 */
	private void sendMessage(int result) {
		Intent intent = new Intent("custom-event-name");

		intent.putExtra("message", result);

		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

}
