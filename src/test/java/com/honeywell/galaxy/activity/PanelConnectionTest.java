/*
 * Checks logging on to a panel through the site form. It covers key generation and reuse, the
 * message each refusal brings back, the lock after five failed PINs, a port with nothing
 * listening, and an older firmware. form, attempt, home, logOff and store come from WithPanel, and
 * each attempt returns the intent that follows. A refusal returns to GalaxyConfigurationActivity
 * with its message in the "MSG" extra, and assertRefused checks it both there and as the alert the
 * reopened form shows.
 */
package com.honeywell.galaxy.activity;

import android.content.Intent;
import android.widget.EditText;

import com.honeywell.galaxy.Screens;
import com.honeywell.galaxy.dao.impl.GalaxySiteManagerDaoImpl;
import com.honeywell.galaxy.model.Site;
import com.honeywell.galaxy.utils.SecurePreferences;
import com.honeywell.galaxyapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PanelConnectionTest extends WithPanel {

	@Test
	public void aRightPinOpensTheHomeScreenWithKeysMadeOnceAndKeptSecurely() {
		logOff(home());
		// Logging on and off leaves a flag in SecurePreferences saying the keys were made.
		assertTrue(new SecurePreferences(app).getBoolean("encKeysGeneratedCon", false));
		// With the in-memory key cleared, the second logon cannot reuse it; the panel sees the
		// same key both times, so the key was kept and not made again.
		GalaxyConnectionActivity.encPublicKeyString = null;
		home();
		assertEquals(2, panel.keysSeen().size());
		assertEquals(128 * 2, panel.keysSeen().get(0).length());
		assertEquals(panel.keysSeen().get(0), panel.keysSeen().get(1));
	}

	@Test
	public void eachRefusalShowsItsOwnMessageOnTheSiteForm() {
		assertRefused(form(site), "543210", "4321", R.string.invalid_user_pin);
		// A five-digit PIN gets its own range message, separate from a wrong four-digit PIN.
		assertRefused(form(site), "543210", "12345", R.string.invalid_user_pin_range);
		assertRefused(form(site), "000000", "1234", R.string.invalid_connection_password);
		// The panel reports being in use until busy(false), which later attempts in this test
		// need.
		panel.busy(true);
		assertRefused(form(site), "543210", "1234", R.string.msg_panel_in_use);
		panel.busy(false);
		// Only the site object passed to the form changes; the index 7 is refused by the panel.
		site.setUserIndex("7");
		assertRefused(form(site), "543210", "1234", R.string.invalid_user_index);
	}

	@Test
	public void theFifthFailureLocksTheSiteForFiveMinutes() {
		Intent next = form(site);
		// Each attempt starts from the intent the last one returned, so the five failures go
		// through the form in turn.
		for (int i = 0; i < 5; i++) {
			next = attempt(next, "543210", "4321");
		}
		assertEquals(5, stored().getFailAttempts());
		// After five failures even the right PIN is refused with the blocked message.
		GalaxyConfigurationActivity again = Screens.open(next);
		((EditText) again.findViewById(R.id.editUserPin)).setText("1234");
		Screens.click(again, R.id.btnConnect);
		Screens.open(Screens.nextStarted());
		String blocked = Screens.alert();
		assertTrue(blocked, blocked.startsWith(app.getString(R.string.msg_user_blocked)));
		// The message ends with the lock time: "5 " followed by the minutes word.
		assertTrue(blocked, blocked.endsWith("5 " + app.getString(R.string.text_minutes)));
		// Its button returns to the site form, and the countdown left behind opens nothing more.
		Screens.tapAlert(R.id.alert_center);
		Screens.open(Screens.nextStarted());
		// Moving the clock six minutes on lets any countdown fire; no started activity shows it
		// ended along with the screen.
		Screens.idle(6 * 60000);
		assertNull(shadowOf(app).getNextStartedActivity());

		// Five minutes later the count starts again and the right PIN gets in.
		Site later = stored();
		// Moves the stored last failure six minutes back instead of waiting, since the lock is
		// measured from that stored time.
		later.setLastFailTime(later.getLastFailTime() - 6 * 60000);
		GalaxySiteManagerDaoImpl.getSiteManagerDaoImpl(app).updateSite(later);
		assertEquals(GalaxyHomepageActivity.class.getName(), attempt(form(stored()), "543210", "1234").getComponent().getClassName());
		// A successful logon sets the failure count back to 0.
		assertEquals(0, stored().getFailAttempts());
	}

	@Test
	public void aPortWhereNothingListensGivesTheHostPortMessage() throws Exception {
		int closed;
		// Binding port 0 takes a free port from the system; closing it at once leaves a port where
		// nothing listens, so the connection is refused.
		try (ServerSocket free = new ServerSocket(0)) {
			closed = free.getLocalPort();
		}
		assertRefused(form(store("Shed", closed)), "543210", "1234", R.string.msg_panel_port);
	}

	@Test
	public void anOldFirmwarePanelConnectsAndRefusesInItsOwnWay() throws Exception {
		panel.stop();
		// The shared panel is replaced by one built with older firmware; a wrong PIN then brings
		// connection_invalid_entry instead of invalid_user_pin.
		panel = panel().firmware(66, 2, 5, false).start();
		site = store("Old", panel.port());
		assertRefused(form(site), "543210", "4321", R.string.connection_invalid_entry);
		assertRefused(form(site), "000000", "1234", R.string.invalid_connection_password);
		home();
	}

	private Site stored() {
		// Reads the site afresh from the database, since the failure count and time are stored
		// there and not in the site object held by the test.
		return GalaxySiteManagerDaoImpl.getSiteManagerDaoImpl(app).getSite(site.getId());
	}

	private void assertRefused(Intent form, String password, String pin, int message) {
		Intent next = attempt(form, password, pin);
		// A refusal always leads back to the site form and never onward.
		assertEquals(GalaxyConfigurationActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(app.getString(message), next.getStringExtra("MSG"));
		Screens.open(next);
		assertEquals(app.getString(message), Screens.alert());
	}
}
