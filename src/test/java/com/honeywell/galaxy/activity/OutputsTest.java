/*
 * Drives the outputs screen against the panel that WithPanel serves, seeded here with three
 * outputs. The tests cover listing and switching outputs, filtering, choosing icons, access
 * rights, and showing outputs after the screen was stopped. Each test reaches the screen from the
 * home screen's footer and waits for the progress dialog to clear before it reads any rows. The
 * static name tables are emptied before each test, and leave() moves away afterwards so the
 * screen's status thread ends. Row helpers read rows as laid out, or bind them by hand the way a
 * scrolling list recycles them.
 */
package com.honeywell.galaxy.activity;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.honeywell.galaxy.Screens;
import com.honeywell.galaxy.communication.GalaxyPanelConstants;
import com.honeywell.galaxy.dao.impl.GalaxySiteManagerDaoImpl;
import com.honeywell.galaxy.model.Output;
import com.honeywell.galaxy.utils.GalaxyWidgets;
import com.honeywell.galaxyapp.R;

import host.panel.Panel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OutputsTest extends WithPanel {

	@Override
	protected Panel panel() {
		// Adds three outputs to the panel WithPanel builds; aUserWithoutOutputRightsIsRefused
		// calls this again, so its restarted panel has the same outputs.
		Panel panel = super.panel();
		// Going by the assertions below, the number picks the Global.OutputTypeArrayFlex entry
		// shown as the type. The first flag leaves the toggle enabled and the second starts the
		// output on: the siren cannot be switched, and only the gate starts on.
		panel.outputs().add("Porch light", 1, true, false).add("Gate", 5, true, true).add("Siren", 2, false, false);
		return panel;
	}

	@Before
	public void forgetNames() {
		// The tables are static, so names read in one test would otherwise reach the event text
		// that another test checks.
		GalaxyPanelConstants.EVENT_USER_NAME_TABLE.clear();
		GalaxyPanelConstants.EVENT_ZONES_ADDRESS_TABLE.clear();
	}

	/** Leaves the screen on top for the home screen: a paused outputs screen ends its status thread. */
	@After
	public void leave() {
		Screens.open(GalaxyHomepageActivity.class);
	}

	@Test
	public void theListShowsThePanelsOutputsAndSwitchesThem() {
		GalaxyOutputsActivity outputs = outputs(home());
		assertEquals(3, list(outputs).getCount());
		assertEquals(Global.OutputTypeArrayFlex[1], text(row(outputs, 0), R.id.output_type));
		assertEquals("Porch light", text(row(outputs, 0), R.id.output_description));
		assertFalse(toggle(outputs, 0).isChecked());
		assertTrue(toggle(outputs, 1).isChecked());
		// The siren is not switchable, so its toggle is disabled.
		assertFalse(toggle(outputs, 2).isEnabled());
		// The siren's row, recycled for the porch light, can be switched.
		assertTrue(recycled(outputs, 2, 0).findViewById(R.id.toggle).isEnabled());

		toggle(outputs, 0).performClick();
		// Waits on the panel's own state rather than the widget, so the click has reached the
		// panel before the toggle is read.
		Screens.await(() -> panel.outputs().on(0));
		assertTrue(toggle(outputs, 0).isChecked());
		// Waits until the screen finds every output matched on the panel side, so the second click
		// is not made while the first is still pending.
		Screens.await(outputs::CheckAllOutputsSetInPanelSide);
		toggle(outputs, 0).performClick();
		Screens.await(() -> !panel.outputs().on(0));
		assertFalse(toggle(outputs, 0).isChecked());
		// The model behind the row follows the switch too: its status is 0 once the output is off.
		assertEquals(0, ((Output) list(outputs).getItemAtPosition(0)).getStatus());

		// The footer: the panel logged both switches; back on the outputs, the states are the panel's.
		Screens.await(outputs::CheckAllOutputsSetInPanelSide);
		Screens.click(outputs, R.id.menulog);
		GalaxyEventsActivity events = Screens.open(Screens.nextStarted());
		Screens.await(() -> GalaxyWidgets.mProgressDialog == null);
		ListView log = (ListView) events.findViewById(R.id.event_list);
		assertEquals(3, log.getCount());
		// Row 0 holds the last switch, the porch light going off, so the newest event is listed
		// first.
		assertEquals(app.getString(R.string.event_test_op) + " " + app.getString(R.string.user_shortCut) + " 1 Porch light Off",
				text(log.getAdapter().getView(0, null, log), R.id.event_name));
		Screens.click(events, R.id.menuOutput);
		outputs = Screens.open(Screens.nextStarted());
		Screens.await(() -> GalaxyWidgets.mProgressDialog == null);
		// The gate was on from the start, so a checked toggle after a fresh fetch shows the
		// panel's state and not state left in a widget.
		assertTrue(toggle(outputs, 1).isChecked());
		Screens.click(outputs, R.id.menuSecurity);
		assertEquals(GalaxyHomepageActivity.class.getName(), Screens.nextStarted().getComponent().getClassName());
	}

	@Test
	public void aUserWithoutOutputRightsIsRefused() throws Exception {
		// The shared panel is stopped, then replaced by one whose user 1 has the rights value 2,
		// which this test shows is refused outputs; panel and site are reassigned so the helpers
		// use the new ones.
		panel.stop();
		panel = panel().user(1, "1234", 2).start();
		site = store("Low", panel.port());
		GalaxyHomepageActivity home = home();
		Screens.click(home, R.id.menuOutput);
		Screens.open(Screens.nextStarted());
		// The refusal comes back asynchronously as an alert, so the test waits for one before
		// reading it.
		Screens.await(() -> Screens.alert() != null);
		assertEquals(app.getString(R.string.Insufficient_Access_Rights), Screens.alert());
	}

	@Test
	public void theFilterMatchesTypeOrName() {
		GalaxyOutputsActivity outputs = outputs(home());
		EditText search = (EditText) outputs.findViewById(R.id.outputSearch);
		// Upper-case "GATE" still finds "Gate": the filter ignores case.
		search.setText("GATE");
		assertEquals(1, list(outputs).getCount());
		assertEquals("Gate", text(row(outputs, 0), R.id.output_description));
		search.setText(Global.OutputTypeArrayFlex[2]);
		assertEquals(1, list(outputs).getCount());
		assertEquals("Siren", text(row(outputs, 0), R.id.output_description));
		// "t" is in every type text and in two names: each output shows once.
		search.setText("t");
		assertEquals(3, list(outputs).getCount());
		// An empty search brings back the full list.
		search.setText("");
		assertEquals(3, list(outputs).getCount());
	}

	@Test
	public void aChosenIconIsKeptForTheSiteAndOutput() {
		GalaxyOutputsActivity outputs = outputs(home());
		// Tapping the gate's image starts the icon grid, with the gate's list index passed as
		// "output_index".
		row(outputs, 1).findViewById(R.id.output_image).performClick();
		Intent grid = Screens.nextStarted();
		assertEquals(1, grid.getIntExtra("output_index", -1));
		GalaxyOutputIconsGridActivity icons = Screens.open(grid);
		GridView choice = (GridView) icons.findViewById(R.id.gridview);
		// Grid position 2 is the icon that the asserts expect to be R.drawable.ic_event_set_color;
		// choosing it starts the outputs screen again.
		choice.performItemClick(null, 2, 2);
		outputs = Screens.open(Screens.nextStarted());
		assertEquals(R.drawable.ic_event_set_color, icon(row(outputs, 1)));
		// An output with no chosen icon shows the default gallery drawable.
		assertEquals(android.R.drawable.ic_menu_gallery, icon(row(outputs, 0)));
		// The gate's row, recycled for the porch light, shows the porch light's icon.
		assertEquals(android.R.drawable.ic_menu_gallery, icon(recycled(outputs, 1, 0)));
		// The filter searches the outputs shown.
		EditText search = (EditText) outputs.findViewById(R.id.outputSearch);
		search.setText("Gate");
		assertEquals(1, list(outputs).getCount());
		search.setText("");
		assertEquals(3, list(outputs).getCount());

		// Kept: the list fetched afresh shows it again, and another site has none.
		Screens.click(outputs, R.id.menuSecurity);
		GalaxyHomepageActivity home = Screens.open(Screens.nextStarted());
		outputs = outputs(home);
		assertEquals(R.drawable.ic_event_set_color, icon(row(outputs, 1)));
		// Icons are stored per site: the same output key under the next site id has nothing stored
		// and reads "N/A".
		assertEquals("N/A", GalaxySiteManagerDaoImpl.getSiteManagerDaoImpl(app).getOutputImageDetails(site.getId() + 1, "1"));
	}

	@Test
	public void outputsThatCameInWhileTheScreenWasOffShowWhenItIsOnAgain() {
		home();
		// Screen off before the outputs are in (nothing ran on the main thread yet), then on again.
		ActivityController<GalaxyOutputsActivity> screen = Robolectric.buildActivity(GalaxyOutputsActivity.class)
				.create().start().resume().pause().stop();
		// Waits until no thread has a stack frame from a class whose name ends in
		// $OutputAsynchTask, so the fetch ended while the screen was stopped and its result is
		// waiting.
		Screens.await(() -> Thread.getAllStackTraces().values().stream().flatMap(Arrays::stream)
				.noneMatch(frame -> frame.getClassName().endsWith("$OutputAsynchTask")));
		// Runs the main-thread work queued while the screen was stopped, before the screen is
		// started again.
		Screens.idle(0);
		screen.restart().resume();
		// The three outputs must show once the screen is on again, even though they arrived while
		// it was stopped.
		Screens.await(() -> list(screen.get()).getCount() == 3);
		// Pausing ends the status thread, as leave() does for the other tests.
		screen.pause();
	}

	/** The outputs screen opened from the home screen's footer, once the panel's outputs are in. */
	private static GalaxyOutputsActivity outputs(GalaxyHomepageActivity home) {
		Screens.click(home, R.id.menuOutput);
		GalaxyOutputsActivity outputs = Screens.open(Screens.nextStarted());
		// Rows read before the progress dialog clears would come from a list that is still empty.
		Screens.await(() -> GalaxyWidgets.mProgressDialog == null);
		return outputs;
	}

	private static ListView list(GalaxyOutputsActivity outputs) {
		return (ListView) outputs.findViewById(R.id.output_list);
	}

	/** A row of the list as shown. */
	private static View row(GalaxyOutputsActivity outputs, int position) {
		// Lays out pending changes first, so getChildAt sees the current rows.
		Screens.idle(0);
		// getChildAt counts only visible children, so the position is offset by the first visible
		// one; with three rows all on screen that offset is 0.
		return list(outputs).getChildAt(position - list(outputs).getFirstVisiblePosition());
	}

	/** A row bound to one output, then recycled for another as a scrolled list does. */
	private static View recycled(GalaxyOutputsActivity outputs, int from, int to) {
		ListView list = list(outputs);
		// Builds a fresh row for from, then passes it to getView as the convertView for to, as a
		// ListView reuses a row scrolled off screen; any state left from the first binding shows
		// up in the asserts.
		return list.getAdapter().getView(to, list.getAdapter().getView(from, null, list), list);
	}

	private static ToggleButton toggle(GalaxyOutputsActivity outputs, int position) {
		return (ToggleButton) row(outputs, position).findViewById(R.id.toggle);
	}

	private static int icon(View row) {
		// The shadow records which resource the drawable was created from, so icons are compared
		// by resource id.
		return shadowOf(((ImageView) row.findViewById(R.id.output_image)).getDrawable()).getCreatedFromResId();
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}
}
