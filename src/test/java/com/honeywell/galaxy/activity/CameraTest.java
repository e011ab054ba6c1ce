/*
 * Robolectric tests of the camera screens, run against a panel that has three cameras. The list
 * grid titles each camera, and a tap captures a picture that is written to a file and drawn as the
 * cell's background. A second tap opens the large display, whose list button deletes the file and
 * returns to a list that can capture again. The failure tests check that a camera that does not
 * answer raises an alert and stays busy on the panel until the alert is dismissed. The helpers
 * find a cell by scrolling it into view and poll with Screens.await until the expected state
 * appears.
 */
package com.honeywell.galaxy.activity;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.honeywell.galaxy.Screens;
import com.honeywell.galaxy.progressbar.DotsProgressBar;
import com.honeywell.galaxyapp.R;

import host.panel.Panel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CameraTest extends WithPanel {

	@Override
	protected Panel panel() {
		Panel panel = super.panel();
		// The second camera has an empty description, and its cell is titled "258", the fourth
		// argument of its add call; the Garage camera, added with false, is the one the error
		// tests expect not to answer.
		panel.cameras().add(1, "IRV-10417", "Front door", 17, 0xC03020, true)
				.add(2, "IRV-10533", "", 258, 0x2050C0, true)
				.add(4, "IRV-11020", "Garage", 0, 0x20A040, false);
		return panel;
	}

	@Before
	public void noCameraListYet() {
		// Global.CAMERA_LIST is a static field, so each test starts from a new empty list rather
		// than one filled by an earlier test.
		Global.CAMERA_LIST = new ArrayList<>();
	}

	@Test
	public void aCaptureShowsTheCamerasPictureLargeWithItsDescriptionAndCanBeTakenAgain() throws Exception {
		home();
		GalaxyCameraListActivity list = Screens.open(GalaxyCameraListActivity.class);
		GridView grid = cameras(list);
		assertEquals("Front door", title(grid, 0));
		assertEquals("258", title(grid, 1));
		assertEquals("Garage", title(grid, 2));

		// The first tap on a cell without a picture starts a capture, and the cell's text_capture
		// label shows the capturing text until the picture arrives.
		tap(grid, 0);
		assertEquals(app.getString(R.string.text_camera_capturing), ((TextView) cell(grid, 0).findViewById(R.id.text_capture)).getText().toString());
		// Back is refused while the capture runs.
		list.onBackPressed();
		// The refusal shows as a toast, and the activity does not start finishing.
		assertEquals(app.getString(R.string.wait_previous_action), Screens.toast());
		assertFalse(list.isFinishing());
		File file = new File(list.getFilesDir(), "test1.bmp");
		// The wait is on the cell's background, not on the file, so the file is read only after
		// the cell shows the picture.
		awaitPicture(grid, 0);
		BufferedImage picture = ImageIO.read(file);
		assertEquals(32, picture.getWidth());
		assertEquals(24, picture.getHeight());
		assertEquals(0xFFFFFF, picture.getRGB(0, 3) & 0xFFFFFF);
		assertEquals(0xC03020, picture.getRGB(9, 3) & 0xFFFFFF);
		// 0x601810 is 0xC03020 with each channel halved (0xC0 to 0x60, 0x30 to 0x18, 0x20 to
		// 0x10); the & 0xFFFFFF drops the alpha byte that getRGB returns.
		assertEquals(0x601810, picture.getRGB(9, 20) & 0xFFFFFF);
		// The picture's cell, recycled for a camera without one, shows that camera's placeholder.
		View reused = grid.getAdapter().getView(1, grid.getAdapter().getView(0, null, grid), grid);
		// getView(0, null, grid) builds a new cell for the first camera, which now has a picture;
		// that cell is then passed as the convertView for position 1, so the adapter must replace
		// the picture background it set for position 0.
		assertEquals(View.VISIBLE, reused.findViewById(R.id.grid_image).getVisibility());
		assertFalse(reused.findViewById(R.id.img_layout).getBackground() instanceof BitmapDrawable);

		// Now that the cell has a picture, the tap starts GalaxyCameraDisplayActivity instead of a
		// capture.
		tap(grid, 0);
		GalaxyCameraDisplayActivity display = Screens.open(Screens.nextStarted());
		ImageView large = (ImageView) display.findViewById(R.id.imageView_camera);
		assertEquals(32, ((BitmapDrawable) large.getDrawable()).getBitmap().getWidth());
		assertEquals("Front door", ((TextView) display.findViewById(R.id.img_desc)).getText().toString());

		// Taking it again: the display deletes the picture, and the list captures anew.
		ArrayList<View> button = new ArrayList<>();
		// The list button is found by its text, searched through the whole decor view.
		display.getWindow().getDecorView().findViewsWithText(button, app.getString(R.string.btn_title_camera_list), View.FIND_VIEWS_WITH_TEXT);
		button.get(0).performClick();
		assertFalse(file.exists());
		GalaxyCameraListActivity again = Screens.open(Screens.nextStarted());
		grid = cameras(again);
		assertEquals(View.VISIBLE, cell(grid, 0).findViewById(R.id.grid_image).getVisibility());
		tap(grid, 0);
		awaitPicture(grid, 0);
		// The panel counts two captures for camera 1: the first tap and the tap on the list opened
		// from the display.
		assertEquals(2, panel.cameras().shots(1));
		assertEquals(0xFFFFFF, ImageIO.read(file).getRGB(1, 3) & 0xFFFFFF);
	}

	@Test
	public void aCameraThatDoesNotAnswerShowsTheErrorAndTheCaptureIsCancelled() {
		home();
		GalaxyCameraListActivity list = Screens.open(GalaxyCameraListActivity.class);
		tap(cameras(list), 2);
		Screens.await(() -> app.getString(R.string.error_camera_ack).equals(Screens.alert()));
		// The error callback's log line is the literal "called" followed directly by the panel's
		// reason.
		assertEquals("calledCAMERA NOT ANSWERING", ShadowLog.getLogsForTag("irvErrorCallback..").get(0).msg);
		// Camera 4 stays busy on the panel while the alert is open; the capture is cancelled only
		// when the alert's center button is tapped.
		assertTrue(panel.cameras().busy(4));

		Screens.tapAlert(R.id.alert_center);
		assertFalse(panel.cameras().busy(4));
		assertTrue(list.isFinishing());
		// Dismissing the alert finishes this list and starts a new GalaxyCameraListActivity.
		assertEquals(GalaxyCameraListActivity.class.getName(), Screens.nextStarted().getComponent().getClassName());
	}

	@Test
	public void aRecaptureThatFailsCancelsItsOwnCamera() {
		home();
		GalaxyCameraListActivity list = Screens.open(GalaxyCameraListActivity.class);
		View garage = cell(cameras(list), 2);
		// Calls the activity's public RecaptureImage directly with the Garage cell's own label,
		// button and progress bar, so the cancel on dismissal must also reach camera 4 through
		// this path.
		list.RecaptureImage(Global.CAMERA_LIST.get(2), (TextView) garage.findViewById(R.id.text_recapture),
				(Button) garage.findViewById(R.id.grid_image_recapture), (DotsProgressBar) garage.findViewById(R.id.dot_progress));
		Screens.await(() -> app.getString(R.string.error_camera_ack).equals(Screens.alert()));
		assertTrue(panel.cameras().busy(4));
		Screens.tapAlert(R.id.alert_center);
		assertFalse(panel.cameras().busy(4));
	}

	@Test
	public void theDisplayOpenedWithoutAPictureStillLeadsToTheList() {
		// Opened by class alone, with no capture before it.
		GalaxyCameraDisplayActivity display = Screens.open(GalaxyCameraDisplayActivity.class);
		ArrayList<View> button = new ArrayList<>();
		display.getWindow().getDecorView().findViewsWithText(button, app.getString(R.string.btn_title_camera_list), View.FIND_VIEWS_WITH_TEXT);
		button.get(0).performClick();
		assertEquals(GalaxyCameraListActivity.class.getName(), Screens.nextStarted().getComponent().getClassName());
	}

	/** The camera grid, once the panel's list has filled it. */
	private static GridView cameras(GalaxyCameraListActivity list) {
		GridView grid = (GridView) list.findViewById(R.id.gridView);
		// The count of 3 matches the three cameras added in panel(); the condition covers both an
		// adapter that is not yet set and one that is only partly filled.
		Screens.await(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 3);
		return grid;
	}

	/** The cell of a camera, scrolled into view. */
	private static View cell(GridView grid, int position) {
		// A GridView holds child views only for visible positions, so an off-screen position is
		// selected to scroll it in, and Screens.idle(0) runs before the children are read.
		if (position < grid.getFirstVisiblePosition() || position > grid.getLastVisiblePosition()) {
			grid.setSelection(position);
			Screens.idle(0);
		}
		// Children are indexed from the first visible position: with positions 3 to 5 shown,
		// position 4 is child 1.
		return grid.getChildAt(position - grid.getFirstVisiblePosition());
	}

	private static String title(GridView grid, int position) {
		return ((TextView) cell(grid, position).findViewById(R.id.grid_text)).getText().toString();
	}

	private static void tap(GridView grid, int position) {
		// The position is also passed as the item id to the click listener.
		grid.performItemClick(cell(grid, position), position, position);
		Screens.idle(0);
	}

	/** Waits until the cell shows a captured picture. */
	private static void awaitPicture(GridView grid, int position) {
		// The cell is looked up again on each poll, since layout may replace the child view at
		// that position.
		Screens.await(() -> cell(grid, position).findViewById(R.id.img_layout).getBackground() instanceof BitmapDrawable);
	}
}
