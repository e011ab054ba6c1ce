/*
 * Checks the site list screen on a fresh database. It verifies that rows keep the stored order and
 * that a tap opens that site's form in mode 0. The add button opens a blank form until
 * Global.MAX_SITE_COUNT sites exist. A left swipe reveals edit and delete buttons, and the help
 * overlay hides for good once dismissed. openList waits for the background load to set an adapter,
 * and row() reads the ListView's children, so only rows on screen can be reached.
 */
package com.honeywell.galaxy.activity;

import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GalaxySiteListActivityTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private GalaxySiteManagerDaoImpl dao;

	@Before
	public void setUp() {
		Screens.freshDatabase();
		dao = GalaxySiteManagerDaoImpl.getSiteManagerDaoImpl(app);
		// The help overlay was seen once.
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putInt(GalaxyPanelConstants.VIEW_COUNT_SITE_LIST, 1).commit();
	}

	@Test
	public void listsTheStoredSitesAndATapOpensThatSitesForm() {
		Screens.storeSite("Home");
		Screens.storeSite("Office");
		GalaxySiteListActivity list = openList();

		assertEquals("Home", rowName(list, 0));
		assertEquals("Office", rowName(list, 1));
		row(list, 1).findViewById(R.id.front).performClick();
		Intent form = shadowOf(app).getNextStartedActivity();
		assertEquals(GalaxyConfigurationActivity.class.getName(), form.getComponent().getClassName());
		// A tap on the row's front opens the form in mode 0 with the site, unlike the edit
		// button's mode 1.
		assertEquals(0, form.getIntExtra("com.honeywell.galaxy.Adding", -1));
		assertEquals("Office", ((Site) form.getParcelableExtra("com.honeywell.galaxy.Site")).getName());
	}

	@Test
	public void addOpensTheEmptyFormUntilTheSiteLimit() {
		Screens.storeSite("Home");
		GalaxySiteListActivity list = openList();
		Screens.click(list, R.id.btnAddSite);
		Intent form = shadowOf(app).getNextStartedActivity();
		assertEquals(GalaxyConfigurationActivity.class.getName(), form.getComponent().getClassName());
		assertNull(form.getParcelableExtra("com.honeywell.galaxy.Site"));

		// Starts at 1 because the first site is already stored, leaving exactly MAX_SITE_COUNT
		// sites.
		for (int i = 1; i < Global.MAX_SITE_COUNT; i++) {
			Screens.storeSite("Site " + i);
		}
		list = openList();
		Screens.click(list, R.id.btnAddSite);
		// At the limit, add starts nothing and shows the limit alert.
		assertNull(shadowOf(app).getNextStartedActivity());
		assertEquals(app.getString(R.string.site_maxlimit), Screens.alert());
	}

	@Test
	public void aSwipeOpensTheRowWhoseEditAndDeleteWork() {
		Screens.storeSite("Home");
		Site office = Screens.storeSite("Office");
		// Two output images for the site, so its delete can be seen to remove them as well.
		dao.saveOutputImageDetails(office.getId(), "1", R.drawable.ic_fav);
		dao.saveOutputImageDetails(office.getId(), "2", R.drawable.ic_fav);
		GalaxySiteListActivity list = openList();

		swipeLeft(list, 1);
		// The swipe leaves the row's front moved 175dp to the left, within one pixel.
		assertEquals(-list.convertDpToPixel(175f), row(list, 1).findViewById(R.id.front).getTranslationX(), 1f);
		row(list, 1).findViewById(R.id.btn_edit).performClick();
		Intent edit = shadowOf(app).getNextStartedActivity();
		assertEquals(1, edit.getIntExtra("com.honeywell.galaxy.Adding", -1));
		assertEquals("Office", ((Site) edit.getParcelableExtra("com.honeywell.galaxy.Site")).getName());

		// The row is swiped open again before delete is tapped.
		swipeLeft(list, 1);
		row(list, 1).findViewById(R.id.btn_delete).performClick();
		// Delete updates the list asynchronously, so the test waits for one row.
		Screens.await(() -> list(list).getCount() == 1);
		assertEquals("Home", rowName(list, 0));
		assertEquals(1, dao.getSitesCount());
		// The image entry reads as N/A once its site is deleted.
		assertEquals("N/A", dao.getOutputImageDetails(office.getId(), "1"));
	}

	@Test
	public void theHelpOverlayShowsOnceAndHidingItIsRemembered() {
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putInt(GalaxyPanelConstants.VIEW_COUNT_SITE_LIST, 0).commit();
		GalaxySiteListActivity list = openList();
		View overlay = list.findViewById(R.id.frameLayout_siteList);
		assertEquals(View.VISIBLE, overlay.getVisibility());

		overlay.performClick();
		assertEquals(View.GONE, overlay.getVisibility());
		// A new list screen keeps the overlay hidden, so hiding it was stored.
		assertEquals(View.GONE, openList().findViewById(R.id.frameLayout_siteList).getVisibility());
	}


	/** The list screen, once its background load has filled the list. */
	private GalaxySiteListActivity openList() {
		GalaxySiteListActivity list = Screens.open(GalaxySiteListActivity.class);
		Screens.await(() -> list(list).getAdapter() != null);
		return list;
	}

	private static ListView list(GalaxySiteListActivity list) {
		return (ListView) list.findViewById(R.id.example_swipe_lv_list);
	}

	private static View row(GalaxySiteListActivity list, int position) {
		ListView view = list(list);
		// getChildAt counts visible children only, so the first visible position is subtracted.
		return view.getChildAt(position - view.getFirstVisiblePosition());
	}

	private static String rowName(GalaxySiteListActivity list, int position) {
		return ((TextView) row(list, position).findViewById(R.id.site_name)).getText().toString();
	}

	/** Swipes the row open. */
	private static void swipeLeft(GalaxySiteListActivity list, int position) {
		View row = row(list, position);
		Screens.swipeLeft(list(list), row);
		// Confirms that the swipe moved the front left before a button is tapped.
		assertTrue(row.findViewById(R.id.front).getTranslationX() < 0);
	}
}
