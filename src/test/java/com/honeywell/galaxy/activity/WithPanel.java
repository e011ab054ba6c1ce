/*
 * Base for tests that talk to a panel on loopback. Before each test it resets static app state,
 * marks the help overlays as seen, starts a Panel and stores a site "Home" that points at the
 * panel's port. Helpers drive the site form and the connection screen up to the home screen. After
 * each test the comms loop is told to stop and is awaited, because its run flag is a static shared
 * by every connection.
 */
package com.honeywell.galaxy.activity;

import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.CheckBox;
import android.widget.EditText;

import com.honeywell.galaxy.Screens;
import com.honeywell.galaxy.communication.GalaxyCommunicationAsyncTask;
import com.honeywell.galaxy.communication.GalaxyPanelConstants;
import com.honeywell.galaxy.dao.impl.GalaxySiteManagerDaoImpl;
import com.honeywell.galaxy.model.Site;
import com.honeywell.galaxyapp.R;

import host.panel.Panel;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;

import static org.junit.Assert.assertEquals;

/** Test base: a panel stand-in on loopback, a stored site "Home" for it, and the way in. */
public abstract class WithPanel {

	protected final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Both are set fresh for each test by startPanel; site is the stored "Home" that points at
	 * panel's port.
	 */
	protected Panel panel;
	protected Site site;

	/** The panel of a test: user 1 (PIN 1234, level 4), two groups, new firmware. */
	protected Panel panel() {
		// Subclasses may override this to give the panel other users or groups; home() connects
		// with the defaults shown here.
		return new Panel().password("543210").user(1, "1234", 4)
				.group("Ground floor", 2).group("Garage", 0);
	}

	@Before
	public void startPanel() throws IOException {
		Screens.freshDatabase();
		// These statics survive from one test to the next in the same process, so they are reset
		// before each test.
		Global.NOOFALARAM = 0;
		GalaxyPanelConstants.firsttime = false;
		// The help overlays were seen once.
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putInt(GalaxyPanelConstants.VIEW_COUNT_SEQURITY, 1)
				.putInt(GalaxyPanelConstants.VIEW_COUNT_GROUP_LIST, 1)
				.putInt(GalaxyPanelConstants.VIEW_COUNT_EVENTS, 1)
				.putInt(GalaxyPanelConstants.VIEW_COUNT_KEYPAD, 1)
				.putInt(GalaxyPanelConstants.VIEW_COUNT_OUTPUT, 1).commit();
		// The site is stored after the start because the port is known only then.
		panel = panel().start();
		site = store("Home", panel.port());
	}

	@After
	public void stopPanel() throws IOException {
		// Order matters: the flag is cleared and the waiter thread stopped before the panel goes
		// away, and then the loop is awaited.
		GalaxyPanelConstants.runCommunication = false;
		if (GalaxyPanelConstants.waiter != null) {
			GalaxyPanelConstants.waiter.stopThread();
		}
		panel.stop();
		commsEnded();
	}

	/** Logs off from a panel screen, as its logout does, before another connection. */
	protected static void logOff(GalaxyBaseActivity screen) {
		screen.logOff();
		commsEnded();
	}

	/**
	 * Waits for the comms loop, which ends at its next pass. It must be gone before the next
	 * connection starts one, or the shared runCommunication flag would keep it going.
	 */
	private static void commsEnded() {
		// Polls every live thread's stack until none of them has a GalaxyCommunicationAsyncTask
		// frame.
		Screens.await(() -> Thread.getAllStackTraces().values().stream().noneMatch(WithPanel::inCommsLoop));
		Screens.idle(0);
	}

	private static boolean inCommsLoop(StackTraceElement[] stack) {
		// A frame counts only if its class name equals GalaxyCommunicationAsyncTask exactly;
		// frames of its inner or anonymous classes, whose names carry a $ suffix, do not match.
		for (StackTraceElement frame : stack) {
			if (frame.getClassName().equals(GalaxyCommunicationAsyncTask.class.getName())) {
				return true;
			}
		}
		return false;
	}

	protected Site store(String name, int port) {
		Site stored = new Site();
		stored.setName(name);
		stored.setUserIndex("1");
		stored.setPanelIP("127.0.0.1");
		stored.setPortNumber(String.valueOf(port));
		GalaxySiteManagerDaoImpl.getSiteManagerDaoImpl(app).addSite(stored);
		return stored;
	}

	/** The site form for a site, as the site list opens it. */
	protected Intent form(Site site) {
		return new Intent(app, GalaxyConfigurationActivity.class).putExtra("com.honeywell.galaxy.Site", site);
	}

	/**
	 * Types the password and PIN into a site form and connects: the screen the connection screen
	 * goes on to (the home screen, or the site form with its message).
	 */
	protected Intent attempt(Intent form, String password, String pin) {
		// The save box is ticked before connecting, and the connection screen must be the next
		// start. Whatever that screen starts next is returned without being opened.
		GalaxyConfigurationActivity screen = Screens.open(form);
		((EditText) screen.findViewById(R.id.editPassword)).setText(password);
		((EditText) screen.findViewById(R.id.editUserPin)).setText(pin);
		((CheckBox) screen.findViewById(R.id.checkBoxSave)).setChecked(true);
		Screens.click(screen, R.id.btnConnect);
		Intent connecting = Screens.nextStarted();
		assertEquals(GalaxyConnectionActivity.class.getName(), connecting.getComponent().getClassName());
		Screens.open(connecting);
		return Screens.nextStarted();
	}

	/**
	 * Connects to the site with the right PIN: the home screen, opened (on new firmware) once the
	 * panel's first poll has come in, which on a device takes milliseconds.
	 */
	protected GalaxyHomepageActivity home() {
		// These match panel(): password "543210" and user 1's PIN "1234".
		Intent next = attempt(form(site), "543210", "1234");
		assertEquals(GalaxyHomepageActivity.class.getName(), next.getComponent().getClassName());
		// On old firmware the wait ends at once; on new firmware it lasts until the first poll has
		// filled pollRepPanelInfo.
		Screens.await(() -> !GalaxyPanelConstants.isNewFirmware || GalaxyPanelConstants.pollRepPanelInfo != null);
		return Screens.open(next);
	}
}
