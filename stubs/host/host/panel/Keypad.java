// Stand-in for an alarm panel's remote keypad (part of host.panel.Panel): a 2x16 display that
// key presses drive. The start screen shows the time and date and takes a user code, shown as
// full blocks in six empty ones; a right code and ENT open a menu that A and B walk through,
// ENT opens an item and ESC goes back a step. Key codes: 0 to 9 the digits, 10 A, 11 B, 12 ENT,
// 13 ESC, 14 *, 15 # (the last two do nothing here). The display is 32 characters of ISO-8859-1,
// 0xB0 an empty block and 0xDB a full one. Keys are taken with the session open or not.
//   KPD|ON or KPD|OFF          ->  nothing (opens or closes the remote keypad session)
//   KPD|KEYS|code,code...      ->  KPD|DISPLAY|text (after the keys)
//   KPD|READ                   ->  KPD|DISPLAY|text
package host.panel;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class Keypad {

	public static final int A = 10, B = 11, ENT = 12, ESC = 13;
	public static final char EMPTY = 0xB0, FULL = 0xDB;
	private static final String[] MENU = {"TIME AND DATE", "USER", "DISPLAY TEST"};

	private final Map<Integer, Panel.User> users;
	private final List<Integer> keysSeen = new ArrayList<>();
	private boolean active;
	private String code = "";
	private boolean invalid;
	private Panel.User user;
	private int item = -1;
	private boolean open;

	Keypad(Map<Integer, Panel.User> users) {
		this.users = users;
	}

	synchronized String answer(String[] command) {
		switch (command[1]) {
		case "ON":
		case "OFF":
			active = "ON".equals(command[1]);
			return null;
		case "KEYS":
			for (String key : command[2].split(",")) {
				press(Integer.parseInt(key));
			}
			return "KPD|DISPLAY|" + display() + "\n";
		case "READ":
			return "KPD|DISPLAY|" + display() + "\n";
		default:
			return null;
		}
	}

	/** Whether a remote keypad session is open. */
	public synchronized boolean active() {
		return active;
	}

	/** The key codes pressed, oldest first. */
	public synchronized List<Integer> keysSeen() {
		return new ArrayList<>(keysSeen);
	}

	/** The two lines of 16 characters, as the display shows them now. */
	public synchronized String display() {
		LocalDateTime now = LocalDateTime.now();
		if (user == null) {
			String line2 = invalid ? "INVALID CODE" : code.isEmpty() ? "ENTER CODE" : "CODE  " + blocks(code.length(), 6);
			return line(now.format(DateTimeFormatter.ofPattern("HH:mm EEE dd MMM", Locale.ENGLISH)).toUpperCase(Locale.ENGLISH)) + line(line2);
		}
		if (!open) {
			return line("MENU " + (item + 1) + " OF " + MENU.length) + line(MENU[item]);
		}
		switch (item) {
		case 0:
			return line(MENU[0]) + line(now.format(DateTimeFormatter.ofPattern("HH:mm dd/MM/yyyy")));
		case 1:
			return line("USER " + user.index) + line("LEVEL " + user.level);
		default:
			return blocks(16, 16) + blocks(0, 16);
		}
	}

	private void press(int key) {
		keysSeen.add(key);
		if (user == null) {
			invalid = false;
			if (key <= 9 && code.length() < 6) {
				code += key;
			} else if (key == ESC) {
				code = "";
			} else if (key == ENT && !code.isEmpty()) {
				for (Panel.User candidate : users.values()) {
					if (candidate.pin.equals(code)) {
						user = candidate;
						item = 0;
					}
				}
				invalid = user == null;
				code = "";
			}
		} else if (open) {
			open = key != ESC;
		} else if (key == A || key == B) {
			item = (item + (key == A ? 1 : MENU.length - 1)) % MENU.length;
		} else if (key == ENT) {
			open = true;
		} else if (key == ESC) {
			user = null;
		}
	}

	private static String blocks(int full, int all) {
		StringBuilder blocks = new StringBuilder();
		for (int i = 0; i < all; i++) {
			blocks.append(i < full ? FULL : EMPTY);
		}
		return blocks.toString();
	}

	private static String line(String text) {
		return String.format("%-16.16s", text);
	}
}
