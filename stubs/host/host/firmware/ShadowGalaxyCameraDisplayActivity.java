// Stand-in for the native method of GalaxyCameraDisplayActivity in the app's JNI library
// BackendFirmware: it opens the panel's IRV session (host.firmware.IrvCameras).
package host.firmware;

import com.honeywell.galaxy.activity.GalaxyCameraDisplayActivity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

@Implements(GalaxyCameraDisplayActivity.class)
public class ShadowGalaxyCameraDisplayActivity extends ShadowActivity {

	@Implementation
	protected void IRVSessionActivate(boolean active) {
		BackendFirmware.get().cameras().session(active);
	}
}
