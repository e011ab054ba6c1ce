// Stand-in for the native methods of GalaxyRemoteKeypadActivity in the app's JNI library
// BackendFirmware: the remote keypad session, key codes and the panel's display, handed to
// host.firmware.RemoteKeypad.
package host.firmware;

import com.honeywell.galaxy.activity.GalaxyRemoteKeypadActivity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;

@Implements(GalaxyRemoteKeypadActivity.class)
public class ShadowGalaxyRemoteKeypadActivity extends ShadowActivity {

	@RealObject
	private GalaxyRemoteKeypadActivity activity;

	@Implementation
	protected void ActivateKeypadForNewFirmware(boolean isKeypadActivated) {
		BackendFirmware.get().keypad().activate(isKeypadActivated);
	}

	@Implementation
	protected void sendKeypressNative(int key) {
		BackendFirmware.get().keypad().press(new int[] {key}, 1);
	}

	@Implementation
	protected void sendMultiKeysArrayNative(int[] keys, int size) {
		BackendFirmware.get().keypad().press(keys, size);
	}

	/** Hands the panel's display to the activity once a new one has come. */
	@Implementation
	protected void getKeypressReplyNative() {
		byte[] reply = BackendFirmware.get().keypad().takeReply();
		if (reply != null) {
			activity.updateRemoteKpdText(reply, reply.length);
		}
	}
}
