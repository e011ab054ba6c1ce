/*
 * Runs one panel session on a background thread: doInBackground checks for an active network,
 * opens a TCP socket, passes the credentials to native InitMDX, then loops through native
 * MDXComms, SendPacketToSocket and receiveData until the static
 * GalaxyPanelConstants.runCommunication flag turns false. Connection states go through
 * publishProgress, so the static listener set hears them on the UI thread. SendData writes to the
 * static stream set at connect time. sendPanelInfo stores a snapshot; on new firmware, a changed
 * snapshot makes the loop parse it into shared PanelInfo and group statics and notify listeners.
 * Every finished loop ends in closeConnection, which logs off, closes the socket and clears the
 * listeners.
 */
package com.honeywell.galaxy.communication;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;

import com.honeywell.galaxy.activity.GalaxyConnectionActivity;
import com.honeywell.galaxy.activity.Global;
import com.honeywell.galaxy.enums.GalaxyConnectionStates;
import com.honeywell.galaxy.listeners.GalaxyConnectionListener;
import com.honeywell.galaxy.model.Group;
import com.honeywell.galaxy.model.GroupStatus;
import com.honeywell.galaxy.model.PanelInfo;
import com.honeywell.galaxy.model.SocketConstants;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Takes no input; Integer progress values carry connection-state or error codes to
 * onProgressUpdate; the Boolean result tells onPostExecute whether the session loop was reached.
 */
public class GalaxyCommunicationAsyncTask extends AsyncTask<Void, Integer, Boolean> {

	private String ipAddress = null;
	private String userPin = null;
	private String connectionPassword = null;
	private Socket galaxySocket = null;
	/**
	 * Static, so every task instance shares one listener set; closeConnection empties it at the
	 * end of each session.
	 */
	private static Set<GalaxyConnectionListener> galaxyConnectionListeners = new HashSet<GalaxyConnectionListener>();
	/**
	 * Static and set only once connect succeeds; SendData writes nothing while it is null, and
	 * closeConnection nulls it again.
	 */
	private static OutputStream OutSocketDataStream = null;
	/**
	 * Written by sendPanelInfo and read by the session loop to decide whether the stored snapshot
	 * needs parsing.
	 */
	private static boolean panelDataChanged = false;

	/**
	 * Set only by onConnectionBroken, so onPostExecute can tell a broken session from one stopped
	 * through the flag.
	 */
	private boolean connectionFailure = false;
	private int userIndex, portNumber;
	private Context context = null;
	/**
	 * Milliseconds: lastUsed is the time of the last successful read, period the longest allowed
	 * silence, and idle the gap between them.
	 */
	private long lastUsed, period, idle;
	/**
	 * Last panel snapshot, kept as the array passed to sendPanelInfo itself; its byte layout is
	 * read by parseAuthenticateData.
	 */
	private byte[] panelData;
	private int panelDataSize;

