// Stand-in for a part of an intruder-alarm panel (see Panel): its event log, which the panel's own
// login, set, unset and output operations append to and a test may add zone alarms to, and the
// names of its users and zones that the log's readers ask for. Times are the host's real clock.
package host.panel;

import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EventLog {

	/** Event codes (the positions of their texts in the app's event tables). */
	public static final int INTRUDER = 3, REMOTE_ACCESS = 27, UNSET = 53, FULL_SET = 61, PART_SET = 62,
			TEST_OUTPUT = 87, NIGHT_SET = 239;
	/** The code of an unset (kind 0), set (1), part set (2) and night set (3). */
	static final int[] BY_KIND = {UNSET, FULL_SET, PART_SET, NIGHT_SET};
	/** Event types: a user's, a zone's, a set, an unset, a test. */
	private static final int USER = 1, ZONE = 6, SET = 8, UNSET_TYPE = 9, TEST = 10;

	/** An entry: when, its code and type, a prefix ("+": an alarm starts), who or where, and what. */
	private static class Entry {
		final LocalDateTime when;
		final int code;
		final int type;
		final String prefix;
		final String source;
		final String detail;

		Entry(LocalDateTime when, int code, int type, String prefix, String source, String detail) {
			this.when = when;
			this.code = code;
			this.type = type;
			this.prefix = prefix;
			this.source = source;
			this.detail = detail;
		}
	}

	private final List<Entry> entries = new ArrayList<>();
	private final Map<Integer, String> userNames = new HashMap<>();
	private final Map<Integer, String> zoneNames = new HashMap<>();

	/** A user's name (users without one are "User n"). */
	public synchronized EventLog userName(int user, String name) {
		userNames.put(user, name);
		return this;
	}

	/** A zone's name, by its index from 0 (zones without one have an empty name). */
	public synchronized EventLog zoneName(int zone, String name) {
		zoneNames.put(zone, name);
		return this;
	}

	/** An alarm of a zone (by index) in a group at a time, e.g. INTRUDER. */
	public synchronized EventLog alarm(LocalDateTime when, int code, int zone, String group) {
		entries.add(new Entry(when, code, ZONE, "+", String.valueOf(address(zone)), group));
		entries.sort(Comparator.comparing(entry -> entry.when));
		return this;
	}

	/** An operation of a user (by index) now: REMOTE_ACCESS, a set, UNSET or TEST_OUTPUT. */
	synchronized void user(int code, int user, String detail) {
		int type = code == UNSET ? UNSET_TYPE : code == TEST_OUTPUT ? TEST : code == REMOTE_ACCESS ? USER : SET;
		entries.add(new Entry(LocalDateTime.now(), code, type, "", String.valueOf(user), detail));
	}

	/**
	 * The reply to EVENTS|from|to (minutes, "-": up to now) or NAMES|U or Z|indexes (users from
	 * 0 for user 1; zones by index).
	 */
	synchronized String answer(String[] command) {
		StringBuilder reply = new StringBuilder();
		if ("EVENTS".equals(command[0])) {
			LocalDateTime from = LocalDateTime.parse(command[1]);
			LocalDateTime to = "-".equals(command[2]) ? null : LocalDateTime.parse(command[2]);
			for (Entry entry : entries) {
				LocalDateTime minute = entry.when.truncatedTo(ChronoUnit.MINUTES);
				if (!minute.isBefore(from) && (to == null || !minute.isAfter(to))) {
					reply.append(String.format("EVENT|%d|%d|%d|%s|%02d|%02d|%02d|%02d|%d|%s|%s\n",
							"+".equals(entry.prefix) ? 1 : 0, entry.code, entry.type, entry.prefix,
							entry.when.getHour(), entry.when.getMinute(), entry.when.getDayOfMonth(),
							entry.when.getMonthValue(), entry.when.getYear(), entry.source, entry.detail));
				}
			}
			return reply.append("EVENTS|END\n").toString();
		}
		boolean users = "U".equals(command[1]);
		for (String index : command[2].split(",")) {
			int number = Integer.parseInt(index);
			String name = users ? userNames.getOrDefault(number + 1, "User " + (number + 1))
					: zoneNames.getOrDefault(number, "");
			reply.append("NAME|").append(command[1]).append('|').append(number).append('|').append(name).append('\n');
		}
		return reply.append("NAMES|END\n").toString();
	}

	/** A zone's address: line, module (RIO) and zone on it, e.g. index 8 is 1011. */
	private static int address(int zone) {
		int rio = zone / 8;
		return (rio / 16 + 1) * 1000 + (rio % 16) * 10 + zone % 8 + 1;
	}
}
