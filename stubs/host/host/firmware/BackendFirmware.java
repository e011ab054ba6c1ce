// Stand-in for the app's JNI library BackendFirmware (not to be had): the state and protocol
// engine behind the native methods, which the shadows in this package hand to it. Like the
// library, it reaches the panel only through the app's own socket: the comms loop's
// SendPacketToSocket hands the queued lines to GalaxyCommunicationAsyncTask.SendData, and
// RcvPacketFromSocket gives it what receiveData read. It speaks host.panel.Panel's line protocol
// and calls back into the app as the library does. Every value comes from the panel's replies.
package host.firmware;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

public final class BackendFirmware {

	/** Status while the panel has not answered a request for it. */
	static final int WAITING = 7;
	/** Poll interval in real milliseconds, well inside the app's 20 s idle watchdog. */
	private static final long POLL_MILLIS = 50;

	private static BackendFirmware instance = new BackendFirmware();

	static synchronized BackendFirmware get() {
		return instance;
	}

	/** A new library state, as after the app's process starts. */
	static synchronized void reset() {
		instance = new BackendFirmware();
	}

	// Keys, kept across sessions as the library keeps them while the app runs.
	private byte[] publicKey = new byte[0];
	private byte[] privateKey = new byte[0];

	// The session.
	private final StringBuilder outgoing = new StringBuilder();
	private final StringBuilder incoming = new StringBuilder();
	private boolean loggedIn;
	private String[] login;
	private final List<Integer> exitTimes = new ArrayList<>();
	private final Map<Integer, String> groupNames = new HashMap<>();
	private int[] statuses;
	private byte[] pollData;
	private boolean pollDelivered = true;
	private boolean statusAnswered;
	private byte[] armReply;
	private int armGroup;
	private boolean panelLoggedOff;
	private long lastPoll;
	private FirmwareEvents events = new FirmwareEvents(this);
	private FirmwareOutputs outputs = new FirmwareOutputs(this);
	private RemoteKeypad keypad = new RemoteKeypad(this);
	private IrvCameras cameras = new IrvCameras(this);

	// Keys