	/**
	 * @param mContext
	 * @param ipAddress
	 * @param userPin
	 * @param connectionPassword
	 * @param userIndex
	 * @param portNum
	 */
	public GalaxyCommunicationAsyncTask(Context mContext, String ipAddress, String userPin, String connectionPassword, int userIndex, int portNum) {
		// The session loop runs while this static flag is true, so creating a task re-arms it and
		// clearing it elsewhere ends the loop.
		GalaxyPanelConstants.runCommunication = true;
		this.context = mContext;
		this.ipAddress = ipAddress;
		this.userPin = userPin;
		this.connectionPassword = connectionPassword;
		this.userIndex = userIndex;
		this.portNumber = portNum;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected Boolean doInBackground(Void... val) {

		try {
		    	Log.i("TAG-PORT", "portNum of doInBackground " + portNumber);
		    	galaxySocket = new Socket();
			SocketAddress PanelSockAddress = new InetSocketAddress(ipAddress, portNumber);
			if (galaxySocket != null) {

				Log.i("GALAXY", "Coming to GalaxyCommunicationAsyncTask galaxySocket != null");
				// With no active connected network no socket connect is tried.
				if (checkNetworkConnection()) {
					// Blocks up to SOCK_CONN_TIMEOUT; a refused or timed-out connect throws
					// IOException and is reported as SOCKET_FAIL.
					galaxySocket.connect(PanelSockAddress, SocketConstants.SOCK_CONN_TIMEOUT);
					publishProgress(GalaxyConnectionStates.CONNECTED.getValue());
					// Bounds each read, so a silent panel makes read throw instead of blocking,
					// and the loop keeps cycling and reaching the idle check.
					galaxySocket.setSoTimeout(SocketConstants.SOCKET_TIMEOUT);
					OutSocketDataStream = galaxySocket.getOutputStream();
				} else {
					// Told on the UI thread, through the listeners as the other states are; no
					// session is started.
					publishProgress(GalaxyPanelConstants.Errors.NO_NETWORK);
					return false;
				}
			}
		} catch (UnknownHostException e) {
			publishProgress(GalaxyConnectionStates.SOCKET_FAIL.getValue());
			return false;
		} catch (IOException e) {
			publishProgress(GalaxyConnectionStates.SOCKET_FAIL.getValue());
			return false;
		}
		// idle starts near zero, so the silence window counts from the moment the connection
		// opened.
		lastUsed = System.currentTimeMillis();
		period = SocketConstants.PERIOD;
		idle = System.currentTimeMillis() - lastUsed;

		Log.i("GALAXY", "Coming to GalaxyCommunicationAsyncTask beofre initMDX");
		// Runs once, after the socket and stream are ready and before the first pass of the loop.
		InitMDX(userIndex, userPin, connectionPassword);

		Log.i("GALAXY", "Coming to GalaxyCommunicationAsyncTask after initMDX");

		// Each pass runs in this order: native comms step, logoff check, native send, one read of
		// at most SOCKET_TIMEOUT, then, on new firmware, a snapshot fetch and parse.
		while (GalaxyPanelConstants.runCommunication) {
			MDXComms();
			// A pending logoff is treated as a broken connection, so onPostExecute later reports
			// CONNECTION_BROKEN to the activity.
			if (SendingLogoff()) {
				onConnectionBroken();
				break;
			}
			if (SendPacketToSocket()) {

			}
			receiveData();
			if (GalaxyPanelConstants.isNewFirmware) {
				// The return value is not used; the panelDataChanged flag is what decides the
				// parse.
				getMobileClientConnectData();
				if (panelDataChanged) {
					checkCurrentStatusAndCallBack();
				}
			}
		}

		/* closign the socket connection */
		closeConnection();

		// Also returned after a broken connection; connectionFailure is what onPostExecute uses to
		// tell the two apart.
		return true;

	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		Log.i("GALAXY", "Coming to GalaxyCommunicationAsyncTask progress update" + values[0]);
		// Only the first value is used, as each publishProgress call here sends a single code.
		onStateChanged(values[0]);
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);

		// Only a loop that ended through onConnectionBroken reports error 3; socket setup failures
		// return false and publish SOCKET_FAIL, and no network publishes NO_NETWORK.
		if (result && connectionFailure) {
			// Cleared before reporting; context must be a GalaxyConnectionActivity, or the cast
			// below throws.
			connectionFailure = false;
			((GalaxyConnectionActivity) context).onErrorState(GalaxyPanelConstants.Errors.CONNECTION_BROKEN);
		}
	}

	private void onConnectionBroken() {
		// Queued for the UI thread, while the steps below run at once on the worker thread.
		publishProgress(GalaxyConnectionStates.CONNECTION_BROKEN.getValue());
		GalaxyPanelConstants.runCommunication = false;
		connectionFailure = true;
		closeConnection();
	}

