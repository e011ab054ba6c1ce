/*
 * Robolectric tests of a logged-in session against the panel from WithPanel. They drive the home
 * screen's side menu, the logout and back-press prompts, the idle timeout and a dropped link,
 * checking that each ends at the site form or the starter with the communication flag set as
 * expected. The menu's rows shift with the number of stored sites: with just Home, row 2 adds a
 * site and rows 3, 4 and 5 are help, push and logout. The drawer is found as the decor view's
 * first child, and rows are tapped by building them from the adapter.
 */
package com.honeywell.galaxy.activity;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.honeywell.galaxy.Screens;
import com.honeywell.galaxy.communication.GalaxyCommunicationAsyncTask;
import com.honeywell.galaxy.communication.GalaxyPanelConstants;
import com.honeywell.galaxy.dao.impl.GalaxySiteManagerDaoImpl;
import com.honeywell.galaxy.listeners.GalaxyConnectionListener;
import com.honeywell.galaxy.model.Site;
import com.honeywell.galaxyapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicBoolean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SessionTest extends WithPanel {

	@Test
	public void theSideMenuSwitchesToAnotherSiteAfterAsking() {
		store("Office", panel.port());
		GalaxyHomepageActivity home = home();
		toggle(home);
		assertTrue(menu(home).isDrawerOpen(Gravity.START));
		// Row 1 is the current site, so tapping it only closes the drawer.
		tapMenu(home, 1);
		assertFalse(menu(home).isDrawerOpen(Gravity.START));

		toggle(home);
		// With Office stored, row 2 is Office, so switching asks first and then opens Office's
		// form with communication stopped.
		tapMenu(home, 2);
		assertEquals(String.format(app.getString(R.string.sitechange_question), "Home", "Office"), Screens.alert());
		Screens.tapAlert(R.id.alert_positive);
		Intent form = shadowOf(app).getNextStartedActivity();
		assertEquals(GalaxyConfigurationActivity.class.getName(), form.getComponent().getClassName());
		assertEquals("Office", ((Site) form.getParcelableExtra("com.honeywell.galaxy.Site")).getName());
		assertFalse(GalaxyPanelConstants.runCommunication);
	}

	@Test
	public void theSideMenuAddsSitesUpToItsLimit() {
		GalaxyHomepageActivity home = home();
		toggle(home);
		tapMenu(home, 2);
		// With only Home stored, row 2 is the add row.
		assertEquals(2, shadowOf(app).getNextStartedActivity().getIntExtra("com.honeywell.galaxy.Adding", -1));

		for (int i = 2; i <= 5; i++) {
			store("Site " + i, panel.port());
		}
		home = Screens.open(new Intent(app, GalaxyHomepageActivity.class));
		toggle(home);
		// Home plus Site 2 to Site 5 makes five sites, which pushes the add row to position 6;
		// tapping it there shows the limit alert and starts nothing.
		tapMenu(home, 6);
		assertEquals(app.getString(R.string.site_maxlimit), Screens.alert());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void helpResetsTheOverlaysAndPushOpensTheAccountHub() {
		GalaxyHomepageActivity home = home();
		toggle(home);
		tapMenu(home, 3);
		// Help resets the overlay view count to 0 and reopens the home screen.
		assertEquals(0, PreferenceManager.getDefaultSharedPreferences(app).getInt(GalaxyPanelConstants.VIEW_COUNT_SEQURITY, -1));
		assertEquals(GalaxyHomepageActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		tapMenu(home, 4);
		assertEquals(GalaxyPushNotificationActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertTrue(home.isFinishing());
	}

	@Test
	public void logoutAsksThenLogsOffAndReturnsToTheStarter() {
		GalaxyHomepageActivity home = home();
		toggle(home);
		tapMenu(home, 5);
		assertEquals(app.getString(R.string.logout_question), Screens.alert());
		// Declining the logout keeps communication running.
		Screens.tapAlert(R.id.alert_negative);
		assertTrue(GalaxyPanelConstants.runCommunication);

		// An unread message makes the back press warn about pending notifications before logging
		// off.
		GalaxySiteManagerDaoImpl.getSiteManagerDaoImpl(app).addPushMessage("Home", "Alarm at Home");
		home.onBackPressed();
		assertEquals(app.getString(R.string.pending_notific_alert), Screens.alert());
		Screens.tapAlert(R.id.alert_positive);
		assertFalse(GalaxyPanelConstants.runCommunication);
		Intent starter = Screens.nextStarted();
		assertEquals(GalaxyStarterActivity.class.getName(), starter.getComponent().getClassName());
		// The starter opens with CLEAR_TASK.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK, starter.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK);
		// The link's logoff reaches the panel before the link closes.
		Screens.await(() -> panel.logoffs() == 1);
	}

	@Test
	public void anIdleSessionTimesOut() {
		home();
		// Advances the clock by GalaxyPanelConstants.timeout divided by 1000 plus 5, which passes
		// the idle limit.
		Screens.elapse(GalaxyPanelConstants.timeout / 1000 + 5);
		Intent form = Screens.nextStarted();
		assertEquals(GalaxyConfigurationActivity.class.getName(), form.getComponent().getClassName());
		assertEquals(app.getString(R.string.connection_timeout) + app.getString(R.string.msg_reconnect),
				form.getStringExtra("MSG"));
		assertEquals("Home", ((Site) form.getParcelableExtra("com.honeywell.galaxy.Site")).getName());
	}

	@Test
	public void aDroppedLinkShowsTheSiteFormWithConnectionLost() throws Exception {
		home();
		panel.drop();
		Intent form = Screens.nextStarted();
		assertEquals(GalaxyConfigurationActivity.class.getName(), form.getComponent().getClassName());
		assertEquals(app.getString(R.string.socket_fail), form.getStringExtra("MSG"));
		assertFalse(GalaxyPanelConstants.runCommunication);
	}

	@Test
	public void aDroppedLinkReachesTheSiteFormWhenTwoListenersLogOffAsTheyAreTold() throws Exception {
		home();
		// Beside the home screen, a listener that logs off as logOff does: whichever is told
		// first clears the set while the other is still left in it.
		AtomicBoolean told = new AtomicBoolean();
		GalaxyCommunicationAsyncTask.addGalaxyConnectionListener(new GalaxyConnectionListener() {
			public void onConnectionState(int connectionState) {
				told.set(true);
				GalaxyCommunicationAsyncTask.removeAllListeners();
			}

			public void onPollResponseChanges() {
			}

			public void onStatusChange(short status) {
			}

			public void onMessage(String message) {
			}
		});
		// Holding the listeners' lock keeps the link's own closeConnection from clearing them
		// before they are told that the link broke.
		synchronized (GalaxyCommunicationAsyncTask.class) {
			panel.drop();
			Screens.await(told::get);
		}
		// Even though the extra listener cleared the set while the drop was being reported, the
		// home screen was still told and opens the form.
		Intent form = Screens.nextStarted();
		assertEquals(GalaxyConfigurationActivity.class.getName(), form.getComponent().getClassName());
		assertEquals(app.getString(R.string.socket_fail), form.getStringExtra("MSG"));
	}

	private static DrawerLayout menu(Activity screen) {
		// The DrawerLayout is the first child of the window's decor view.
		return (DrawerLayout) ((android.view.ViewGroup) screen.getWindow().getDecorView()).getChildAt(0);
	}

	/** Taps the header's menu button. */
	private static void toggle(Activity screen) {
		screen.getActionBar().getCustomView().findViewById(R.id.btn_slide).performClick();
		Screens.idle(0);
	}

	/** Taps the side menu's row at the position (0 is its header). */
	private static void tapMenu(Activity screen, int position) {
		ListView list = (ListView) screen.getWindow().getDecorView().findViewById(android.R.id.list);
		ListAdapter rows = list.getAdapter();
		// The row is built from the adapter, since it may not be laid out; performItemClick then
		// needs the view, its position and its id.
		View row = rows.getView(position, null, list);
		list.performItemClick(row, position, rows.getItemId(position));
		Screens.idle(0);
	}
}
