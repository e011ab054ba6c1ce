/*
 * Robolectric tests for the push-message flow. They cover the unread badge in the alerts and
 * site-list headers, the site-grouped message list with its swipe-to-delete and reloads, and the
 * dialog that picks a screen from the static GalaxyPanelConstants flags. Because those flags are
 * static, setUp clears every one the tests read and resets the database before each test. Header
 * buttons and the badge are reached through the action bar's custom view, and list rows are read
 * straight from the RecyclerView's children. Each dialog test goes through answer, which opens the
 * dialog, taps a button and returns whatever screen was started next.
 */
package com.honeywell.galaxy.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.honeywell.galaxy.Screens;
import com.honeywell.galaxy.communication.GalaxyPanelConstants;
import com.honeywell.galaxy.dao.impl.GalaxySiteManagerDaoImpl;
import com.honeywell.galaxy.model.Site;
import com.honeywell.galaxyapp.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The push badge, the message list and the message dialog. */
@RunWith(RobolectricTestRunner.class)
public class PushMessagesTest {

	/**
	 * Used for string lookups and intents, and with shadowOf to read which activity was started
	 * next.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	private GalaxySiteManagerDaoImpl dao;

	@Before
	public void setUp() {
		// The database is reset before the DAO is fetched, so the counts and lists asserted below
		// hold only the messages each test adds.
		Screens.freshDatabase();
		dao = GalaxySiteManagerDaoImpl.getSiteManagerDaoImpl(app);
		// These flags are static, so without this reset one test's values would carry into the
		// next test run in the same JVM.
		GalaxyPanelConstants.currentSitename = "";
		GalaxyPanelConstants.isHomeScreen = false;
		GalaxyPanelConstants.isLoginPage = false;
		GalaxyPanelConstants.isRcRunnig = false;
		GalaxyPanelConstants.isRefresh = false;
		GalaxyPanelConstants.isTimeoutStarted = false;
		// The help overlays were seen once.
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putInt(GalaxyPanelConstants.VIEW_COUNT_PUSH_DISPLAY, 1)
				.putInt(GalaxyPanelConstants.VIEW_COUNT_SITE_LIST, 1).commit();
	}

	@Test
	public void thePanelHeadersBadgeFollowsTheUnreadCountAndOpensTheMessages() {
		// With no unread message the badge starts hidden.
		GalaxyAlertsActivity alerts = Screens.open(GalaxyAlertsActivity.class);
		TextView badge = badge(alerts);
		assertEquals(View.INVISIBLE, badge.getVisibility());

		Screens.push("Alarm at Home", "Home");
		assertEquals(View.VISIBLE, badge.getVisibility());
		assertEquals("1", badge.getText().toString());
		for (int i = 0; i < 9; i++) {
			dao.addPushMessage("Office", "Fault " + i);
		}
		// A newly opened screen is read here, which loads its count on creation. One pushed plus
		// nine added gives ten unread, shown as "9+"; with exactly nine the site-list test expects
		// "9".
		assertEquals("9+", badge(Screens.open(GalaxyAlertsActivity.class)).getText().toString());

		// Set beforehand so the assertion below shows that opening the messages clears it.
		GalaxyPanelConstants.isHomeScreen = true;
		tapHeader(alerts, R.id.button1);
		assertEquals(GalaxyDisplayPushMessagesActivity.class.getName(), Screens.nextStarted().getComponent().getClassName());
		assertFalse(GalaxyPanelConstants.isHomeScreen);

		// While a timeout is running the header refuses to navigate: nothing is started and a wait
		// toast is shown instead.
		GalaxyPanelConstants.isTimeoutStarted = true;
		tapHeader(alerts, R.id.button1);
		assertNull(shadowOf(app).getNextStartedActivity());
		assertEquals(app.getString(R.string.wait_previous_action), Screens.toast());
	}

	@Test
	public void theSiteListsHeaderShowsTheBadgeToo() {
		for (int i = 0; i < 9; i++) {
			dao.addPushMessage("Office", "Fault " + i);
		}
		GalaxySiteListActivity list = Screens.open(GalaxySiteListActivity.class);
		// Nine unread is still shown as a number; only more than nine becomes "9+".
		assertEquals("9", badge(list).getText().toString());
		assertEquals(View.VISIBLE, badge(list).getVisibility());
		tapHeader(list, R.id.button1);
		assertEquals(GalaxyDisplayPushMessagesActivity.class.getName(), Screens.nextStarted().getComponent().getClassName());
	}

	@Test
	public void messagesAreGroupedUnderTheirSiteNewestFirstAndASwipeLeftDeletesOne() {
		dao.addPushMessage("Home", "Alarm 1");
		dao.addPushMessage("Office", "Fault 1");
		dao.addPushMessage("Home", "Alarm 2");
		dao.addPushMessage("Cabin", "Tamper 1");
		GalaxyDisplayPushMessagesActivity messages = openMessages();
		// Sites are ordered by their newest message, and each header is followed by its messages
		// newest first. Cabin got the last message, so it leads; Home's newer Alarm 2 comes before
		// Alarm 1.
		assertEquals(List.of("Cabin", "Tamper 1", "Home", "Alarm 2", "Alarm 1", "Office", "Fault 1"), rows(messages));

		// Row 1 is "Tamper 1", Cabin's only message, so deleting it removes the Cabin header too
		// and leaves three stored messages.
		swipeLeft(messages, 1);
		assertEquals(List.of("Home", "Alarm 2", "Alarm 1", "Office", "Fault 1"), rows(messages));
		assertEquals(3, dao.getPushMessageList().size());
	}

	@Test
	public void aSwipeWhileTheListReloadsDeletesTheRowSwiped() {
		dao.addPushMessage("Office", "Fault 1");
		dao.addPushMessage("Office", "Fault 2");
		dao.addPushMessage("Home", "Alarm 1");
		GalaxyDisplayPushMessagesActivity messages = openMessages();
		RecyclerView recycler = recycler(messages);
		// The reload after the first swipe waits for the database while the second swipe is made.
		synchronized (dao) {
			Screens.swipeLeft(recycler, recycler.getChildAt(1));
			// A BLOCKED thread shows that the reload has reached the held lock.
			Screens.await(() -> Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getState() == Thread.State.BLOCKED));
			Screens.swipeLeft(recycler, recycler.getChildAt(2));
		}
		Screens.settle();
		// Only Office and Fault 1 remain, so both swiped messages, Alarm 1 and Fault 2, were
		// deleted rather than rows the pending reload would have shifted into place.
		assertEquals(List.of("Office", "Fault 1"), rows(messages));
	}

	@Test
	public void theListReloadsWhenAMessageArrives() {
		GalaxyDisplayPushMessagesActivity messages = openMessages();
		// txtMsgID is shown while the list is empty and hidden once a row appears.
		assertEquals(View.VISIBLE, messages.findViewById(R.id.txtMsgID).getVisibility());

		Screens.push("Fault at Office", "Office");
		Screens.settle();
		assertEquals(View.GONE, messages.findViewById(R.id.txtMsgID).getVisibility());
		assertEquals(List.of("Office", "Fault at Office"), rows(messages));
	}

	@Test
	public void leavingMarksAllReadAndReturnsToTheHomeScreen() {
		dao.addPushMessage("Home", "Alarm 1");
		dao.addPushMessage("Office", "Fault 1");
		GalaxyDisplayPushMessagesActivity messages = openMessages();
		messages.onBackPressed();

		// Back marks every message as read, brings the home screen forward with CLEAR_TOP and
		// raises the home and refresh flags.
		assertEquals(0, dao.getPushMessageCount());
		Intent home = shadowOf(app).getNextStartedActivity();
		assertEquals(GalaxyHomepageActivity.class.getName(), home.getComponent().getClassName());
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
		assertTrue(messages.isFinishing());
		assertTrue(GalaxyPanelConstants.isHomeScreen);
		assertTrue(GalaxyPanelConstants.isRefresh);

		// Read messages stay listed until a log off drops them.
		assertEquals(List.of("Office", "Fault 1", "Home", "Alarm 1"), rows(openMessages()));
		dao.addPushMessage("Cabin", "Tamper 1");
		messages.logOff();
		assertEquals(List.of("Cabin", "Tamper 1"), rows(openMessages()));
	}

	@Test
	public void fromTheLoginSideCancelMarksAllReadAndOnlyCloses() {
		dao.addPushMessage("Home", "Alarm 1");
		// From the login side, cancel marks the messages read and starts nothing.
		GalaxyPanelConstants.isLoginPage = true;
		GalaxyDisplayPushMessagesActivity messages = openMessages();
		tapHeader(messages, R.id.cancel);

		assertEquals(0, dao.getPushMessageCount());
		assertNull(shadowOf(app).getNextStartedActivity());
		assertTrue(messages.isFinishing());
	}

	@Test
	public void theDialogOnTheSameSitesHomeScreenOnlyCloses() {
		GalaxyPanelConstants.currentSitename = "Home";
		GalaxyPanelConstants.isHomeScreen = true;
		// When the current site's home screen is already showing, positive only closes the dialog
		// and sets isRcRunnig.
		assertNull(answer("Home", R.id.alert_positive));
		assertTrue(GalaxyPanelConstants.isRcRunnig);
	}

	@Test
	public void theDialogOnTheLoginPageOnlyCloses() {
		GalaxyPanelConstants.isLoginPage = true;
		GalaxyPanelConstants.isRcRunnig = true;
		assertNull(answer("Office", R.id.alert_positive));
		assertFalse(GalaxyPanelConstants.isRcRunnig);
	}

	@Test
	public void theDialogOnAnotherScreenOfTheSameSiteOpensItsHomeScreen() {
		GalaxyPanelConstants.currentSitename = "Home";
		// "home" matches the current "Home", so the site comparison ignores case.
		Intent home = answer("home", R.id.alert_positive);
		assertEquals(GalaxyHomepageActivity.class.getName(), home.getComponent().getClassName());
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
		assertTrue(GalaxyPanelConstants.isRefresh);
		assertTrue(GalaxyPanelConstants.isHomeScreen);
		assertFalse(GalaxyPanelConstants.isRcRunnig);
	}

	@Test
	public void theDialogForAnotherSiteLogsOffAndOpensThatSitesForm() {
		Site office = Screens.storeSite("Office");
		dao.addPushMessage("Home", "Alarm 1");
		// One of the two stored messages is updated; after the answer a single one remains.
		dao.updatePushMessage(0);
		dao.addPushMessage("Office", "Fault 1");
		GalaxyPanelConstants.currentSitename = "Home";
		GalaxyPanelConstants.isRefresh = true;

		// Answering for another site logs off: the current site name and isRefresh are cleared,
		// and the form opens for the stored Office site with Adding 0.
		Intent form = answer("Office", R.id.alert_positive);
		assertEquals(GalaxyConfigurationActivity.class.getName(), form.getComponent().getClassName());
		assertEquals(office.getId(), ((Site) form.getParcelableExtra("com.honeywell.galaxy.Site")).getId());
		assertEquals(0, form.getIntExtra("com.honeywell.galaxy.Adding", -1));
		assertEquals("", GalaxyPanelConstants.currentSitename);
		assertFalse(GalaxyPanelConstants.isRefresh);
		assertEquals(1, dao.getPushMessageList().size());
	}

	@Test
	public void cancelOnlyClosesTheDialogAndSetsTheFlags() {
		GalaxyPanelConstants.currentSitename = "Home";
		GalaxyPanelConstants.isHomeScreen = true;
		// Negative on the same site's home screen sets isRcRunnig; for another site it clears both
		// isRcRunnig and isRefresh.
		assertNull(answer("Home", R.id.alert_negative));
		assertTrue(GalaxyPanelConstants.isRcRunnig);

		GalaxyPanelConstants.isRefresh = true;
		assertNull(answer("Office", R.id.alert_negative));
		assertFalse(GalaxyPanelConstants.isRcRunnig);
		assertFalse(GalaxyPanelConstants.isRefresh);
	}

	@Test
	public void aMessageWithoutASiteOnlyCloses() {
		GalaxyPanelConstants.currentSitename = "Home";
		GalaxyPanelConstants.isHomeScreen = true;
		// With a null site name, positive only closes the dialog and leaves isRcRunnig false.
		assertNull(answer(null, R.id.alert_positive));
		assertFalse(GalaxyPanelConstants.isRcRunnig);
	}

	/**
	 * Opens the message dialog as the host does, checks that it shows the message, taps a
	 * button and returns the screen that opened, if any.
	 */
	private Intent answer(String siteName, int button) {
		GalaxyShowPushMessage dialog = Screens.open(new Intent(app, GalaxyShowPushMessage.class)
				.putExtra("PushMessage", "Intruder alarm").putExtra("site_name", siteName));
		// Lets the dialog finish showing before its text is read.
		Screens.settle();
		assertEquals("Intruder alarm", Screens.alert());
		Screens.tapAlert(button);
		assertTrue(dialog.isFinishing());
		assertNull(Screens.alert());
		// Null when the tapped button started no screen.
		return shadowOf(app).getNextStartedActivity();
	}

