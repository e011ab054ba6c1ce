// Stand-in for the event log part of the app's JNI library BackendFirmware (see BackendFirmware):
// fetches the panel's entries in a time range, hands them to the app one by one as lines of
// '|'-separated fields, and asks the panel for user and zone names. It locks the library's state.
package host.firmware;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class FirmwareEvents {

	/** What getEventLog answers when the link to the panel went during a fetch. */
	private static final String COMMS_FAILED = "TxComFail";

	private final BackendFirmware firmware;
	private final List<String> entries = new ArrayList<>();
	private int handed;
	private boolean fetching;
	/** Codes the panel logged as alarms, as it flags them in its entries. */
	private final Set<Integer> alarmCodes = new HashSet<>();
	private final Map<Integer, String> names = new HashMap<>();
	private boolean namesAnswered;

	FirmwareEvents(BackendFirmware firmware) {
		this.firmware = firmware;
	}

	/** Asks for the entries from one minute to another (null: up to now); 1 when asked. */
	int fetch(LocalDateTime from, LocalDateTime to) {
		synchronized (firmware) {
			entries.clear();
			handed = 0;
			fetching = firmware.loggedIn();
			if (fetching) {
				firmware.send("EVENTS", from, to == null ? "-" : to);
			}
			return fetching ? 1 : 0;
		}
	}

	/** Entry index of the fetch, oldest first; null until it has come in. */
	String entry(int index) {
		synchronized (firmware) {
			if (index < entries.size()) {
				handed = Math.max(handed, index + 1);
				return entries.get(index);
			}
			if (fetching && !firmware.loggedIn()) {
				fetching = false;
				return COMMS_FAILED;
			}
			return null;
		}
	}

	/** True while the fetch runs or entries are still to be handed over. */
	boolean busy() {
		synchronized (firmware) {
			return fetching || handed < entries.size();
		}
	}

	/** Ends the fetch and drops its entries. */
	void exit() {
		synchronized (firmware) {
			fetching = false;
			entries.clear();
			handed = 0;
		}
	}

	/** 1: the panel logs the code as no alarm. */
	byte nonAlarm(int code) {
		synchronized (firmware) {
			return (byte) (alarmCodes.contains(code) ? 0 : 1);
		}
	}

	/**
	 * The panel's names of users (kind U, from 0 for user 1) or zones (kind Z, by index), each as
	 * "index|name", once the panel has answered.
	 */
	String[] names(String kind, int[] indexes, int count) {
		synchronized (firmware) {
			names.clear();
			namesAnswered = false;
			StringBuilder list = new StringBuilder();
			for (int i = 0; i < count; i++) {
				list.append(i == 0 ? "" : ",").append(indexes[i]);
			}
			firmware.send("NAMES", kind, list);
			firmware.await(() -> namesAnswered);
			String[] result = new String[count];
			for (int i = 0; i < count; i++) {
				result[i] = indexes[i] + "|" + names.getOrDefault(indexes[i], "");
			}
			return result;
		}
	}

	/** A reply line from the panel (the library's lock held). */
	void handle(String[] reply) {
		switch (reply[0]) {
		case "EVENT":
			if ("1".equals(reply[1])) {
				alarmCodes.add(Integer.parseInt(reply[2]));
			}
			entries.add(String.join("|", Arrays.copyOfRange(reply, 2, reply.length)));
			break;
		case "EVENTS":
			fetching = false;
			break;
		case "NAME":
			names.put(Integer.parseInt(reply[2]), reply[3]);
			break;
		case "NAMES":
			namesAnswered = true;
			break;
		default:
			break;
		}
	}
}
