/*
 * Drives the home screen against the panel from WithPanel. It covers full set with its exit
 * countdown and unset, part and night set, alarms, faults and open zones refusing a set, the group
 * chooser and its favourite, group state recording, a site connected without saving, the footer
 * entries under the user's rights, and a panel on older firmware. Panel answers arrive
 * asynchronously, so each tap is followed by Screens.await on either the status text or the
 * panel's own status for group 0.
 */
package com.honeywell.galaxy.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.honeywell.galaxy.Screens;
import com.honeywell.galaxy.communication.GalaxyPanelConstants;
import com.honeywell.galaxy.dao.impl.GalaxySiteManagerDaoImpl;
import com.honeywell.galaxy.model.Site;
import com.honeywell.galaxy.utils.GalaxyPanelUtils;
import com.honeywell.galaxyapp.R;

import host.panel.Panel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest extends WithPanel {

	@Test
	public void setCountsDownTheExitTimeAndUnsetUnsets() {
		GalaxyHomepageActivity home = home();
		assertStatus(home, R.string.unset);
		assertEquals(app.getResources().getColor(R.color.green), status(home).getCurrentTextColor());

		Screens.click(home, R.id.armButton);
		// While the panel's exit time runs, the status text shows the remaining count, 1 or 2, and
		// the panel reports SETTING.
		Screens.await(() -> status(home).getText().toString().matches("[12]"));
		assertEquals(Panel.SETTING, panel.status(0));
		Screens.await(() -> status(home).getText().toString().equals(app.getString(R.string.set)));
		assertEquals(Panel.SET, panel.status(0));
		// The disarm button shows once the group is set.
		assertEquals(View.VISIBLE, home.findViewById(R.id.disarmButton).getVisibility());

		Screens.click(home, R.id.disarmButton);
		Screens.await(() -> status(home).getText().toString().equals(app.getString(R.string.unset)));
		assertEquals(Panel.UNSET, panel.status(0));
	}

	@Test
	public void partSetAndNightSetWaitTheirExitTimeFirst() {
		GalaxyHomepageActivity home = home();
		Screens.click(home, R.id.partSetButton);
		// Part set shows its countdown in a progress dialog instead of the status text.
		Screens.await(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		ProgressDialog countdown = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(((TextView) countdown.findViewById(R.id.progressText)).getText().toString().matches("[12]"));
		Screens.await(() -> status(home).getText().toString().equals(app.getString(R.string.part_set)));
		assertEquals(Panel.PART_SET, panel.status(0));

		// The screen can refuse a tap while the part set is still finishing, hence the retrying
		// helper.
		tapWhenReady(home, R.id.disarmButton, Panel.UNSET);
		tapWhenReady(home, R.id.nightSetButton, Panel.NIGHT_SET);
	}

	@Test
	public void alarmsAndFaultsShowAndRefuseSetting() {
		// Seeds two alarms and a fault on the panel before login.
		panel.alarms(2).faults(1, 0b100);
		GalaxyHomepageActivity home = home();
		assertEquals("2", ((TextView) home.findViewById(R.id.alarmCount)).getText().toString());
		// The fault count shows with a leading space and parentheses.
		assertEquals(" (1)", ((TextView) home.findViewById(R.id.fault_count)).getText().toString());
		Screens.click(home, R.id.armButton);
		assertEquals(app.getString(R.string.err_msg_unable_set), Screens.alert());
		Screens.tapAlert(R.id.alert_center);
		Screens.click(home, R.id.faultStatusText);
		// The fault alert's text begins with a newline.
		assertEquals("\n" + GalaxyPanelUtils.getFaultStatusText(app, 3), Screens.alert());
		Screens.tapAlert(R.id.alert_center);

		panel.faults(0, 0);
		// Faults are cleared, but alarms remain, so part set is still refused, now with the alarms
		// message.
		Screens.await(() -> Global.NOOFFAULTS == 0);
		Screens.click(home, R.id.partSetButton);
		assertEquals(app.getString(R.string.err_msg_alrams_exist), Screens.alert());
		assertEquals(Panel.UNSET, panel.status(0));

		// The next status shown drops the cleared faults' label and count.
		Screens.tapAlert(R.id.alert_center);
		// The next status shown redraws without the cleared fault label and count.
		panel.status(0, Panel.SET);
		assertStatus(home, R.string.set);
		assertEquals(View.INVISIBLE, home.findViewById(R.id.fault_count).getVisibility());
		assertEquals(View.INVISIBLE, home.findViewById(R.id.faultStatusText).getVisibility());
	}

	@Test
	public void openZonesStopASet() {
		// Open zones on group 0 make the set fail with the open-zones message, and the panel stays
		// unset.
		panel.openZones(0, 3);
		GalaxyHomepageActivity home = home();
		Screens.click(home, R.id.armButton);
		Screens.await(() -> app.getString(R.string.zones_open_message).equals(Screens.alert()));
		assertEquals(Panel.UNSET, panel.status(0));
	}

	@Test
	public void theGroupChoiceShowsThePanelsNamesAndKeepsTheFavourite() {
		panel.status(1, Panel.SET);
		GalaxyHomepageActivity home = home();
		TextView group = (TextView) home.getActionBar().getCustomView().findViewById(R.id.selectgroup);
		// The header first shows group 0's name.
		Screens.await(() -> "Ground floor".equals(group.getText().toString()));

		group.performClick();
		Screens.await(() -> groups(home) != null && groups(home).getCount() == 2);
		assertEquals("Garage", ((TextView) row(home, 1).findViewById(R.id.grplist_name)).getText().toString());
		// The favourite star writes group 1 to the stored site.
		row(home, 1).findViewById(R.id.layout_fav).performClick();
		assertEquals(1, GalaxySiteManagerDaoImpl.getSiteManagerDaoImpl(app).getSite(site.getId()).getFavGroup());
		// Choosing the row switches the current group. Group 1 was seeded as set, so the status
		// shows set.
		groups(home).performItemClick(row(home, 1), 1, 1);
		Screens.idle(0);
		assertEquals("Garage", group.getText().toString());
		assertStatus(home, R.string.set);

		// The favourite is the current group at the next login.
		logOff(home);
		// Re-read from the database so the next login uses the stored favourite.
		site = GalaxySiteManagerDaoImpl.getSiteManagerDaoImpl(app).getSite(site.getId());
		home();
		assertEquals(1, GalaxyPanelConstants.currentGroupNumber);
	}

	@Test
	public void theOpenGroupListRecordsEachGroupsStateAsThePanelChanges() {
		GalaxyHomepageActivity home = home();
		// These static tables are cleared after login, so only entries added while the list is
		// open are counted.
		GalaxyPanelConstants.OPRATION_STATUS_TABLE.clear();
		GalaxyPanelConstants.groupStatusData.clear();
		openGroups(home);
		panel.status(1, Panel.SET);
		// Setting group 1 adds its entry. Group 0's entry is FALSE because it is unset.
		Screens.await(() -> GalaxyPanelConstants.OPRATION_STATUS_TABLE.containsKey((short) 1));
		assertEquals(Boolean.FALSE, GalaxyPanelConstants.OPRATION_STATUS_TABLE.get((short) 0));
		assertTrue(GalaxyPanelConstants.groupStatusData.stream().anyMatch(status -> status.getGroupNumber() == 1));
	}

	@Test
	public void aSiteConnectedWithoutSavingListsItsGroups() {
		// A site built in memory and never stored, for the connect-without-saving path.
		Site visit = new Site();
		visit.setName("Visit");
		visit.setUserIndex("1");
		visit.setPanelIP("127.0.0.1");
		visit.setPortNumber(String.valueOf(panel.port()));
		GalaxyConfigurationActivity form = Screens.open(form(visit));
		((EditText) form.findViewById(R.id.editPassword)).setText("543210");
		((EditText) form.findViewById(R.id.editUserPin)).setText("1234");
		Screens.click(form, R.id.btnConnect);
		// Opens the connection screen that connect started. The home screen it starts next is
		// opened only after the panel info has been polled.
		Screens.open(Screens.nextStarted());
		Intent next = Screens.nextStarted();
		Screens.await(() -> GalaxyPanelConstants.pollRepPanelInfo != null);
		openGroups(Screens.open(next));
	}

	@Test
	public void theFooterOpensEventsOutputsAndKeypadWithinTheUsersRights() {
		GalaxyHomepageActivity home = home();
		assertFooterOpens(home, R.id.menulog, GalaxyEventsActivity.class);
		assertFooterOpens(home, R.id.menuOutput, GalaxyOutputsActivity.class);
		assertFooterOpens(home, R.id.menuKeypad, GalaxyRemoteKeypadActivity.class);

		// With user level 3, the log entry is refused for insufficient rights.
		GalaxyPanelConstants.userLevel = 3;
		Screens.click(home, R.id.menulog);
		assertEquals(app.getString(R.string.Insufficient_Access_Rights), Screens.alert());
	}

	@Test
	public void anOldFirmwarePanelSetsUnsetsAndRefreshes() throws Exception {
		panel.stop();
		// Restarts on other firmware and stores a site for that panel, as in the events test.
		panel = panel().firmware(66, 2, 5, false).start();
		site = store("Old", panel.port());
		GalaxyHomepageActivity home = home();
		assertStatus(home, R.string.unset);
		// Only this path shows the sync button.
		assertEquals(View.VISIBLE, home.findViewById(R.id.syncStatus).getVisibility());

		Screens.click(home, R.id.armButton);
		// The screen shows setting and keeps it after the panel has set, until sync is tapped.
		Screens.await(() -> status(home).getText().toString().equals(app.getString(R.string.setting)));
		Screens.await(() -> panel.status(0) == Panel.SET);
		Screens.click(home, R.id.syncStatus);
		Screens.await(() -> status(home).getText().toString().equals(app.getString(R.string.set)));

		Screens.click(home, R.id.disarmButton);
		Screens.await(() -> status(home).getText().toString().equals(app.getString(R.string.unset)));
		Screens.click(home, R.id.menuOutput);
		// Outputs are refused on this firmware with the upgrade message.
		assertEquals(app.getString(R.string.firmware_upgrade), Screens.alert());
	}

	/**
	 * Taps a button, and again while the screen says the previous action is still running,
	 * until the panel's first group has the status.
	 */
	private void tapWhenReady(GalaxyHomepageActivity home, int button, int status) {
		Screens.click(home, button);
		Screens.await(() -> {
			if (app.getString(R.string.wait_previous_action).equals(Screens.toast())) {
				// The toast is cleared so the same refusal is not read again on the next poll.
				ShadowToast.reset();
				Screens.click(home, button);
			}
			// Waits until group 0 reaches the status, tapping again after each refusal.
			return panel.status(0) == status;
		});
	}

	private void assertFooterOpens(GalaxyHomepageActivity home, int button, Class<?> screen) {
		Screens.click(home, button);
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
	}

	private static TextView status(GalaxyHomepageActivity home) {
		return (TextView) home.findViewById(R.id.statusText);
	}

	private void assertStatus(GalaxyHomepageActivity home, int text) {
		Screens.await(() -> status(home).getText().toString().equals(app.getString(text)));
	}

	/** Taps the group name in the header, and waits for the list of the panel's two groups. */
	private static void openGroups(GalaxyHomepageActivity home) {
		TextView group = (TextView) home.getActionBar().getCustomView().findViewById(R.id.selectgroup);
		Screens.await(() -> "Ground floor".equals(group.getText().toString()));
		group.performClick();
		Screens.await(() -> groups(home) != null && groups(home).getCount() == 2);
	}

	private static ListView groups(GalaxyHomepageActivity home) {
		return (ListView) home.findViewById(R.id.group_list);
	}

	private static View row(GalaxyHomepageActivity home, int position) {
		// getChildAt counts visible children only, so the first visible position is subtracted.
		return groups(home).getChildAt(position - groups(home).getFirstVisiblePosition());
	}
}
