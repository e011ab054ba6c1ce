/*
 * Robolectric walk through the starter's flow. After a splash delay the starter starts the EULA,
 * then the terms, then the site form. Once the terms are accepted and a site is stored, it opens
 * the site list instead, and with a "site_name" extra it opens that site's form. Each step opens
 * the queued intent, clicks a button and takes the next queued start, so every start a test
 * triggers must be consumed before the test checks a later one.
 */
package com.honeywell.galaxy.activity;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;

import com.honeywell.galaxy.Screens;
import com.honeywell.galaxy.model.Site;
import com.honeywell.galaxyapp.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StarterFlowTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		// A fresh database per test keeps sites stored by one test from steering another test's
		// route.
		Screens.freshDatabase();
	}

	@Test
	public void firstRunGoesThroughEulaAndTermsToTheEmptySiteForm() {
		Intent next = splash();
		assertEquals(GalaxyEulaActivity.class.getName(), next.getComponent().getClassName());

		Screens.click(Screens.open(next), R.id.button_accept);
		next = Screens.nextStarted();
		assertEquals(GalaxyTermsActivity.class.getName(), next.getComponent().getClassName());

		Screens.click(Screens.open(next), R.id.button_accept);
		next = Screens.nextStarted();
		assertEquals(GalaxyConfigurationActivity.class.getName(), next.getComponent().getClassName());
		// Opening the form checks that it starts from an intent that carries no site.
		Screens.open(next);
	}

	@Test
	public void withTermsAcceptedAndASiteStoredTheSiteListOpens() {
		acceptEulaAndTerms();
		Screens.storeSite("Home");

		Intent next = splash();
		assertEquals(GalaxySiteListActivity.class.getName(), next.getComponent().getClassName());
		Screens.open(next);
	}

	@Test
	public void denyingTheEulaLeavesTheAppAndTheEulaComesBackNextTime() {
		GalaxyEulaActivity eula = Screens.open(splash());
		Screens.click(eula, R.id.button_deny);
		Intent starter = shadowOf(app).getNextStartedActivity();
		assertEquals(GalaxyStarterActivity.class.getName(), starter.getComponent().getClassName());
		// Masking with the flag checks only that NO_HISTORY is set, whatever other flags the
		// intent carries.
		assertEquals(Intent.FLAG_ACTIVITY_NO_HISTORY, starter.getFlags() & Intent.FLAG_ACTIVITY_NO_HISTORY);

		// The denial is not stored, so the next start shows the EULA again.
		assertEquals(GalaxyEulaActivity.class.getName(), splash().getComponent().getClassName());
	}

	@Test
	public void acceptedTermsShowOnlyDone() {
		acceptEulaAndTerms();
		GalaxyTermsActivity terms = Screens.open(GalaxyTermsActivity.class);
		assertEquals(View.GONE, terms.findViewById(R.id.button_accept).getVisibility());
		assertEquals(View.GONE, terms.findViewById(R.id.button_deny).getVisibility());
		Screens.click(terms, R.id.button_done);
		assertTrue(terms.isFinishing());
	}

	@Test
	public void acceptingTheTermsMovesTheOldAppsSiteIntoTheForm() {
		// A "LoginPrefs" file with rememberCon set holds a remembered host and user index;
		// accepting the terms copies both into the new form.
		SharedPreferences old = app.getSharedPreferences("LoginPrefs", Context.MODE_PRIVATE);
		old.edit().putBoolean("rememberCon", true).putString("ipAddrOrDomainName", "panel.example.org")
				.putString("userIndex", "7").commit();
		Screens.click(Screens.open(splash()), R.id.button_accept);
		Screens.click(Screens.open(Screens.nextStarted()), R.id.button_accept);

		GalaxyConfigurationActivity form = Screens.open(Screens.nextStarted());
		assertEquals("panel.example.org", ((EditText) form.findViewById(R.id.editIPAddress)).getText().toString());
		assertEquals("7", ((EditText) form.findViewById(R.id.editIndex)).getText().toString());
		// The old file is emptied, so the copy happens only once.
		assertTrue(old.getAll().isEmpty());
	}

	@Test
	public void aPushsSiteNameOpensThatSitesForm() {
		acceptEulaAndTerms();
		Site home = Screens.storeSite("Home");

		// The lookup ignores case: "home" finds the stored "Home", and the form gets that stored
		// site, port 10001 included.
		Site site = pushRoute("home").getParcelableExtra("com.honeywell.galaxy.Site");
		assertEquals(home.getId(), site.getId());
		assertEquals("10001", site.getPortNumber());
		// A name with no stored site gives a new site with that name and a negative id.
		site = pushRoute("Cabin").getParcelableExtra("com.honeywell.galaxy.Site");
		assertEquals("Cabin", site.getName());
		assertTrue(site.getId() < 0);
	}

	/**
	 * Opens the starter with the site name as its "site_name" extra, as a notification's content
	 * intent does, waits out the splash delay and returns the form intent it started.
	 */
	private Intent pushRoute(String siteName) {
		Screens.open(new Intent(app, GalaxyStarterActivity.class).putExtra("site_name", siteName));
		Screens.idle(1500);
		Intent form = Screens.nextStarted();
		assertEquals(GalaxyConfigurationActivity.class.getName(), form.getComponent().getClassName());
		return form;
	}

	private void acceptEulaAndTerms() {
		Screens.click(Screens.open(splash()), R.id.button_accept);
		Screens.click(Screens.open(Screens.nextStarted()), R.id.button_accept);
		// The form intent is taken off the queue so that the test's next check sees only later
		// starts.
		Screens.nextStarted();
	}

	/** The starter, after its splash delay. */
	private Intent splash() {
		Screens.open(GalaxyStarterActivity.class);
		// Idling 1500 ms lets the starter's delayed step run, so the next screen has been started.
		Screens.idle(1500);
		return Screens.nextStarted();
	}
}
