// Stand-in for the static native methods of GalaxyPanelFunctions in the app's JNI library
// BackendFirmware: what the panel's login reply told, and which event codes it logs as alarms.
package host.firmware;

import com.honeywell.galaxy.communication.GalaxyPanelFunctions;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(GalaxyPanelFunctions.class)
public class ShadowGalaxyPanelFunctions {

	/** 0 until the panel has answered the login. */
	@Implementation
	protected static int GetPanelType() {
		return BackendFirmware.get().panelType();
	}

	/** 1: the link is encrypted, once the panel has answered. */
	@Implementation
	protected static int EncyprtionCheck() {
		return BackendFirmware.get().answered() ? 1 : 0;
	}

	/** 1: connected; 255: the panel refused the connection (password, busy or type). */
	@Implementation
	protected static int getconnectStatusNative() {
		BackendFirmware firmware = BackendFirmware.get();
		if (!firmware.answered()) {
			return 0;
		}
		int code = firmware.failCode();
		return code == 0 || code == 4 || code == 5 ? 255 : 1;
	}

	/** 1: the user and PIN were accepted; 2: refused. */
	@Implementation
	protected static int VerifyUserPin() {
		BackendFirmware firmware = BackendFirmware.get();
		if (!firmware.answered()) {
			return 0;
		}
		return firmware.failCode() < 0 ? 1 : 2;
	}

	/** 1: the panel logs the event code as no alarm. */
	@Implementation
	protected static byte isEventToBeLoggedAsNonAlarm(int eventType) {
		return BackendFirmware.get().events().nonAlarm(eventType);
	}

	@Implementation
	protected static int getGroupChoice() {
		return BackendFirmware.get().groupChoice();
	}

	@Implementation
	protected static boolean isCyrillicMappingRequired() {
		return BackendFirmware.get().cyrillic();
	}

	@Implementation
	protected static byte getLanguageVariant() {
		return (byte) BackendFirmware.get().languageVariant();
	}
}
