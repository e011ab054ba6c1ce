// Stand-in for the remote keypad part of the app's JNI library BackendFirmware (part of
// host.firmware.BackendFirmware): it opens and closes the panel's remote keypad session, sends key
// codes, reads the panel's display while the session is open, and keeps the last display reply
// for the app in the library's reply layout: 3 header bytes (1: a display, 2 lines, 16
// characters a line), then the 32 characters.
package host.firmware;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

final class RemoteKeypad {

	private final BackendFirmware firmware;
	private boolean active;
	private byte[] reply;

	RemoteKeypad(BackendFirmware firmware) {
		this.firmware = firmware;
	}

	void activate(boolean active) {
		synchronized (firmware) {
			this.active = active;
			firmware.send("KPD", active ? "ON" : "OFF");
		}
	}

	void press(int[] keys, int count) {
		StringBuilder codes = new StringBuilder();
		for (int i = 0; i < count; i++) {
			codes.append(i == 0 ? "" : ",").append(keys[i]);
		}
		synchronized (firmware) {
			firmware.send("KPD", "KEYS", codes);
		}
	}

	/** With each poll of an open session, the display is read too (it shows the time). */
	void poll() {
		if (active) {
			firmware.send("KPD", "READ");
		}
	}

	/** KPD|DISPLAY|text. */
	void handle(String[] line) {
		byte[] text = String.join("|", Arrays.copyOfRange(line, 2, line.length)).getBytes(StandardCharsets.ISO_8859_1);
		byte[] packet = new byte[3 + 32];
		packet[0] = 1;
		packet[1] = 2;
		packet[2] = 16;
		System.arraycopy(text, 0, packet, 3, Math.min(32, text.length));
		reply = packet;
	}

	/** The display reply not yet handed to the app; null when none came since. */
	byte[] takeReply() {
		synchronized (firmware) {
			byte[] taken = reply;
			reply = null;
			return taken;
		}
	}
}
