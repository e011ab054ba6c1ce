/*
 * Handles FCM data messages that carry "message" and "site" fields, stores each one through the
 * site DAO, and then either updates in-app state or posts a system notification. onMessageReceived
 * parses the payload into instance fields and sets up the DAO and power manager before calling
 * showNotification, which relies on all of them being set. When a process at foreground or visible
 * importance lists this package, the message goes to the UI as a local badge broadcast plus flag
 * changes and a sound. Otherwise a heads-up notification is posted, with its id taken from the
 * static notificationCount, which DeleteNotificationReceiver resets to zero. onNewToken stores a
 * refreshed token and broadcasts it, the same way the registration service's success path does.
 */
package com.honeywell.galaxy.fcm;

import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.PowerManager;
import android.support.v4.content.LocalBroadcastManager;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.honeywell.galaxy.activity.GalaxyStarterActivity;
import com.honeywell.galaxy.communication.GalaxyPanelConstants;
import com.honeywell.galaxy.dao.GalaxySiteManagerDao;
import com.honeywell.galaxy.dao.impl.GalaxySiteManagerDaoImpl;
import com.honeywell.galaxy.utils.Configuration;
import com.honeywell.galaxyapp.R;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * An intermediate service to process notifications received from FCM
 *
 */
public class GXFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Serves as the id of each posted notification and is shared with DeleteNotificationReceiver.
     * It is raised before each notify, so ids start at 1, and it returns to 0 once a user clear
     * leaves nothing shown.
     */
    public static int notificationCount = 0;

    private static final String TAG = GXFirebaseMessagingService.class.getSimpleName();
    //Key for Message in notification
    String message;
    //Site Name to identify the Notification
    private String siteName;
    /**
     * Stays null until onMessageReceived assigns it, as does powerManager, so showNotification can
     * only run after that assignment.
     */
    private GalaxySiteManagerDao siteHandler;
    private PowerManager powerManager;

    /**
     * Process the received message and display it as appropriate
     */
    private void showNotification(String message) {

        int defaultBackgroundColor;
        Uri alarmSound;
        NotificationManager notificationManager;

        // In the foreground path no system notification is posted: the message is stored, the
        // badge count is broadcast, the site flags are updated and only the default sound is
        // played.
        if(!isAppInBackground(getApplicationContext())){
            // The foreground path stores the trimmed message and uses the DAO result as the badge
            // count, while the background path stores the message untrimmed.
            int badgeCount = siteHandler.addPushMessage(this.siteName, message.trim()).getResult();
            sendMessageBroadcast(badgeCount);
            updateSiteState();
            playDefaultRingtone();
        }else {
            // Wake locks are taken only when the screen is not interactive. The full lock with
            // ACQUIRE_CAUSES_WAKEUP turns the screen on, the partial lock keeps the CPU running,
            // and acquire(10000) releases each lock after 10 seconds.
            if (!powerManager.isInteractive()) {
                powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "MyLock:AfterRelease").acquire(10000);
                powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MyCpuLock:AfterRelease").acquire(10000);
            }
            siteHandler.addPushMessage(this.siteName, message);
            //For Default Action
            Intent intent = new Intent(this, GalaxyStarterActivity.class);
            intent.putExtra("site_name", this.siteName);
            // A per-message action makes each intent distinct under Intent.filterEquals. With
            // request code 0 and no update flag, an equal intent would reuse the earlier
            // PendingIntent and its stale site_name extra.
            intent.setAction(Long.toString(System.currentTimeMillis()));
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                    intent, PendingIntent.FLAG_IMMUTABLE);

            alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            defaultBackgroundColor = getResources().getColor(R.color.red);
            NotificationCompat.Builder notificationBuilder =
                    new NotificationCompat.Builder(this);
            notificationBuilder.setColor(defaultBackgroundColor);
            notificationBuilder.setSmallIcon(R.drawable.galaxy_icon)
                    .setContentTitle(getResources().getString(R.string.gx_remote_control))
                    .setContentText(message)
                    .setAutoCancel(true)
                    .setSound(alarmSound)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                    .setContentIntent(pendingIntent);

            // Intent triggered when notification is cleared by user
            PendingIntent deleteIntent = createDeleteIntent();
            notificationBuilder.setDeleteIntent(deleteIntent);

            notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // The counter is raised before notify. For example, two background messages get ids 1
            // and 2, so neither replaces the other, and after a reset the next one gets id 1
            // again.
            notificationCount++;

            // The channel is created on every message with the same fixed id. Once the channel
            // exists, its lights and vibration settings are not changed by these later calls.
            final String NOTIFICATION_CHANNEL_ID = "10001";
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "NOTIFICATION_CHANNEL_NAME", NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.enableVibration(true);
            // The values are millisecond durations that alternate off and on, starting with a 100
            // ms delay followed by 200 ms of vibration.
            notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            notificationBuilder.setChannelId(NOTIFICATION_CHANNEL_ID);
            notificationManager.createNotificationChannel(notificationChannel);
            // notify replaces any shown notification with the same id, which is why the id comes
            // from the counter.
            notificationManager.notify(notificationCount, notificationBuilder.build());
        }
    }

    /**
     * Returns false only when a running process at foreground or visible importance lists this
     * package. A null process list or no match leaves the result true, so the caller takes the
     * notification path.
     */
    public static boolean isAppInBackground(Context context) {
        boolean isInBackground = true;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningProcesses = am.getRunningAppProcesses();
        if (runningProcesses != null) {
            for (ActivityManager.RunningAppProcessInfo processInfo : runningProcesses) {
                if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND || processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE) {
                    for (String activeProcess : processInfo.pkgList) {
                        if (activeProcess.equals(context.getPackageName())) {
                            isInBackground = false;
                        }
                    }
                }
            }
        }
        return isInBackground;
    }

    /**
     * Every exception is swallowed, so a missing or unplayable default sound doesn't stop the rest
     * of the foreground handling.
     */
    private void playDefaultRingtone() {
        try {
            Uri notificationSound = RingtoneManager
                    .getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Ringtone r = RingtoneManager.getRingtone(getApplicationContext(),
                    notificationSound);
            r.play();
        } catch (Exception e) {
        }
    }

    /**
     * Update the state of the site based on notification received
     */
    private void updateSiteState()
    {
        //For the Connected Site
        if((this.siteName != null) && !(this.siteName.trim().isEmpty()) && (GalaxyPanelConstants.currentSitename != null) && !(GalaxyPanelConstants.currentSitename.trim().isEmpty()) && (this.siteName.equalsIgnoreCase(GalaxyPanelConstants.currentSitename)) && GalaxyPanelConstants.isHomeScreen){
            //STATE - Site Disabled
            GalaxyPanelConstants.isRcRunnig = true;
        }
        else if ((this.siteName != null) && !(this.siteName.trim().isEmpty()) && GalaxyPanelConstants.isLoginPage){
            //STATE - Event
            GalaxyPanelConstants.isRcRunnig = false;

        }else if((this.siteName != null) && !(this.siteName.trim().isEmpty()) && (GalaxyPanelConstants.currentSitename != null) && !(GalaxyPanelConstants.currentSitename.trim().isEmpty()) && ((this.siteName.equalsIgnoreCase(GalaxyPanelConstants.currentSitename)))){
            //STATE - Connected Site
            GalaxyPanelConstants.isRefresh = true;
            // The branches above are tested in order and the first match wins. A site matching
            // currentSitename case-insensitively (for example "Home" and "home") reaches this
            // branch only when neither the home screen nor the login page flag is set.
            GalaxyPanelConstants.isHomeScreen = true;
            GalaxyPanelConstants.isRcRunnig = false;
        }else if ((this.siteName != null) && !(this.siteName.trim().isEmpty()) && !GalaxyPanelConstants.isLoginPage){
            //STATE - Disable
            GalaxyPanelConstants.isRefresh = false;
        }
        else{
            //STATE - Site Disabled
            GalaxyPanelConstants.isRcRunnig = true;
        }
    }

    /**
     * Update the badge count by broadcast message
     */
    private void sendMessageBroadcast(int badgeCount) {
        // The badge count travels as an int extra named "message". LocalBroadcastManager delivers
        // it only to receivers registered in this process.
        Intent intent = new Intent("custom-event-name");
        intent.putExtra("message", badgeCount);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Process the message from FCM upon receiving the message
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // If "message" or "site" is missing, getString throws JSONException and the message is
        // dropped with nothing stored or shown. A message whose "site" is missing still overwrites
        // the message field first.
        try {
            Map<String, String> messageMap = remoteMessage.getData();
            // The payload map becomes a JSONObject whose values are all strings, so getString
            // reads them directly.
            JSONObject jsonObject = new JSONObject(messageMap);
            this.message = jsonObject.getString("message");
            this.siteName = jsonObject.getString("site");
            // Both the DAO and the power manager have to be set before showNotification, which
            // uses them on its two paths.
            this.siteHandler = GalaxySiteManagerDaoImpl.getSiteManagerDaoImpl(getApplicationContext());
            this.powerManager = (PowerManager) getApplicationContext().getSystemService(Context.POWER_SERVICE);
            showNotification(this.message);
        } catch (JSONException e) {

        }
    }

    /**
     * Stores the refreshed token from FCM and broadcasts it
     */
    @Override
    public void onNewToken(String token) {
        // The token is stored before the "RegistrationSuccess" broadcast, so receivers can read it
        // from Configuration.FCM_REG_ID or from the token extra.
        Configuration.FCM_REG_ID = token;
        Intent intent = new Intent("RegistrationSuccess");
        intent.putExtra("token", token);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Consider the Notification cleared by user and reset to zero count
     */
    protected PendingIntent createDeleteIntent() {
        // An explicit component intent targets DeleteNotificationReceiver, which acts only on this
        // exact action string.
        Intent intent = new Intent(this, DeleteNotificationReceiver.class);
        intent.setAction("notification_cleared");
        // With request code 0 and an identical intent, every notification shares one delete
        // PendingIntent, and clearing the last one shown resets the count.
        return PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);
    }
}
