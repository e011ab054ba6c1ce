package com.honeywell.galaxy.activity;

import android.app.Application;
import android.content.Intent;

import com.honeywell.galaxy.Screens;
import com.honeywell.galaxy.dao.impl.GalaxySiteManagerDaoImpl;
import com.honeywell.galaxy.model.Site;
import com.honeywell.galaxyapp.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class StarterFlowTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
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
		Screens.open(next);
	}

	@Test
	public void withTermsAcceptedAndASiteStoredTheSiteListOpens() {
		Screens.click(Screens.open(splash()), R.id.button_accept);
		Screens.click(Screens.open(Screens.nextStarted()), R.id.button_accept);
		Screens.nextStarted();
		Site site = new Site();
		site.setName("Home");
		site.setPanelIP("127.0.0.1");
		site.setPortNumber("10001");
		site.setUserIndex("1");
		GalaxySiteManagerDaoImpl.getSiteManagerDaoImpl(app).addSite(site);

		Intent next = splash();
		assertEquals(GalaxySiteListActivity.class.getName(), next.getComponent().getClassName());
		Screens.open(next);
	}

	/** The starter, after its splash delay. */
	private Intent splash() {
		Screens.open(GalaxyStarterActivity.class);
		Screens.idle(1500);
		return Screens.nextStarted();
	}
}