	/*
	 * Closes the socket connection and Reset the input and output streams
	 */
	private void closeConnection() {
		// The native logoff is sent while the socket is still open, then the socket is closed.
		try {
			SendLogoff();
			if (galaxySocket != null) {
				galaxySocket.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Later SendData calls then write nothing until a new task connects.
		OutSocketDataStream = null;
		galaxySocket = null;
		removeAllListeners();

	}

	/*
	 * Receive the data from the server as Byte array and pass it to native side for further Processing
	 */
	public byte[] receiveData() {
		final byte[] recvbytes = null;
		try {
			// Example: with lastUsed 5000 ms ago and a period of 4000, idle is 5000 > 4000, so the
			// session is broken and the socket is already null below.
			idle = System.currentTimeMillis() - lastUsed;
			if (idle > period) {
				onConnectionBroken();
			}
			// A read takes at most 2048 bytes; a longer panel message arrives over later passes.
			byte[] rcvbytes = new byte[2048];
			if (galaxySocket != null) {
				InputStream InputSocket = galaxySocket.getInputStream();
				if (InputSocket != null && galaxySocket != null) {
					int readByteLength = InputSocket.read(rcvbytes);
					// -1 means the panel closed its side of the connection.
					if (-1 == readByteLength) {
						onConnectionBroken();
					} else {
						// The byte count is passed so native code uses only the filled part of the
						// buffer; lastUsed is refreshed only on such a successful read.
						RcvPacketFromSocket(rcvbytes, readByteLength);
						lastUsed = System.currentTimeMillis();
						return rcvbytes;
					}
				}
			}
		} catch (IOException e) {

		}
		// Null on every path except a successful read, including read timeouts, which are
		// swallowed by the catch.
		return recvbytes;

	}

	/*
	 * Invoke to send data to the server Parameters - Byte array, length of the byte array
	 */
	public boolean SendData(byte[] native_data, int size) {
		// Locks on this task, so concurrent senders cannot interleave their writes.
		synchronized (this) {
			try {
				if (OutSocketDataStream != null && galaxySocket != null) {

					// The whole array is written; the size argument is not used.
					OutSocketDataStream.write(native_data);
				}
			} catch (IOException e) {

			}
			// True whether or not anything was written.
			return true;
		}

	}

	private native boolean getMobileClientConnectData();

	private native void SendLogoff();

	private native void InitMDX(int user_id, String login_code_asci, String remote_password_asci);

	private native void MDXComms();

	private native boolean SendingLogoff();

	/* Send the data to panel */
	private native boolean SendPacketToSocket();

	/* Receive the data from the panel */
	private native void RcvPacketFromSocket(byte[] recvbytes, int len);

	// add listener
	public static synchronized void addGalaxyConnectionListener(GalaxyConnectionListener galaxyConnectionListener) {
		Log.i("GALAXY", "Adding Listner from " + galaxyConnectionListener.toString());
		try {
			// A HashSet ignores a listener added twice, so it is told once per event.
			galaxyConnectionListeners.add(galaxyConnectionListener);
		} catch (Exception e) {

		}
	}

	// Remove listener
	public static synchronized void removeGalaxyConnectionListener(GalaxyConnectionListener galaxyConnectionListener) {
		Log.i("GALAXY", "removing Listner from " + galaxyConnectionListener.toString());
		try {
			galaxyConnectionListeners.remove(galaxyConnectionListener);
		} catch (Exception e) {

		}
	}

	// Remove all listeners
	public static synchronized void removeAllListeners() {
		galaxyConnectionListeners.clear();

	}

	// callback onstatechanged
	private static synchronized void onStateChanged(int state) {
		Log.i("GALAXY", "onStateChanged" + state);
		// Called from onProgressUpdate, so listeners run on the UI thread. They are told from a copy:
		// a listener that logs off clears the set while it is told.
		if (galaxyConnectionListeners.size() > 0) {
			for (GalaxyConnectionListener galaxyConnectionListener : new ArrayList<GalaxyConnectionListener>(galaxyConnectionListeners)) {
				galaxyConnectionListener.onConnectionState(state);
			}
		} else {
			Log.i("GALAXY", "galaxyConnectionListeners list empty");
		}
	}

	// callback onstatusChanged
	private static synchronized void onStatusChanged(short state) {
		// Runs on the caller's thread; from the session loop that is the worker thread, not the UI
		// thread.
		for (GalaxyConnectionListener galaxyConnectionListener : galaxyConnectionListeners) {
			galaxyConnectionListener.onStatusChange(state);
		}
	}

	/*
	 * Mobile client support, Panel Data changes publish to all listeners
	 */
	private static synchronized void onPollResponseChanged() {

		// GROUP_CHOICE_DISABLED was just set by parseAuthenticateData, which runs before this in
		// checkCurrentStatusAndCallBack.
		if (!Global.GROUP_CHOICE_DISABLED) {
			updateStartTime();
		} else {
			if (!GalaxyPanelConstants.isHomeScreen && GalaxyPanelConstants.isSetOptionClicked) {
				GalaxyPanelConstants.isTimerAlreadyStarted = true;
				// Calendar.SECOND is the second within the minute, 0 to 59; at 10:15:42 it gives
				// 42.
				GalaxyPanelConstants.startSec = Calendar.getInstance().get(Calendar.SECOND);
			}
		}

		for (GalaxyConnectionListener galaxyConnectionListener : galaxyConnectionListeners) {
			Log.i("GALAXY-ASYNC", "onPollResponseChanged in communication asynch task" + galaxyConnectionListeners.size());
			galaxyConnectionListener.onPollResponseChanges();
		}
	}

	/*
	 * Update the start time of groups in status 1 or 2 that have a tracked operation
	 */
	private static void updateStartTime() {
		short groupNum = 0;
		if (GalaxyPanelConstants.pollRepPanelInfo != null) {
			PanelInfo panelInfo = null;
			panelInfo = GalaxyPanelConstants.pollRepPanelInfo;
			List<Group> panelGrp = panelInfo.getGropus();
			if (panelGrp != null && panelGrp.size() > 0) {
				for (int i = 0; i < panelGrp.size(); i++) {
					groupNum = panelGrp.get(i).getGroupNumber();
					// Only groups in SETTING or SUSPEND whose entry in OPRATION_STATUS_TABLE is
					// true are updated; a null or empty table, or a missing key, skips the group.
					if (panelGrp.get(i).getStatus() == GalaxyPanelConstants.PanelStatus.SETTING) {
						if (GalaxyPanelConstants.OPRATION_STATUS_TABLE == null) {

						} else if (GalaxyPanelConstants.OPRATION_STATUS_TABLE.size() <= 0) {

						} else if (!GalaxyPanelConstants.OPRATION_STATUS_TABLE.containsKey(groupNum)) {

						} else if (GalaxyPanelConstants.OPRATION_STATUS_TABLE.get(groupNum) && GalaxyPanelConstants.OPRATION_STATUS_TABLE != null
								&& GalaxyPanelConstants.OPRATION_STATUS_TABLE.size() > 0
								&& GalaxyPanelConstants.OPRATION_STATUS_TABLE.containsKey(groupNum)) {

							updateGroupData(groupNum, panelGrp.get(i).getStatus());
						}
					} else if (panelGrp.get(i).getStatus() == GalaxyPanelConstants.PanelStatus.SUSPEND) {
						if (GalaxyPanelConstants.OPRATION_STATUS_TABLE == null) {

						} else if (GalaxyPanelConstants.OPRATION_STATUS_TABLE.size() <= 0) {

						} else if (!GalaxyPanelConstants.OPRATION_STATUS_TABLE.containsKey(groupNum)) {

						} else if (GalaxyPanelConstants.OPRATION_STATUS_TABLE.get(groupNum) && GalaxyPanelConstants.OPRATION_STATUS_TABLE != null
								&& GalaxyPanelConstants.OPRATION_STATUS_TABLE.size() > 0
								&& GalaxyPanelConstants.OPRATION_STATUS_TABLE.containsKey(groupNum)) {
							updateGroupData(groupNum, panelGrp.get(i).getStatus());
						}

					}
				}
			}
		}
	}

	/*
	 * Update the start time and interrupted state of the group
	 */
	private static void updateGroupData(short groupNum, short status) {
		GroupStatus statusGrp = new GroupStatus();

		// Nothing changes when there is no status list; groups absent from the list are also left
		// out.
		if ((GalaxyPanelConstants.groupStatusData == null || GalaxyPanelConstants.groupStatusData.size() <= 0)) {
		} else {
			int index = -1;
			for (int i = 0; i < GalaxyPanelConstants.groupStatusData.size(); i++) {
				if (GalaxyPanelConstants.groupStatusData.get(i).getGroupNumber() == groupNum) {
					statusGrp = GalaxyPanelConstants.groupStatusData.get(i);
					index = i;
					break;
				}
			}
			if (index != -1) {
				if (status == GalaxyPanelConstants.PanelStatus.SETTING) {
					// A group still setting keeps its start time; only one resumed after a suspend
					// gets a fresh start second.
					if (statusGrp.isInterrupted()) {
						statusGrp.setGroupNumber(groupNum);
						statusGrp.setStartTime(Calendar.getInstance().get(Calendar.SECOND));
						statusGrp.setInterrupted(false);
						GalaxyPanelConstants.groupStatusData.set(index, statusGrp);
					}
				} else if (status == GalaxyPanelConstants.PanelStatus.SUSPEND) {
					statusGrp.setGroupNumber(groupNum);
					// -1 marks no running start time while the group is suspended.
					statusGrp.setStartTime(-1);
					statusGrp.setInterrupted(true);
					GalaxyPanelConstants.groupStatusData.set(index, statusGrp);
				}
			}
		}
	}

	/**
	 * Stores the panel data and flags whether it differs from the previous data
	 */
	public boolean sendPanelInfo(byte[] native_data, int size) {
		boolean dataChanged = false;
		// Example: a stored 5-byte snapshot and a new 5-byte one differing at index 2 count as
		// changed; a different length counts as changed without comparing bytes.
		if (panelData == null) {
			dataChanged = true;
		} else if (panelData != null && panelData.length == 0) {
			dataChanged = true;
		} else if (panelData.length == size) {
			for (int i = 0; i < size; i++) {
				if (panelData[i] != native_data[i]) {
					dataChanged = true;
					break;
				}
			}
		} else {
			dataChanged = true;
		}
		if (dataChanged) {
			panelData = native_data;
			panelDataSize = size;
			panelDataChanged = true;
		} else {
			// Cleared on an identical snapshot, so the loop skips parsing until the data differs
			// again.
			panelDataChanged = false;
		}
		return true;
	}

	public void checkCurrentStatusAndCallBack() {
		// Null when there is no snapshot, the group count is negative, or the bytes run short.
		PanelInfo panelInfo = parseAuthenticateData();
		if (panelInfo != null) {
			Log.i("POLL_REP", "Data: " + panelInfo.toString());
			GalaxyPanelConstants.pollRepPanelInfo = panelInfo;
			onPollResponseChanged();
			List<Group> groups = panelInfo.getGropus();
			GalaxyPanelConstants.groupList = panelInfo.getGropus();
			if (groups != null) {
				// Finds the entry that equals a Group built from currentGroupNumber; -1 leaves the
				// status untouched.
				int currentIndex = groups.indexOf(new Group(GalaxyPanelConstants.currentGroupNumber));
				if (currentIndex > -1) {
					Group currentGroup = groups.get(currentIndex);
					if (GalaxyPanelConstants.currentGroupStatus != currentGroup.getStatus()) {
						Log.i("GALAXY", "Status not mathced new status : " + currentGroup.getStatus());
						GalaxyPanelConstants.currentStatus = currentGroup.getStatus();
						GalaxyPanelConstants.isRefresh = true;
						onStatusChanged(currentGroup.getStatus());
					}
				}
			}
		}
	}

	/*
	 * Process the data received from panel based on panel mode parameters - Byte array from panel
	 */
	private PanelInfo parseAuthenticateData() {
		PanelInfo panelInfo = null;
		List<Group> groups = null;
		try {
			groups = new ArrayList<Group>();
			if (panelData != null) {
				panelInfo = new PanelInfo();
				// Bytes are signed, so a first byte of 0x80 or above gives a negative count, which
				// matches neither branch and ends in null.
				short noOfGroups = (short) panelData[0];
				panelInfo.setNumberOfGroups(noOfGroups);
				if (noOfGroups > 0) {
					Global.GROUP_CHOICE_DISABLED = false;
					short pointer = 1;
					for (short i = 0; i < noOfGroups; i++) {
						int status = (int) panelData[pointer];

						// Group numbers are positions from 0, so a skipped error entry leaves a
						// gap in the numbering.
						short groupNumber = i;
						if (status != GalaxyPanelConstants.error) {
							Group group = new Group(groupNumber, (short) status);
							groups.add(group);
						}
						pointer++;
					}
					panelInfo.setGropus(groups);
					// Example: bytes [2, s0, s1, 2, a, 3, f, x] leave pointer at 3 after the loop;
					// marker 2 puts the alarm count a at index 4, and marker 3 puts the fault
					// count f at 6 and the fault info x at 7.
					if (panelData[pointer] == 2) {
						pointer++;
						Log.i("alarms with groups", "" + panelData[pointer]);
						panelInfo.setNumberOfAlarms(panelData[pointer]);
						Global.NOOFALARAM = panelData[pointer];
						pointer++;
					}
					if (panelData[pointer] == 3) {
						pointer++;
						Log.i("faults with groups", "" + panelData[pointer]);
						panelInfo.setNumberOfFaults(panelData[pointer]);
						Global.NOOFFAULTS = panelData[pointer];
						pointer++;
						panelInfo.setFaultInfo(panelData[pointer]);
						Global.FAULT = panelData[pointer];
					}
					return panelInfo;
				} else if (noOfGroups == 0) {
					short pointer = 1;
					short groupNumber = 0;
					short status = 0;

					/*
					 * Panel supports Group Choice Disabled
					 */

					Global.GROUP_CHOICE_DISABLED = true;
					if (panelData.length > 7) {

						// Example: a 10-byte snapshot gives grpCount 6, so status bytes 1 to 5 are
						// scanned, alarms come from byte 6, faults from byte 8 and fault info from
						// byte 9.
						int grpCount = panelData.length - 4;
						/**
						 * Check groups to be assigned to the user, and filter the active groups assigned and break the loop at priority one
						 */
						for (int i = 1; i < grpCount; i++) {
							// -1 marks a group not assigned to the user; any other byte adds group
							// i - 1 to the assigned list.
							if (panelData[i] != -1) {
								Global.ASSIGNED_GROUPS_ON_GROUP_DISABLED.add(i - 1);
								if (panelData[i] == GalaxyPanelConstants.PanelStatus.SET || panelData[i] == GalaxyPanelConstants.PanelStatus.PARTSET || panelData[i] == GalaxyPanelConstants.PanelStatus.NIGHT_SET) {
									groupNumber = (short) (i - 1);
									status = (short) panelData[i];
									break;
								}

							}
						}

						// With no set, part-set or night-set group found, the first assigned group
						// is used instead.
						if (groupNumber == 0) {
							for (int i = 1; i < grpCount; i++) {
								if (panelData[i] != -1) {
									groupNumber = (short) (i - 1);
									status = (short) panelData[i];
									break;
								}
							}
						}
						Group group = new Group(groupNumber, status);
						groups.add(group);
						panelInfo.setGropus(groups);

						int alarmCount = 2;

						Global.NOOFALARAM = panelData[panelData.length - 4];
						Global.NOOFFAULTS = panelData[panelData.length - 2];
						Global.FAULT = panelData[panelData.length - 1];

						panelInfo.setNumberOfAlarms(panelData[panelData.length - 4]);
						panelInfo.setNumberOfFaults(panelData[panelData.length - 2]);
						panelInfo.setFaultInfo(panelData[panelData.length - 1]);

						Log.i("alarms ", "on group choice disabled " + Global.NOOFALARAM);
						Log.i("no of faults", " on group choice disabled" + Global.NOOFFAULTS);
						Log.i("fault ", " on group choice disabled " + Global.FAULT);

						return panelInfo;
					} else if (panelData.length <= 7) {

						// Scans every byte after the first, so the first non -1 byte picks the
						// group; a snapshot shorter than 6 bytes makes panelData[5] throw, and the
						// catch turns that into null.
						for (int i = 1; i < panelData.length; i++) {
							if (panelData[i] != -1) {
								groupNumber = (short) (i - 1);
								status = (short) panelData[i];
								break;
							}
						}
						Group group = new Group(groupNumber, status);
						groups.add(group);
						panelInfo.setGropus(groups);
						panelInfo.setNumberOfAlarms(panelData[3]);
						Global.NOOFALARAM = panelData[3];
						panelInfo.setNumberOfFaults(panelData[5]);
						Global.NOOFFAULTS = panelData[5];
						return panelInfo;

					} else {

						if (panelData[pointer] == 2) {
							pointer = 2;
							Log.i("alarms without groups", "" + panelData[pointer]);
							panelInfo.setNumberOfAlarms(panelData[pointer]);
							Global.NOOFALARAM = panelData[pointer];
							pointer++;
						}
						if (panelData[pointer] == 3) {
							pointer++;
							Log.i("faults without groups", "" + panelData[pointer]);
							panelInfo.setNumberOfFaults(panelData[pointer]);
							Global.NOOFFAULTS = panelData[pointer];
							pointer++;
							panelInfo.setFaultInfo(panelData[pointer]);
							Global.FAULT = panelData[pointer];
						}
						return panelInfo;
					}

				}
			}
		} catch (Exception e) {
			return null;
		}

		return null;
	}

	/**
	 * Network check
	 */
	public boolean checkNetworkConnection() {
		boolean isNetworkAvailabile = false;
		// True only when an active network exists and reports itself connected.
		ConnectivityManager cmgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cmgr.getActiveNetworkInfo();
		if (ni != null) {

			if (ni.isConnected()) {
				isNetworkAvailabile = true;
			}

		}
		return isNetworkAvailabile;
	}
}
