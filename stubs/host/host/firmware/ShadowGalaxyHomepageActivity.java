// Stand-in for the native methods of GalaxyHomepageActivity in the app's JNI library
// BackendFirmware: set, part set, night set and unset, the panel's answer and its exit times.
package host.firmware;

import com.honeywell.galaxy.activity.GalaxyHomepageActivity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;

@Implements(GalaxyHomepageActivity.class)
public class ShadowGalaxyHomepageActivity extends ShadowActivity {

	@RealObject
	private GalaxyHomepageActivity activity;

	@Implementation
	protected void armNativeFunctionNewFirmware(int group, int setCommand) {
		BackendFirmware.get().arm(group, setCommand, null);
	}

	@Implementation
	protected void disArmNativeFunctionNewFirmware(int group) {
		BackendFirmware.get().arm(group, 0, null);
	}

	@Implementation
	protected void armNativeFunction(String pin) {
		BackendFirmware.get().arm(0, 1, pin);
	}

	@Implementation
	protected void partialArmNativeFunction(String pin) {
		BackendFirmware.get().arm(0, 2, pin);
	}

	@Implementation
	protected void partSetNative(String pin) {
		BackendFirmware.get().arm(0, 2, pin);
	}

	@Implementation
	protected void nightSetNative(String pin) {
		BackendFirmware.get().arm(0, 3, pin);
	}

	@Implementation
	protected void disArmNativeFunction(String pin) {
		BackendFirmware.get().arm(0, 0, pin);
	}

	/** 1 once the panel has answered the last command. */
	@Implementation
	protected int getArmDisarmStatus() {
		return BackendFirmware.get().armAnswered() ? 1 : 0;
	}

	@Implementation
	protected void getArmData() {
		byte[] reply = BackendFirmware.get().armReply();
		activity.sendArmDisarminfo(reply, reply.length);
	}

	@Implementation
	protected void getDisarmData() {
		getArmData();
	}

	/** 1: the set counts down an exit time; 0: it takes effect at once. */
	@Implementation
	protected int getRemoteExitMode() {
		return BackendFirmware.get().armExitTime() > 0 ? 1 : 0;
	}

	@Implementation
	protected int getRemoteExitTime() {
		return BackendFirmware.get().armExitTime();
	}

	@Implementation
	protected int getSetExitTime() {
		return BackendFirmware.get().armExitTime();
	}

	@Implementation
	protected int getNightExitTime() {
		return BackendFirmware.get().nightExitTime();
	}

	@Implementation
	protected int readGroupExitTimeNative(int group) {
		return BackendFirmware.get().exitTime(group);
	}

	@Implementation
	protected boolean isNightSetFuncAvail() {
		return BackendFirmware.get().nightSetAvailable();
	}

	@Implementation
	protected void getStatusNative(int flag) {
		BackendFirmware.get().requestStatus();
	}

	@Implementation
	protected int readGroupStatusNative(int group) {
		return BackendFirmware.get().groupStatus(group);
	}

	@Implementation
	protected String getFavGroupName(int group, int type) {
		return BackendFirmware.get().groupName(group);
	}
}
