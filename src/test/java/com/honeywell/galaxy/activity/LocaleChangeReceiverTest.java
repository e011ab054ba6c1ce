/*
 * Checks that a system locale-change broadcast makes the next screen opened restart the app, and
 * that it does so only once. The test sends the broadcast, lets it be handled, opens a screen and
 * then inspects the activity that screen started. setUp gives each test a fresh database and
 * clears Global.LOCAL_CHANGED. That flag is static and outlives a test, so a broadcast in one test
 * could otherwise reach the next.
 */
package com.honeywell.galaxy.activity;

import android.app.Application;
import android.content.Intent;

import com.honeywell.galaxy.Screens;
import com.honeywell.galaxy.communication.GalaxyPanelConstants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LocaleChangeReceiverTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		Screens.freshDatabase();
		Global.LOCAL_CHANGED = false;
	}

	@Test
	public void afterALocaleChangeTheNextScreenLogsOffAndRestartsTheApp() {
		// A site name is set first so the test can show that the restart clears it to the empty
		// string.
		GalaxyPanelConstants.currentSitename = "Home";
		app.sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
		// Lets the broadcast be handled before any screen opens.
		Screens.idle(0);

		GalaxyAlertsActivity alerts = Screens.open(GalaxyAlertsActivity.class);
		Intent starter = shadowOf(app).getNextStartedActivity();
		assertEquals(GalaxyStarterActivity.class.getName(), starter.getComponent().getClassName());
		// Masking the flags with restart checks that both bits are set, whatever other flags the
		// intent carries.
		int restart = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
		assertEquals(restart, starter.getFlags() & restart);
		assertTrue(alerts.isFinishing());
		assertEquals("", GalaxyPanelConstants.currentSitename);

		// Only once.
		assertFalse(Screens.open(GalaxyAlertsActivity.class).isFinishing());
		// Nothing queued means the second screen started no restart of its own.
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}
