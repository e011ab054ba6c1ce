package com.honeywell.galaxy;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.messaging.ServiceStarter;
import com.honeywell.galaxy.dao.impl.GalaxySiteManagerDaoImpl;
import com.honeywell.galaxy.model.Site;
import com.honeywell.galaxyapp.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/** Test helper: moves through the app's screens the way the host does. */
public final class Screens {

	private Screens() {
	}

	/**
	 * Forgets the process-wide database helper: each test gets a fresh app data folder, while
	 * the helper singleton would still point at the last test's database.
	 */
	public static void freshDatabase() {
		try {
			Field helper = GalaxySiteManagerDaoImpl.class.getDeclaredField("siteManagerDaoImpl");
			helper.setAccessible(true);
			helper.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Stores a site at 127.0.0.1:10001 for user 1, as the site form does. */
	public static Site storeSite(String name) {
		Site site = new Site();
		site.setName(name);
		site.setUserIndex("1");
		site.setPanelIP("127.0.0.1");
		site.setPortNumber("10001");
		GalaxySiteManagerDaoImpl.getSiteManagerDaoImpl(RuntimeEnvironment.getApplication()).addSite(site);
		return site;
	}

	/**
	 * Lets the given seconds pass on the app's clock, a second at a time with a real pause
	 * between, so that the app's threads (and a panel it talks to) go on meanwhile.
	 */
	public static void elapse(int seconds) {
		for (int i = 0; i < seconds; i++) {
			idle(1000);
			pause();
		}
	}

	/** Runs the main looper and pauses until the condition holds, for up to a real minute. */
	public static void await(BooleanSupplier condition) {
		for (int wait = 0; !condition.getAsBoolean(); wait++) {
			if (wait == PATIENCE) {
				throw new AssertionError("the app did not get there");
			}
			idle(0);
			pause();
		}
	}

	/** Runs the main looper for the given time, as the clock moves on. */
	public static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/**
	 * The next activity the app starts, waiting up to a minute for background tasks that
	 * start it from their onPostExecute.
	 */
	public static Intent nextStarted() {
		// Counted in real pauses: the app's clock (and so System.currentTimeMillis() in this
		// instrumented package) stands still while nothing moves it.
		for (int wait = 0; ; wait++) {
			idle(0);
			Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (intent != null || wait == PATIENCE) {
				return intent;
			}
			pause();
		}
	}

	/** How many pauses a wait takes at most: a minute, for a slow machine's first screens. */
	private static final int PATIENCE = 3000;

	/** Gives the app's background threads 20 real milliseconds. */
	public static void pause() {
		try {
			Thread.sleep(20);
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The screen on top, which goes to the background when another opens. */
	private static ActivityController<? extends Activity> top;

	/**
	 * Opens the screen an intent names, through to resumed and visible. The screen that was on
	 * top is paused and stopped, and destroyed if it was finishing, as on a device.
	 */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T open(Intent intent) {
		try {
			Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
			ActivityController<? extends Activity> below = top;
			if (below != null && (below.get().isDestroyed()
					|| below.get().getApplication() != RuntimeEnvironment.getApplication())) {
				below = null;
			}
			if (below != null) {
				below.pause();
			}
			ActivityController<T> opening = Robolectric.buildActivity(type, intent);
			top = opening;
			T activity = opening.setup().get();
			if (below != null) {
				below.stop();
				if (below.get().isFinishing()) {
					below.destroy();
				}
			}
			idle(0);
			return activity;
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Opens a screen as the app would start it. */
	public static <T extends Activity> T open(Class<T> type) {
		return open(new Intent(RuntimeEnvironment.getApplication(), type));
	}

	/** The message of the app's latest alert (GalaxyWidgets), or null when none shows. */
	public static String alert() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog == null || !dialog.isShowing()) {
			return null;
		}
		TextView message = (TextView) dialog.findViewById(R.id.alert_message);
		return message == null ? null : message.getText().toString();
	}

	/** Taps a button of the app's latest alert. */
	public static void tapAlert(int buttonId) {
		ShadowDialog.getLatestDialog().findViewById(buttonId).performClick();
		idle(0);
	}

	/** The text of the app's latest toast (GalaxyWidgets.customToast). */
	public static String toast() {
		Toast toast = ShadowToast.getLatestToast();
		return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.toast_text)).getText().toString();
	}

	/** Drags a row of a list to the left across the list and lets go, as a finger does. */
	public static void swipeLeft(ViewGroup list, View row) {
		float x = list.getWidth() - 10;
		float y = row.getTop() + row.getHeight() / 2f;
		long down = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			list.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 20, MotionEvent.ACTION_MOVE, x - i * x / 11, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(down, down + 220, MotionEvent.ACTION_UP, x / 11, y, 0));
		idle(1000);
	}

	/** Taps the view with the given id. */
	public static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		idle(0);
	}

	/** Waits for the AsyncTasks started so far (they run one after another), then runs what they posted. */
	public static void settle() {
		CountDownLatch done = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
		try {
			done.await(10, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}
		idle(100);
	}

	/**
	 * Delivers a push data message ("message" and, unless null, "site") as Firebase does: its
	 * ServiceStarter queues the message and starts the messaging service the manifest declares,
	 * which handles it on a background thread and then stops itself. The clock then moves on a
	 * second, as between two real messages.
	 */
	public static void push(String message, String site) {
		Application app = RuntimeEnvironment.getApplication();
		Intent receive = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", message);
		if (site != null) {
			receive.putExtra("site", site);
		}
		Service service;
		try {
			Method starter = ServiceStarter.class.getDeclaredMethod("getInstance");
			starter.setAccessible(true);
			((ServiceStarter) starter.invoke(null)).startMessagingService(app, receive);
			Intent start = shadowOf(app).getNextStartedService();
			Class<? extends Service> type = Class.forName(start.getComponent().getClassName()).asSubclass(Service.class);
			service = Robolectric.buildService(type, start).create().startCommand(0, 1).get();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		for (int wait = 0; !shadowOf(service).isStoppedBySelf() && wait < 500; wait++) {
			pause();
		}
		idle(1000);
	}
}
