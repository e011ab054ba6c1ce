// Stand-in for the native methods of GalaxyConnectionActivity in the app's JNI library
// BackendFirmware: the encryption keys and what the panel's login reply told.
package host.firmware;

import com.honeywell.galaxy.activity.GalaxyConnectionActivity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;

@Implements(GalaxyConnectionActivity.class)
public class ShadowGalaxyConnectionActivity extends ShadowActivity {

	@RealObject
	private GalaxyConnectionActivity activity;

	@Implementation
	protected void GenEncKeys() {
		BackendFirmware.get().generateKeys();
	}

	/** Hands the generated keys to the activity, which keeps them. */
	@Implementation
	protected void getEncKeysNative() {
		byte[][] keys = BackendFirmware.get().keys();
		activity.updateEncKeys(keys[0], keys[1], Math.min(keys[0].length, keys[1].length));
	}

	@Implementation
	protected void SetEncKeysNative(int[] publicKey, int[] privateKey, int len, int len1) {
		BackendFirmware.get().setKeys(publicKey, privateKey, len, len1);
	}

	@Implementation
	protected int getMobileClientConnectStatus() {
		return BackendFirmware.get().answered() ? 1 : 0;
	}

	/** Hands the login reply to the activity. */
	@Implementation
	protected boolean getMobileClientConnectData() {
		byte[] reply = BackendFirmware.get().loginReply();
		return activity.sendPanelInfo(reply, reply.length);
	}

	@Implementation
	protected boolean isNewFirmware() {
		return BackendFirmware.get().newFirmware();
	}

	@Implementation
	protected int getHighVersion() {
		return BackendFirmware.get().highVersion();
	}

	@Implementation
	protected int getLowerVersion() {
		return BackendFirmware.get().lowVersion();
	}

	@Implementation
	protected byte getUserLevel() {
		return (byte) BackendFirmware.get().userLevel();
	}

	@Implementation
	protected void getStatusNative(int mode) {
		BackendFirmware.get().requestStatus();
	}

	@Implementation
	protected int ReadGroupStatusNative(int group) {
		return BackendFirmware.get().groupStatus(group);
	}
}
