/*
 * Robolectric tests of incoming pushes through GXFirebaseMessagingService, reached via
 * Screens.push, and through GCMPushReceiverService. In the foreground a message for a site is
 * stored, a running count goes out as a local "custom-event-name" broadcast, and the static screen
 * flags in GalaxyPanelConstants change. In the background a notification is posted instead. Its
 * delete intent resets the counter, and its content intent opens the starter with the site's name.
 * The tests share static counters and flags, so setUp resets them, and countReceiver records each
 * broadcast count in order.
 */
package com.honeywell.galaxy.fcm;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.PowerManager;
import android.support.v4.content.LocalBroadcastManager;

import com.honeywell.galaxy.Screens;
import com.honeywell.galaxy.activity.GalaxyConfigurationActivity;
import com.honeywell.galaxy.activity.GalaxyHomepageActivity;
import com.honeywell.galaxy.activity.GalaxyStarterActivity;
import com.honeywell.galaxy.communication.GalaxyPanelConstants;
import com.honeywell.galaxy.dao.impl.GalaxySiteManagerDaoImpl;
import com.honeywell.galaxy.gcm.GCMPushReceiverService;
import com.honeywell.galaxy.model.PushMessageData;
import com.honeywell.galaxy.model.Site;
import com.honeywell.galaxyapp.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowPowerManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Push messages arriving through Firebase (and the older GCM service), in the foreground and the background. */
@RunWith(RobolectricTestRunner.class)
public class PushReceivedTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	/**
	 * Each broadcast's "message" extra in arrival order, or -1 where the extra is missing.
	 */
	private final List<Integer> counts = new ArrayList<>();
	private final BroadcastReceiver countReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			counts.add(intent.getIntExtra("message", -1));
		}
	};
	private GalaxySiteManagerDaoImpl dao;

	@Before
	public void setUp() {
		Screens.freshDatabase();
		dao = GalaxySiteManagerDaoImpl.getSiteManagerDaoImpl(app);
		// These counters and flags are statics that outlive a test, so each test starts them at
		// zero and false. Notification ids then start at 1, which the lookups of notifications 1
		// and 2 rely on.
		GXFirebaseMessagingService.notificationCount = 0;
		GCMPushReceiverService.MY_NOTIFICATION_ID = 0;
		GalaxyPanelConstants.currentSitename = "";
		GalaxyPanelConstants.isHomeScreen = false;
		GalaxyPanelConstants.isLoginPage = false;
		GalaxyPanelConstants.isRcRunnig = false;
		GalaxyPanelConstants.isRefresh = false;
		// Listens for the local count broadcast and is unregistered in tearDown, so receivers from
		// earlier tests do not pile up.
		LocalBroadcastManager.getInstance(app).registerReceiver(countReceiver, new IntentFilter("custom-event-name"));
	}

	@After
	public void tearDown() {
		LocalBroadcastManager.getInstance(app).unregisterReceiver(countReceiver);
	}

	@Test
	public void inTheForegroundEachSitesMessageIsStoredAndTheCountGoesOut() {
		GalaxyPanelConstants.currentSitename = "Home";
		GalaxyPanelConstants.isHomeScreen = true;
		// The padded text is stored trimmed, as assertMessages shows below, and a message for the
		// site on screen sets isRcRunnig.
		Screens.push(" Alarm at Home ", "Home");
		assertTrue(GalaxyPanelConstants.isRcRunnig);

		GalaxyPanelConstants.isRefresh = true;
		// A message for another site clears isRefresh.
		Screens.push("Fault at Office", "Office");
		assertFalse(GalaxyPanelConstants.isRefresh);
		// A message without a site is neither stored nor counted, so the counts stay 1 and 2.
		Screens.push("Message without a site", null);

		assertEquals(List.of(1, 2), counts);
		// The stored list comes back newest first.
		assertMessages("Office", "Fault at Office", "Home", "Alarm at Home");
		assertEquals(0, shadowOf(notifications).size());
	}

	@Test
	public void onTheLoginPageOrAnotherScreenOfTheSiteTheFlagsAskForARefresh() {
		GalaxyPanelConstants.isLoginPage = true;
		GalaxyPanelConstants.isRcRunnig = true;
		Screens.push("Alarm at Home", "Home");
		// On the login page a message clears isRcRunnig.
		assertFalse(GalaxyPanelConstants.isRcRunnig);

		GalaxyPanelConstants.isLoginPage = false;
		GalaxyPanelConstants.currentSitename = "Home";
		// The site match ignores case: "home" for the current "Home" sets both isRefresh and
		// isHomeScreen.
		Screens.push("Alarm at Home", "home");
		assertTrue(GalaxyPanelConstants.isRefresh);
		assertTrue(GalaxyPanelConstants.isHomeScreen);
	}

	@Test
	public void inTheBackgroundANotificationIsPostedAndClearingItResetsTheCount() {
		background();
		// With the screen off, a wake lock is taken; it is checked below.
		shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);
		Screens.push("Alarm at Home", "Home");
		Screens.push("Fault at Office", "Office");
		Screens.push("Message without a site", null);

		// In the background nothing is broadcast, yet both site messages are stored and counted in
		// the database.
		assertTrue(counts.isEmpty());
		assertMessages("Office", "Fault at Office", "Home", "Alarm at Home");
		assertEquals(2, dao.getPushMessageCount());
		assertEquals(2, shadowOf(notifications).size());
		// Notification ids follow the running count, so Office, the second message, is
		// notification 2.
		Notification office = shadowOf(notifications).getNotification(2);
		assertEquals("Fault at Office", office.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(app.getString(R.string.gx_remote_control), office.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("10001", office.getChannelId());
		assertEquals(NotificationManager.IMPORTANCE_HIGH, notifications.getNotificationChannel("10001").getImportance());
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());

		// Cancelling from code sends no delete intent, so the test sends it the way the system
		// does when the user clears the notification; that resets the count to 0.
		notifications.cancelAll();
		send(office.deleteIntent);
		assertEquals(0, GXFirebaseMessagingService.notificationCount);
	}

	@Test
	public void aNotificationAfterOneOfTwoIsClearedLeavesTheOtherShown() {
		background();
		Screens.push("Alarm at Home", "Home");
		Screens.push("Fault at Office", "Office");
		PendingIntent cleared = shadowOf(notifications).getNotification(2).deleteIntent;
		notifications.cancel(2);
		send(cleared);
		// Clearing one of two must not let the next notification take id 1: Home's notification 1
		// stays, and two are shown.
		Screens.push("Tamper at Cabin", "Cabin");

		assertEquals(2, shadowOf(notifications).size());
		assertEquals("Alarm at Home", shadowOf(notifications).getNotification(1).extras.getString(Notification.EXTRA_TEXT));
	}

	@Test
	public void aNotificationOpensItsSitesFormFromAColdStart() {
		// EULA and terms were accepted once.
		Screens.open(GalaxyStarterActivity.class);
		Screens.idle(1500);
		Screens.click(Screens.open(Screens.nextStarted()), R.id.button_accept);
		Screens.click(Screens.open(Screens.nextStarted()), R.id.button_accept);
		// The form start is taken off the queue so that the notification's start is the next one
		// seen.
		Screens.nextStarted();
		Site office = Screens.storeSite("Office");
		background();
		Screens.push("Alarm at Home", "Home");
		Screens.push("Fault at Office", "Office");

		// Notification 2's content intent opens the starter, which after its splash delay opens
		// the stored Office's form.
		send(shadowOf(notifications).getNotification(2).contentIntent);
		Intent starter = Screens.nextStarted();
		assertEquals(GalaxyStarterActivity.class.getName(), starter.getComponent().getClassName());
		Screens.open(starter);
		Screens.idle(1500);
		Intent form = Screens.nextStarted();
		assertEquals(GalaxyConfigurationActivity.class.getName(), form.getComponent().getClassName());
		assertEquals(office.getId(), ((Site) form.getParcelableExtra("com.honeywell.galaxy.Site")).getId());
	}

	@Test
	public void gcmInTheForegroundStoresTheTrimmedMessageAndSendsTheCount() {
		// A top task showing the home page makes the GCM service treat the app as in the
		// foreground.
		ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
		top.topActivity = new ComponentName(app, GalaxyHomepageActivity.class);
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(List.of(top));
		GalaxyPanelConstants.currentSitename = "Home";
		GalaxyPanelConstants.isHomeScreen = true;
		gcm(" Alarm at Home ", "Home");
		gcm("Message without a site", null);

		// Only the first count is checked.
		assertEquals(1, (int) counts.get(0));
		assertTrue(GalaxyPanelConstants.isRcRunnig);
		assertMessages("Home", "Alarm at Home");
		assertEquals(0, shadowOf(notifications).size());
	}

	@Test
	public void gcmInTheBackgroundPostsANotificationForTheSite() {
		// No task is set, so the GCM service treats the app as in the background.
		gcm("Alarm at Home", "Home");
		gcm("Fault at Office", "Office");

		assertTrue(counts.isEmpty());
		assertMessages("Office", "Fault at Office", "Home", "Alarm at Home");
		Notification office = shadowOf(notifications).getNotification(2);
		assertEquals("Fault at Office", office.extras.getString(Notification.EXTRA_TEXT));
		Intent open = shadowOf(office.contentIntent).getSavedIntent();
		assertEquals(GalaxyStarterActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("Office", open.getStringExtra("site_name"));
		// Required when targeting Android 12 or later (Robolectric does not enforce it).
		assertTrue(shadowOf(office.contentIntent).isImmutable());
		assertTrue(shadowOf(office.deleteIntent).isImmutable());

		notifications.cancelAll();
		send(office.deleteIntent);
		// As with Firebase, the delete intent resets the GCM counter to 0.
		assertEquals(0, GCMPushReceiverService.MY_NOTIFICATION_ID);
	}

	@Test
	public void gcmAfterAMessageInTheForegroundPostsTheNextInTheBackground() {
		ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
		top.topActivity = new ComponentName(app, GalaxyHomepageActivity.class);
		ShadowActivityManager tasks = shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE));
		tasks.setTasks(List.of(top));
		Intent receive = new Intent().putExtra("message", "Alarm at Home").putExtra("site", "Home");
		// One service instance gets two starts: the first with the home page on top, the second
		// after the task list is emptied.
		ServiceController<GCMPushReceiverService> service = Robolectric.buildService(GCMPushReceiverService.class, receive).create().startCommand(0, 1);
		tasks.setTasks(List.of());
		service.withIntent(new Intent().putExtra("message", "Fault at Office").putExtra("site", "Office")).startCommand(0, 2);
		Screens.idle(1000);

		// The foreground message took no notification id, so the background one posted after it is
		// notification 1.
		assertEquals(List.of(1), counts);
		assertEquals("Fault at Office", shadowOf(notifications).getNotification(1).extras.getString(Notification.EXTRA_TEXT));
	}

	/** The app's process runs, but nothing of it is on screen. */
	private void background() {
		ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
				app.getPackageName(), 1, new String[] {app.getPackageName()});
		// IMPORTANCE_CACHED marks the process as running but not in front.
		process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(List.of(process));
	}

	/** Starts the service the manifest declares for a GCM message, with the message as its extras. */
	private void gcm(String message, String site) {
		Intent receive = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName());
		// Checks that the manifest routes the receive action to GCMPushReceiverService, so the
		// test follows the path a device uses to deliver the message.
		assertEquals(GCMPushReceiverService.class.getName(), app.getPackageManager().resolveService(receive, 0).serviceInfo.name);
		receive.putExtra("from", "sender").putExtra("message", message).putExtra("site", site);
		Robolectric.buildService(GCMPushReceiverService.class, receive).create().startCommand(0, 1);
		Screens.idle(1000);
	}

	private static void send(PendingIntent intent) {
		try {
			intent.send();
		} catch (PendingIntent.CanceledException e) {
			// A cancelled pending intent is rethrown unchecked, so callers need no throws clause.
			throw new IllegalStateException(e);
		}
		Screens.idle(0);
	}

	/** The stored messages, newest first, as site and text pairs. */
	private void assertMessages(String... siteAndText) {
		List<String> stored = new ArrayList<>();
		for (PushMessageData message : dao.getPushMessageList()) {
			// Flattened as site, text, site, text, so a single list comparison checks both order
			// and contents.
			Collections.addAll(stored, message.getSiteName(), message.getPushMsg());
		}
		assertEquals(List.of(siteAndText), stored);
	}
}
