// Stand-in for an intruder-alarm panel (a device that can't be had here): a small TCP server on
// loopback holding a simulated panel, for the app's BackendFirmware replacement (host.firmware)
// to talk to. It speaks a plain line protocol of its own; fields are separated by '|':
//   LOGIN|user|pin|password|publicKeyHex  ->  LOGIN|OK|type|high|low|new/old|level|groupChoice|nightSet|nightExit|language|cyrillic,
//                                            GROUP|number|exitSeconds|name (one per group), then STATUS
//                                        or  LOGIN|FAIL|code|type|high|low|new/old
//                                            (code 0 panel type, 1 PIN, 2 PIN length, 3 user, 4 password, 5 busy)
//   POLL                                  ->  STATUS|alarms|faults|faultBits|status of group 0|... (-1: not the user's)
//   SET|group|kind|pin ("-": the session's)  ->  ARM|status|openZones|accessible   (kind 1 set, 2 part set, 3 night set)
//   UNSET|group|pin                        ->  ARM|status|0|accessible
//   EVENTS|from|to (yyyy-MM-ddTHH:mm; to "-": up to now)  ->  EVENT|alarm|code|type|prefix|hh|mm|dd|MM|yyyy|source|detail
//                                            (one per entry in range, oldest first; see EventLog), then EVENTS|END
//   NAMES|U or Z|index,index...           ->  NAME|U or Z|index|name (one per index; users from 0), then NAMES|END
//   OUTPUTS                               ->  OUTPUT|index|number|module|type|controllable|on (0/1)|name (one per
//                                            output; see Outputs), then OUTPUTS|OK|count;  or OUTPUTS|DENIED
//   SWITCH|index|on (0/1)                 ->  SWITCHED|index|on
//   LOGOFF                                ->  (none): the session ends
//   KPD|...                                ->  the remote keypad (host.panel.Keypad)
//   IRV|...                                ->  the IRV cameras (host.panel.Cameras)
// Statuses are the app's PanelStatus codes. A full set counts down the group's exit time
// (SETTING, then SET); part and night set take effect at once, since the app waits their exit
// time before it sends them. One client at a time; closing the socket ends its session.
package host.panel;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class Panel {

	public static final int UNSET = 0, SETTING = 1, SET = 3, NIGHT_SET = 5, PART_SET = 8;

	/** A user of the panel: index, PIN, level, and the groups assigned (empty: all). */
	public static class User {
		final int index;
		final String pin;
		final int level;
		final Set<Integer> groups = new TreeSet<>();

		User(int index, String pin, int level) {
			this.index = index;
			this.pin = pin;
			this.level = level;
		}

		boolean owns(int group) {
			return groups.isEmpty() || groups.contains(group);
		}
	}

	/** A group: its name, status, exit time, open zones and, while setting, when it becomes set. */
	public static class Group {
		final String name;
		volatile int status = UNSET;
		int exitSeconds;
		int openZones;
		long setAt;

		Group(String name, int exitSeconds) {
			this.name = name;
			this.exitSeconds = exitSeconds;
		}
	}

	private final Map<Integer, User> users = new LinkedHashMap<>();
	private final List<Group> groups = new ArrayList<>();
	private String password = "";
	private int type = 97, high = 3, low = 19;
	private boolean newFirmware = true;
	private boolean nightSet = true;
	private int nightExitSeconds;
	private int groupChoice;
	private int language;
	private boolean cyrillic;
	private boolean busy;
	private int alarms, faults, faultBits;
	private final List<String> keysSeen = new ArrayList<>();
	private final EventLog events = new EventLog();
	private final Outputs outputs = new Outputs();
	private final Keypad keypad = new Keypad(users);
	private final Cameras cameras = new Cameras();

	private ServerSocket server;
	private volatile Socket client;
	private User session;
	private int logoffs;

	public Panel password(String password) {
		this.password = password;
		return this;
	}

	public Panel user(int index, String pin, int level, Integer... groups) {
		User user = new User(index, pin, level);
		for (Integer group : groups) {
			user.groups.add(group);
		}
		users.put(index, user);
		return this;
	}

	public Panel group(String name, int exitSeconds) {
		groups.add(new Group(name, exitSeconds));
		return this;
	}

	/** Panel type code and firmware version; new firmware speaks the mobile-client protocol. */
	public Panel firmware(int type, int high, int low, boolean newFirmware) {
		this.type = type;
		this.high = high;
		this.low = low;
		this.newFirmware = newFirmware;
		return this;
	}

	public Panel nightSet(boolean available, int exitSeconds) {
		this.nightSet = available;
		this.nightExitSeconds = exitSeconds;
		return this;
	}

	public Panel groupChoice(int groupChoice) {
		this.groupChoice = groupChoice;
		return this;
	}

	/** The display's language variant, and whether its text is Cyrillic (Windows-1251). */
	public Panel language(int variant, boolean cyrillic) {
		this.language = variant;
		this.cyrillic = cyrillic;
		return this;
	}

	public synchronized Panel busy(boolean busy) {
		this.busy = busy;
		return this;
	}

	/** Active alarms; an unset resets them. */
	public synchronized Panel alarms(int count) {
		this.alarms = count;
		return this;
	}

	/** Faults: their count and one bit per fault kind (bit 0 is kind 1). */
	public synchronized Panel faults(int count, int bits) {
		this.faults = count;
		this.faultBits = bits;
		return this;
	}

	public synchronized Panel openZones(int group, int count) {
		groups.get(group).openZones = count;
		return this;
	}

	public synchronized int status(int group) {
		tick();
		return groups.get(group).status;
	}

	public synchronized Panel status(int group, int status) {
		groups.get(group).status = status;
		return this;
	}

	public EventLog events() {
		return events;
	}

	public Outputs outputs() {
		return outputs;
	}

	/** How many sessions the app ended with a logoff. */
	public synchronized int logoffs() {
		return logoffs;
	}

	/** The public keys that logins have carried, oldest first. */
	public synchronized List<String> keysSeen() {
		return new ArrayList<>(keysSeen);
	}

	public Keypad keypad() {
		return keypad;
	}

	public Cameras cameras() {
		return cameras;
	}

	/** Listens on a free loopback port. */
	public Panel start() throws IOException {
		server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		Thread accept = new Thread(this::serve, "panel");
		accept.setDaemon(true);
		accept.start();
		return this;
	}

	public int port() {
		return server.getLocalPort();
	}

	/** Drops the link to the app, as a cut line does. */
	public void drop() throws IOException {
		Socket socket = client;
		if (socket != null) {
			socket.close();
		}
	}

	public void stop() throws IOException {
		server.close();
		drop();
	}

	private void serve() {
		while (!server.isClosed()) {
			try (Socket socket = server.accept()) {
				client = socket;
				BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1));
				OutputStream out = socket.getOutputStream();
				String line;
				while ((line = in.readLine()) != null) {
					String reply = answer(line.split("\\|", -1));
					if (reply != null) {
						out.write(reply.getBytes(StandardCharsets.ISO_8859_1));
						out.flush();
					}
				}
			} catch (IOException e) {
				// The app went away or the link was dropped; wait for the next one.
			}
			synchronized (this) {
				session = null;
			}
		}
	}

	/** The reply to one command, each line ending in a newline; null for none. */
	protected synchronized String answer(String[] command) {
		tick();
		switch (command[0]) {
		case "LOGIN":
			return login(Integer.parseInt(command[1]), command[2], command[3], command[4]);
		case "POLL":
			return session == null ? null : status();
		case "LOGOFF":
			logoffs++;
			session = null;
			return null;
		case "SET":
			return arm(Integer.parseInt(command[1]), Integer.parseInt(command[2]), command[3]);
		case "UNSET":
			return arm(Integer.parseInt(command[1]), 0, command[2]);
		case "EVENTS":
		case "NAMES":
			return session == null ? null : events.answer(command);
		case "OUTPUTS":
		case "SWITCH":
			return session == null ? null : outputs.answer(command, session, events);
		case "KPD":
			return session == null ? null : keypad.answer(command);
		case "IRV":
			return session == null ? null : cameras.answer(command);
		default:
			return null;
		}
	}

	private String login(int index, String pin, String password, String publicKey) {
		keysSeen.add(publicKey);
		User user = users.get(index);
		int code = -1;
		if (busy) {
			code = 5;
		} else if (!this.password.equals(password)) {
			code = 4;
		} else if (user == null) {
			code = 3;
		} else if (pin.length() != user.pin.length()) {
			code = 2;
		} else if (!user.pin.equals(pin)) {
			code = 1;
		}
		String firmware = newFirmware ? "new" : "old";
		if (code >= 0) {
			return join("LOGIN", "FAIL", code, type, high, low, firmware) + "\n";
		}
		session = user;
		events.user(EventLog.REMOTE_ACCESS, user.index, "Mobile");
		StringBuilder reply = new StringBuilder(join("LOGIN", "OK", type, high, low, firmware, user.level,
				groupChoice, nightSet ? 1 : 0, nightExitSeconds, language, cyrillic ? 1 : 0)).append('\n');
		for (int i = 0; i < groups.size(); i++) {
			reply.append(join("GROUP", i, groups.get(i).exitSeconds, groups.get(i).name)).append('\n');
		}
		return reply.append(status()).toString();
	}

	private String status() {
		StringBuilder line = new StringBuilder(join("STATUS", alarms, faults, faultBits));
		for (int i = 0; i < groups.size(); i++) {
			line.append('|').append(session.owns(i) ? groups.get(i).status : -1);
		}
		return line.append('\n').toString();
	}

	/** Sets (kind 1 to 3) or unsets (kind 0) a group for the session's user. */
	private String arm(int number, int kind, String pin) {
		Group group = groups.get(number);
		boolean allowed = session != null && session.owns(number) && ("-".equals(pin) || session.pin.equals(pin));
		if (!allowed) {
			return join("ARM", group.status, 0, 0) + "\n";
		}
		if (kind == 0) {
			group.status = UNSET;
			alarms = 0;
		} else if (group.openZones > 0) {
			return join("ARM", group.status, group.openZones, 1) + "\n";
		} else if (kind == 1 && group.exitSeconds > 0) {
			group.status = SETTING;
			group.setAt = System.currentTimeMillis() + group.exitSeconds * 1000L;
		} else {
			group.status = kind == 1 ? SET : kind == 2 ? PART_SET : NIGHT_SET;
		}
		events.user(EventLog.BY_KIND[kind], session.index, group.name);
		return join("ARM", group.status, 0, 1) + "\n";
	}

	/** Groups whose exit time has run out become set. */
	private void tick() {
		for (Group group : groups) {
			if (group.status == SETTING && System.currentTimeMillis() >= group.setAt) {
				group.status = SET;
			}
		}
	}

	private static String join(Object... fields) {
		StringBuilder line = new StringBuilder();
		for (Object field : fields) {
			if (line.length() > 0) {
				line.append('|');
			}
			line.append(field);
		}
		return line.toString();
	}
}
