// Stand-in for the native methods of GalaxyCameraListActivity in the app's JNI library
// BackendFirmware: the IRV camera list and a capture, handed to host.firmware.IrvCameras; a
// failure's reason goes to the activity's irvErrorCallback, as the library reports it.
package host.firmware;

import com.honeywell.galaxy.activity.GalaxyCameraListActivity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;

@Implements(GalaxyCameraListActivity.class)
public class ShadowGalaxyCameraListActivity extends ShadowActivity {

	@RealObject
	private GalaxyCameraListActivity activity;

	@Implementation
	protected void IRVSessionActivate(boolean value) {
		BackendFirmware.get().cameras().session(value);
	}

	@Implementation
	protected String[] getIRVList() {
		return BackendFirmware.get().cameras().list();
	}

	@Implementation
	protected boolean setCameraConfig(int index) {
		return done(BackendFirmware.get().cameras().configure(index));
	}

	@Implementation
	protected boolean shootCameraImage(int index, String storagePath) {
		return done(BackendFirmware.get().cameras().shoot(index, storagePath));
	}

	/** true once the picture is in compressedbuffer.txt. */
	@Implementation
	protected boolean getCameraImage(int index) {
		return done(BackendFirmware.get().cameras().fetch(index));
	}

	@Implementation
	protected int imageDecode(int index) {
		return BackendFirmware.get().cameras().decode(index);
	}

	@Implementation
	protected boolean cancelImageCapture(int index) {
		return done(BackendFirmware.get().cameras().cancel(index));
	}

	private boolean done(String failure) {
		if (failure != null) {
			activity.irvErrorCallback(failure);
		}
		return failure == null;
	}
}
