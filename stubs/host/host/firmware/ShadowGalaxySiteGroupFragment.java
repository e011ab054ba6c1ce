// Stand-in for the native method of GalaxySiteGroupFragment in the app's JNI library
// BackendFirmware: the panel's group names.
package host.firmware;

import com.honeywell.galaxy.activity.GalaxySiteGroupFragment;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(GalaxySiteGroupFragment.class)
public class ShadowGalaxySiteGroupFragment {

	@Implementation
	protected String[] getGroupName(int[] groupNumbers, int count) {
		String[] names = new String[count];
		for (int i = 0; i < count; i++) {
			names[i] = BackendFirmware.get().groupName(groupNumbers[i]);
		}
		return names;
	}
}
