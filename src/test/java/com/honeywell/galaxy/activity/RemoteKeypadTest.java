/*
 * Robolectric tests of the remote keypad screen against the panel set up by WithPanel. Keys are
 * tapped by their labels and must reach the panel in order, while keypadText mirrors the panel's
 * two 16-character display lines. type waits after each tap until the panel has recorded one more
 * key, which keeps the key order deterministic, and assertShows waits until both lines match their
 * patterns. Leaving the screen sends ESC keys and ends the session. Pausing stops the polling, and
 * resuming starts it again without a new onCreate.
 */
package com.honeywell.galaxy.activity;

import android.app.Instrumentation;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.honeywell.galaxy.Screens;
import com.honeywell.galaxyapp.R;

import host.panel.Keypad;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RemoteKeypadTest extends WithPanel {

	/**
	 * A clock, a three-letter word, two digits and another three-letter word, so the start line
	 * can be matched whatever the current time is.
	 */
	private static final String START = "\\d\\d:\\d\\d [A-Z]{3} \\d\\d [A-Z]{3}";

	@Test
	public void eachKeyReachesThePanelWhoseDisplayShowsAndLeavingClosesTheSession() {
		Screens.click(home(), R.id.menuKeypad);
		GalaxyRemoteKeypadActivity keypad = Screens.open(Screens.nextStarted());
		assertShows(keypad, START, "ENTER CODE");
		Screens.await(() -> panel.keypad().active());

		// A wrong code, with keys that do nothing here.
		type(keypad, "5", "6", "7", "8", "9", "0", "*", "#");
		// Eight keys were typed but only the six digits filled blocks, so all six slots are full:
		// six full, zero empty.
		assertShows(keypad, START, "CODE  " + blocks(6, 0));
		type(keypad, "ENT");
		assertShows(keypad, START, "INVALID CODE");

		type(keypad, "1", "2", "3");
		// Three digits give three full and three empty slots.
		assertShows(keypad, START, "CODE  " + blocks(3, 3));
		type(keypad, "4", "ENT");
		assertShows(keypad, "MENU 1 OF 3", "TIME AND DATE");
		type(keypad, "ENT");
		assertShows(keypad, "TIME AND DATE", "\\d\\d:\\d\\d \\d\\d/\\d\\d/\\d{4}");
		type(keypad, "ESC", "A", "ENT");
		assertShows(keypad, "USER 1", "LEVEL 4");
		type(keypad, "ESC", "B", "B");
		assertShows(keypad, "MENU 3 OF 3", "DISPLAY TEST");
		type(keypad, "ENT");
		assertShows(keypad, blocks(16, 0), blocks(0, 16));
		// The panel's codes for every key typed: the digits as themselves, * as 14, # as 15, ENT
		// as 12, ESC as 13, A as 10 and B as 11.
		assertEquals(Arrays.asList(5, 6, 7, 8, 9, 0, 14, 15, 12, 1, 2, 3, 4, 12, 12, 13, 10, 12, 13, 11, 11, 12),
				panel.keypad().keysSeen());

		// Leaving ends the session and its ESC keys take the panel's display back to the start.
		Screens.click(keypad, R.id.menuSecurity);
		Screens.open(Screens.nextStarted());
		// The 22 keys typed earlier plus the 8 ESC keys sent on leaving make 30.
		Screens.await(() -> panel.keypad().keysSeen().size() == 22 + 8);
		assertEquals(Collections.nCopies(8, Keypad.ESC), panel.keypad().keysSeen().subList(22, 30));
		// The display's last line is "ENTER CODE" padded to 16 characters.
		assertTrue(panel.keypad().display().endsWith(String.format("%-16s", "ENTER CODE")));
		assertFalse(panel.keypad().active());
	}

	@Test
	public void leavingEndsThePollingAndComingBackStartsItAgain() {
		Screens.click(home(), R.id.menuKeypad);
		GalaxyRemoteKeypadActivity keypad = Screens.open(Screens.nextStarted());
		assertShows(keypad, START, "ENTER CODE");
		// Home pressed: paused, the panel sends nothing and the polling ends; then the screen stops
		// and comes back without a new onCreate.
		Instrumentation screen = InstrumentationRegistry.getInstrumentation();
		screen.callActivityOnPause(keypad);
		// Polling has ended once no thread has a stack frame from a class ending in
		// $KeypadUpdateTask.
		Screens.await(() -> Thread.getAllStackTraces().values().stream().flatMap(Arrays::stream)
				.noneMatch(frame -> frame.getClassName().endsWith("$KeypadUpdateTask")));
		Screens.idle(0);
		screen.callActivityOnStop(keypad);

		screen.callActivityOnRestart(keypad);
		screen.callActivityOnStart(keypad);
		screen.callActivityOnResume(keypad);
		type(keypad, "1");
		// After the resume, one digit shows as one full and five empty slots, so display updates
		// flow again.
		assertShows(keypad, START, "CODE  " + blocks(1, 5));
	}

	/** Full blocks, then empty ones, as the app shows the panel's block characters. */
	private static String blocks(int full, int empty) {
		// U+2588 is a full block and U+25A1 a white square.
		return "\u2588".repeat(full) + "\u25a1".repeat(empty);
	}

	/** Taps keys by their labels, each once the panel has seen the one before. */
	private void type(GalaxyRemoteKeypadActivity keypad, String... labels) {
		for (String label : labels) {
			int seen = panel.keypad().keysSeen().size();
			key(keypad, label).performClick();
			// Waiting here stops the next tap from overtaking this one, so keysSeen keeps the
			// order the keys were typed.
			Screens.await(() -> panel.keypad().keysSeen().size() > seen);
		}
	}

	/** Waits until keypadText shows the two lines (patterns, padded to 16 characters). */
	private static void assertShows(GalaxyRemoteKeypadActivity keypad, String line1, String line2) {
		TextView text = (TextView) keypad.findViewById(R.id.keypadText);
		// The trailing " *" accepts the padding spaces at the end of each line.
		Screens.await(() -> text.getText().toString().matches(line1 + " *\n" + line2 + " *"));
	}

	private static View key(GalaxyRemoteKeypadActivity keypad, String label) {
		ArrayList<View> found = new ArrayList<>();
		keypad.getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
		for (View view : found) {
			// findViewsWithText matches case-insensitive substrings, so only a Button that carries
			// a tag and has exactly this label counts as a key.
			if (view instanceof Button && view.getTag() != null && label.equals(((Button) view).getText().toString())) {
				return view;
			}
		}
		throw new AssertionError("no key " + label);
	}
}