	private static void tapHeader(Activity activity, int id) {
		activity.getActionBar().getCustomView().findViewById(id).performClick();
		// Lets the click's work run before the caller asserts on it.
		Screens.idle(0);
	}

	private static TextView badge(Activity activity) {
		return (TextView) activity.getActionBar().getCustomView().findViewById(R.id.badge_notification);
	}

	/** The message list, once its background load has filled it. */
	private static GalaxyDisplayPushMessagesActivity openMessages() {
		GalaxyDisplayPushMessagesActivity messages = Screens.open(GalaxyDisplayPushMessagesActivity.class);
		Screens.settle();
		return messages;
	}

	private static RecyclerView recycler(Activity messages) {
		return (RecyclerView) messages.findViewById(R.id.add_header);
	}

	/** The texts of the list's rows: site headers and messages. */
	private static List<String> rows(Activity messages) {
		RecyclerView recycler = recycler(messages);
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < recycler.getChildCount(); i++) {
			// Each child is expected to be a TextView; only rows that are currently laid out are
			// read.
			rows.add(((TextView) recycler.getChildAt(i)).getText().toString());
		}
		return rows;
	}

	/** Swipes the row to the left, as a finger does. */
	private static void swipeLeft(Activity messages, int position) {
		RecyclerView recycler = recycler(messages);
		// The position is a child index among the shown rows, counting site headers.
		Screens.swipeLeft(recycler, recycler.getChildAt(position));
		Screens.settle();
	}
}
