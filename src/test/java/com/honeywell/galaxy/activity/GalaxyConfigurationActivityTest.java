/*
 * Checks the site form on its own against a fresh database. It covers the input checks in the
 * order the connect button applies them, storing or not storing on connect depending on the save
 * tick, save-only mode with duplicate names, edit mode, back navigation, the info alerts and the
 * header's hidden server-type chooser. form() opens the activity with the mode extra and an
 * optional site, and fill() types a full valid entry. Results are read from the DAO, from the next
 * started intent, and from the alert or toast shown.
 */
package com.honeywell.galaxy.activity;

import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GalaxyConfigurationActivityTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private GalaxySiteManagerDaoImpl dao;

	@Before
	public void setUp() {
		// Each test starts with no stored sites, so the site counts below begin at zero.
		Screens.freshDatabase();
		dao = GalaxySiteManagerDaoImpl.getSiteManagerDaoImpl(app);
	}

	@Test
	public void eachInputCheckStopsTheConnectWithItsMessage() {
		GalaxyConfigurationActivity form = form(0, null);
		// The port field starts filled in, so it is the only field that must be cleared to reach
		// its check.
		assertEquals("10001", text(form, R.id.portNumber));

		// The checks run in a fixed order and stop at the first failure. Each step fixes one field
		// to reach the next.
		assertRefused(form, R.string.name_your_site);
		type(form, R.id.editSite, "Home");
		// PINs of three and seven digits are both refused and four digits passes, so the check is
		// on length both ways.
		type(form, R.id.editUserPin, "123");
		assertRefused(form, R.string.incorrectpin);
		type(form, R.id.editUserPin, "1234567");
		assertRefused(form, R.string.incorrectpin);
		type(form, R.id.editUserPin, "1234");
		assertRefused(form, R.string.incorrectuserindex);
		type(form, R.id.editIndex, "1");
		type(form, R.id.editIPAddress, "not an address");
		assertRefused(form, R.string.incorrect_ipurl_format);
		type(form, R.id.editIPAddress, "127.0.0.1");
		type(form, R.id.portNumber, "");
		assertRefused(form, R.string.blank_port);
		// None of the refused connects stored a site.
		assertEquals(0, dao.getSitesCount());
	}

	@Test
	public void connectWithTheSaveTickStoresTheSiteAndOpensTheConnection() {
		GalaxyConfigurationActivity form = form(0, null);
		fill(form, "Home");
		((CheckBox) form.findViewById(R.id.checkBoxSave)).setChecked(true);
		Screens.click(form, R.id.btnConnect);

		// Connect starts the connection screen with IS_SAVED set and the Site parcel, which
		// carries the PIN as typed.
		Intent connect = shadowOf(app).getNextStartedActivity();
		assertEquals(GalaxyConnectionActivity.class.getName(), connect.getComponent().getClassName());
		assertTrue(connect.getBooleanExtra("IS_SAVED", false));
		Site site = connect.getParcelableExtra("com.honeywell.galaxy.Site");
		assertEquals("1234", site.getUserPin());
		// The parcel's id is the stored row's id, so the stored site can be read back by it.
		assertEquals("Home", dao.getSite(site.getId()).getName());
		assertEquals("192.168.1.20", dao.getSite(site.getId()).getPanelIP());
		assertTrue(form.isFinishing());
	}

	@Test
	public void connectWithoutTheTickStoresNothing() {
		GalaxyConfigurationActivity form = form(0, null);
		fill(form, "Home");
		Screens.click(form, R.id.btnConnect);

		// Defaulting to true means the test fails unless the extra is present and false.
		assertFalse(shadowOf(app).getNextStartedActivity().getBooleanExtra("IS_SAVED", true));
		assertEquals(0, dao.getSitesCount());
	}

	@Test
	public void saveOnlyStoresAndADuplicateNameIsRefused() {
		GalaxyConfigurationActivity form = form(2, null);
		fill(form, "Home");
		// Mode 2 stores the site and finishes with a toast instead of connecting.
		Screens.click(form, R.id.btnConnect);
		assertEquals(app.getString(R.string.sites_added_successfully), Screens.toast());
		assertTrue(form.isFinishing());
		assertEquals(1, dao.getSitesCount());

		form = form(2, null);
		fill(form, "Home");
		Screens.click(form, R.id.btnConnect);
		// A second site with the same name is refused with an alert, and the form stays open.
		assertEquals(app.getString(R.string.site_already_added), Screens.alert());
		assertFalse(form.isFinishing());
		assertEquals(1, dao.getSitesCount());
	}

	@Test
	public void editModeModifiesTheStoredSite() {
		Site site = Screens.storeSite("Home");
		Screens.storeSite("Office");
		GalaxyConfigurationActivity form = form(1, site);
		// In edit mode the connect button is gone and save is used.
		assertEquals(View.GONE, form.findViewById(R.id.btnConnect).getVisibility());
		type(form, R.id.editIPAddress, "panel.example.org");
		Screens.click(form, R.id.btnSave);
		assertEquals("panel.example.org", dao.getSite(site.getId()).getPanelIP());
		assertEquals(app.getString(R.string.modified_successfully), Screens.toast());

		form = form(1, site);
		// Renaming to another stored site's name is refused and the stored name is unchanged.
		type(form, R.id.editSite, "Office");
		Screens.click(form, R.id.btnSave);
		assertEquals(app.getString(R.string.site_already_added), Screens.alert());
		assertEquals("Home", dao.getSite(site.getId()).getName());
	}

	@Test
	public void backReturnsToTheListExceptFromSaveOnly() {
		// Back from mode 0 starts the site list.
		form(0, null).onBackPressed();
		assertEquals(GalaxySiteListActivity.class.getName(),
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		GalaxyConfigurationActivity saveOnly = form(2, null);
		// From mode 2, back only finishes, and nothing is started.
		saveOnly.onBackPressed();
		assertTrue(saveOnly.isFinishing());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void infoIconsAndTheMessageExtraShowAlerts() {
		// The MSG extra is shown as an alert as soon as the form opens.
		Intent intent = new Intent(app, GalaxyConfigurationActivity.class).putExtra("MSG", "Connection with site was lost");
		GalaxyConfigurationActivity form = Screens.open(intent);
		assertEquals("Connection with site was lost", Screens.alert());
		Screens.tapAlert(R.id.alert_center);

		// The PIN's info icon appears once its field has focus.
		form.findViewById(R.id.editUserPin).requestFocus();
		assertEquals(View.VISIBLE, form.findViewById(R.id.imgInfoUserPin).getVisibility());
		Screens.click(form, R.id.imgInfoUserPin);
		assertEquals(app.getString(R.string.connection_userpin_info), Screens.alert());
	}

	@Test
	public void sevenTapsOnTheHeaderChooseTheServerType() {
		View header = form(0, null).getActionBar().getCustomView();
		// Cancel leaves the production flag on and the stored server type at 1, even though QA was
		// ticked.
		tapSeven(header);
		Screens.tapAlert(R.id.radio_qa);
		Screens.tapAlert(R.id.server_type_cancel);
		assertTrue(GalaxyPanelConstants.isProdType);
		assertEquals(1, PreferenceManager.getDefaultSharedPreferences(app).getInt("serverType", 1));

		tapSeven(header);
		Screens.tapAlert(R.id.radio_qa);
		// OK with QA ticked clears the flag and stores 0.
		Screens.tapAlert(R.id.server_type_ok);
		assertFalse(GalaxyPanelConstants.isProdType);
		assertEquals(0, PreferenceManager.getDefaultSharedPreferences(app).getInt("serverType", 1));
	}

	private static void tapSeven(View header) {
		// Six taps show no alert, which proves the chooser waits for the seventh.
		for (int i = 0; i < 6; i++) {
			header.performClick();
		}
		assertNull(Screens.alert());
		header.performClick();
		Screens.idle(0);
	}

	private GalaxyConfigurationActivity form(int mode, Site site) {
		Intent intent = new Intent(app, GalaxyConfigurationActivity.class)
				.putExtra("com.honeywell.galaxy.Adding", mode);
		if (site != null) {
			intent.putExtra("com.honeywell.galaxy.Site", site);
		}
		return Screens.open(intent);
	}


	private static void fill(GalaxyConfigurationActivity form, String name) {
		type(form, R.id.editSite, name);
		// A full entry that passes every check the connect button runs.
		type(form, R.id.editPassword, "543210");
		type(form, R.id.editIndex, "1");
		type(form, R.id.editUserPin, "1234");
		type(form, R.id.editIPAddress, "192.168.1.20");
	}

	private void assertRefused(GalaxyConfigurationActivity form, int message) {
		Screens.click(form, R.id.btnConnect);
		assertEquals(app.getString(message), Screens.alert());
		// The alert is dismissed so the next check's alert is the one read.
		Screens.tapAlert(R.id.alert_center);
		// A refusal must start no activity.
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	private static void type(GalaxyConfigurationActivity form, int id, String text) {
		((EditText) form.findViewById(id)).setText(text);
	}

	private static String text(GalaxyConfigurationActivity form, int id) {
		return ((EditText) form.findViewById(id)).getText().toString();
	}
}
