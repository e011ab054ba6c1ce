// Stand-in for the native methods of GalaxyOutputsActivity in the app's JNI library
// BackendFirmware: the panel's outputs, switching them, and the report of their changes through
// outputStatusChangeCallback.
package host.firmware;

import com.honeywell.galaxy.activity.GalaxyOutputsActivity;
import com.honeywell.galaxy.model.Output;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;

@Implements(GalaxyOutputsActivity.class)
public class ShadowGalaxyOutputsActivity extends ShadowActivity {

	@RealObject
	private GalaxyOutputsActivity activity;

	@Implementation
	protected int GetOutputCount() {
		return BackendFirmware.get().outputs().count();
	}

	@Implementation
	protected Output[] GetOutput() {
		return BackendFirmware.get().outputs().list();
	}

	/** False: the user may not use the panel's outputs. */
	@Implementation
	protected boolean GetOutputUserLevel() {
		return BackendFirmware.get().outputs().allowed();
	}

	/** False while a switched output waits for the panel's confirmation. */
	@Implementation
	protected boolean isAllOutputsSetInPanel() {
		return BackendFirmware.get().outputs().allSet();
	}

	@Implementation
	protected Output[] GetOutputStatus() {
		return BackendFirmware.get().outputs().list();
	}

	@Implementation
	protected void ActivateOutputForNewFirmware(boolean status) {
		BackendFirmware.get().outputs().activate(status);
	}

	@Implementation
	protected boolean ActivateOutputStatusForNewFirmware(boolean status) {
		return BackendFirmware.get().outputs().report(status);
	}

	@Implementation
	protected boolean GetOutputReceivedStatus() {
		return BackendFirmware.get().outputs().received();
	}

	/** Waits a moment for a change of the outputs' states and, when one comes, calls back. */
	@Implementation
	protected boolean GetOutputStatusChange() {
		if (!BackendFirmware.get().outputs().awaitChange()) {
			return false;
		}
		activity.outputStatusChangeCallback();
		return true;
	}

	@Implementation
	protected void OutputStatusUpdateStop() {
		BackendFirmware.get().outputs().stopWaiting();
	}

	/** Switches output index on (1) or off (0). */
	@Implementation
	protected void setOutputStatus(int outputStatus, int index) {
		BackendFirmware.get().outputs().set(outputStatus, index);
	}
}
