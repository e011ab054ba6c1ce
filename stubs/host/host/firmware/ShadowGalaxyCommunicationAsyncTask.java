// Stand-in for the native methods of GalaxyCommunicationAsyncTask in the app's JNI library
// BackendFirmware: the comms loop's protocol steps, handed to BackendFirmware.
package host.firmware;

import com.honeywell.galaxy.communication.GalaxyCommunicationAsyncTask;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@Implements(GalaxyCommunicationAsyncTask.class)
public class ShadowGalaxyCommunicationAsyncTask extends ShadowPausedAsyncTask<Void, Integer, Boolean> {

	@RealObject
	private GalaxyCommunicationAsyncTask task;

	@Resetter
	public static void reset() {
		BackendFirmware.reset();
	}

	@Implementation
	protected void InitMDX(int userId, String loginCode, String remotePassword) {
		BackendFirmware.get().init(userId, loginCode, remotePassword);
	}

	@Implementation
	protected void MDXComms() {
		BackendFirmware.get().step();
	}

	@Implementation
	protected boolean SendPacketToSocket() {
		byte[] bytes = BackendFirmware.get().takeOutgoing();
		if (bytes == null) {
			return false;
		}
		return task.SendData(bytes, bytes.length);
	}

	@Implementation
	protected void RcvPacketFromSocket(byte[] bytes, int len) {
		BackendFirmware.get().received(bytes, len);
	}

	/** Hands new poll data to the task, which tells its listeners when it changed. */
	@Implementation
	protected boolean getMobileClientConnectData() {
		byte[] data = BackendFirmware.get().takePollData();
		if (data == null) {
			return false;
		}
		return task.sendPanelInfo(data, data.length);
	}

	@Implementation
	protected boolean SendingLogoff() {
		return BackendFirmware.get().panelLoggedOff();
	}

	@Implementation
	protected void SendLogoff() {
		byte[] bytes = BackendFirmware.get().logoff();
		task.SendData(bytes, bytes.length);
	}
}