	synchronized void generateKeys() {
		try {
			KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
			generator.initialize(1024);
			java.security.KeyPair pair = generator.generateKeyPair();
			publicKey = unsigned(((RSAPublicKey) pair.getPublic()).getModulus());
			privateKey = unsigned(((RSAPrivateKey) pair.getPrivate()).getPrivateExponent());
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	synchronized byte[][] keys() {
		return new byte[][] {publicKey.clone(), privateKey.clone()};
	}

	synchronized void setKeys(int[] publicKey, int[] privateKey, int len, int len1) {
		this.publicKey = bytes(publicKey, len);
		this.privateKey = bytes(privateKey, len1);
	}

	// The comms loop

	/** Starts a session: the login goes out with the next send. */
	synchronized void init(int user, String pin, String password) {
		clearSession();
		send("LOGIN", user, pin, password, hex(publicKey));
	}

	/** One protocol step: once logged in, the panel is polled. */
	synchronized void step() {
		long now = System.nanoTime() / 1000000;
		if (loggedIn && outgoing.length() == 0 && now - lastPoll >= POLL_MILLIS) {
			lastPoll = now;
			send("POLL");
			keypad.poll();
		}
	}

	/** The queued bytes, taken off the queue; null for none. */
	synchronized byte[] takeOutgoing() {
		if (outgoing.length() == 0) {
			return null;
		}
		byte[] bytes = outgoing.toString().getBytes(StandardCharsets.ISO_8859_1);
		outgoing.setLength(0);
		return bytes;
	}

	synchronized void received(byte[] bytes, int len) {
		incoming.append(new String(bytes, 0, len, StandardCharsets.ISO_8859_1));
		int end;
		while ((end = incoming.indexOf("\n")) >= 0) {
			String line = incoming.substring(0, end);
			incoming.delete(0, end + 1);
			handle(line.split("\\|", -1));
		}
		// Wakes the natives that wait for a reply.
		notifyAll();
	}

	private void handle(String[] reply) {
		switch (reply[0]) {
		case "LOGIN":
			login = reply;
			break;
		case "GROUP":
			int group = Integer.parseInt(reply[1]);
			exitTimes.add(Integer.parseInt(reply[2]));
			groupNames.put(group, reply[3]);
			break;
		case "STATUS":
			onStatus(reply);
			break;
		case "ARM":
			armReply = new byte[] {(byte) Integer.parseInt(reply[1]), (byte) Integer.parseInt(reply[2]),
					(byte) Integer.parseInt(reply[3])};
			break;
		case "KPD":
			keypad.handle(reply);
			break;
		case "IRV":
			cameras.handle(reply);
			break;
		case "BYE":
			panelLoggedOff = true;
			break;
		case "EVENT":
		case "EVENTS":
		case "NAME":
		case "NAMES":
			events.handle(reply);
			break;
		case "OUTPUT":
		case "OUTPUTS":
		case "SWITCHED":
			outputs.handle(reply);
			break;
		default:
			break;
		}
	}

	private void onStatus(String[] reply) {
		if (login != null && !loggedIn && "OK".equals(login[1])) {
			loggedIn = true;
		}
		int count = reply.length - 4;
		statuses = new int[count];
		// Poll data: group count, each group's status, then tag 2 with the alarms and tag 3 with
		// the faults and their bits, as GalaxyCommunicationAsyncTask reads it.
		byte[] data = new byte[count + 6];
		data[0] = (byte) count;
		for (int i = 0; i < count; i++) {
			statuses[i] = Integer.parseInt(reply[4 + i]);
			data[1 + i] = (byte) statuses[i];
		}
		data[count + 1] = 2;
		data[count + 2] = (byte) Integer.parseInt(reply[1]);
		data[count + 3] = 3;
		data[count + 4] = (byte) Integer.parseInt(reply[2]);
		data[count + 5] = (byte) Integer.parseInt(reply[3]);
		pollData = data;
		pollDelivered = false;
		statusAnswered = true;
	}

	/** The poll data not yet handed to the app; null when there is none. */
	synchronized byte[] takePollData() {
		if (pollDelivered || pollData == null) {
			return null;
		}
		pollDelivered = true;
		return pollData;
	}

	synchronized boolean panelLoggedOff() {
		return panelLoggedOff;
	}

	/** The app logs off: the session ends, and the logoff line to send at once is returned. */
	synchronized byte[] logoff() {
		clearSession();
		return "LOGOFF\n".getBytes(StandardCharsets.ISO_8859_1);
	}

	private void clearSession() {
		outgoing.setLength(0);
		incoming.setLength(0);
		loggedIn = false;
		login = null;
		exitTimes.clear();
		groupNames.clear();
		statuses = null;
		pollData = null;
		pollDelivered = true;
		statusAnswered = false;
		armReply = null;
		panelLoggedOff = false;
		events = new FirmwareEvents(this);
		outputs = new FirmwareOutputs(this);
		keypad = new RemoteKeypad(this);
		cameras = new IrvCameras(this);
	}

	synchronized boolean loggedIn() {
		return loggedIn;
	}

	synchronized FirmwareEvents events() {
		return events;
	}

	synchronized FirmwareOutputs outputs() {
		return outputs;
	}

	/**
	 * Waits, the lock held, until the panel's replies make the condition hold: while logged in,
	 * for up to 20 real seconds.
	 */
	void await(BooleanSupplier condition) {
		long end = System.nanoTime() + 20_000_000_000L;
		while (!condition.getAsBoolean() && loggedIn && System.nanoTime() < end) {
			try {
				wait(50);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return;
			}
		}
	}

	// What the login told

	synchronized boolean answered() {
		return login != null && (loggedIn || "FAIL".equals(login[1]));
	}

	private boolean refused() {
		return login != null && "FAIL".equals(login[1]);
	}

	synchronized int failCode() {
		return refused() ? Integer.parseInt(login[2]) : -1;
	}

	synchronized int panelType() {
		return answered() ? Integer.parseInt(login[refused() ? 3 : 2]) : 0;
	}

	synchronized int highVersion() {
		return Integer.parseInt(login[refused() ? 4 : 3]);
	}

	synchronized int lowVersion() {
		return Integer.parseInt(login[refused() ? 5 : 4]);
	}

	synchronized boolean newFirmware() {
		return "new".equals(login[refused() ? 6 : 5]);
	}

	synchronized int userLevel() {
		return loggedIn ? Integer.parseInt(login[6]) : 0;
	}

	synchronized int groupChoice() {
		return loggedIn ? Integer.parseInt(login[7]) : 0;
	}

	synchronized boolean nightSetAvailable() {
		return loggedIn && "1".equals(login[8]);
	}

	synchronized int nightExitTime() {
		return loggedIn ? Integer.parseInt(login[9]) : 0;
	}

	synchronized int languageVariant() {
		return loggedIn ? Integer.parseInt(login[10]) : 0;
	}

	synchronized boolean cyrillic() {
		return loggedIn && "1".equals(login[11]);
	}

	/**
	 * The login reply as GalaxyConnectionActivity reads it: 1, the group count and each group's
	 * status; or 0 and the reason.
	 */
	synchronized byte[] loginReply() {
		if (refused()) {
			return new byte[] {0, (byte) failCode()};
		}
		byte[] reply = new byte[statuses.length + 2];
		reply[0] = 1;
		reply[1] = (byte) statuses.length;
		for (int i = 0; i < statuses.length; i++) {
			reply[2 + i] = (byte) statuses[i];
		}
		return reply;
	}

	synchronized int exitTime(int group) {
		return group >= 0 && group < exitTimes.size() ? exitTimes.get(group) : 0;
	}

	synchronized String groupName(int group) {
		return groupNames.get(group);
	}

	// Status and commands

	/** Asks the panel for its status now; groupStatus reads WAITING until it answers. */
	synchronized void requestStatus() {
		statusAnswered = false;
		send("POLL");
	}

	synchronized int groupStatus(int group) {
		if (!statusAnswered || statuses == null || group >= statuses.length) {
			return WAITING;
		}
		return statuses[group];
	}

	/** kind 0 unsets, 1 sets, 2 part sets, 3 night sets; pin null for the session's user. */
	synchronized void arm(int group, int kind, String pin) {
		armReply = null;
		armGroup = group;
		String who = pin == null ? "-" : pin;
		if (kind == 0) {
			send("UNSET", group, who);
		} else {
			send("SET", group, kind, who);
		}
	}

	synchronized boolean armAnswered() {
		return armReply != null;
	}

	synchronized byte[] armReply() {
		return armReply;
	}

	/** Exit time of the group the last command went to. */
	synchronized int armExitTime() {
		return exitTime(armGroup);
	}

	synchronized RemoteKeypad keypad() {
		return keypad;
	}

	synchronized IrvCameras cameras() {
		return cameras;
	}

	/** Queues a command line for the next send; callers hold this instance's lock. */
	void send(Object... fields) {
		for (int i = 0; i < fields.length; i++) {
			outgoing.append(i == 0 ? "" : "|").append(fields[i]);
		}
		outgoing.append('\n');
	}

	/** The number's 128 low bytes, as the app's 128-entry key arrays hold them. */
	private static byte[] unsigned(BigInteger value) {
		byte[] bytes = value.toByteArray();
		byte[] key = new byte[128];
		int len = Math.min(bytes.length, 128);
		System.arraycopy(bytes, bytes.length - len, key, 128 - len, len);
		return key;
	}

	private static byte[] bytes(int[] values, int len) {
		byte[] bytes = new byte[len];
		for (int i = 0; i < len; i++) {
			bytes[i] = (byte) values[i];
		}
		return bytes;
	}

	private static String hex(byte[] bytes) {
		StringBuilder hex = new StringBuilder();
		for (byte b : bytes) {
			hex.append(String.format("%02x", b & 0xff));
		}
		return hex.toString();
	}
}
