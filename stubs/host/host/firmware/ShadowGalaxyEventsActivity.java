// Stand-in for the native methods of GalaxyEventsActivity in the app's JNI library
// BackendFirmware: the panel's event log in a time range, and its user and zone names.
package host.firmware;

import com.honeywell.galaxy.activity.GalaxyEventsActivity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import java.time.LocalDateTime;

@Implements(GalaxyEventsActivity.class)
public class ShadowGalaxyEventsActivity extends ShadowActivity {

	/** Old firmware: the entries from a time (month 1 to 12) up to now. */
	@Implementation
	protected int fetchLogNativeFunction(int min, int hour, int day, int month, int year) {
		return BackendFirmware.get().events().fetch(LocalDateTime.of(year, month, day, hour, min), null);
	}

	/** New firmware: the entries from one time to another, both minutes included. */
	@Implementation
	protected int fetchLogNativeFunctionNewFirmware(int fromMin, int fromHour, int fromDay, int fromMonth, int fromYear,
			int toMin, int toHour, int toDay, int toMonth, int toYear) {
		return BackendFirmware.get().events().fetch(LocalDateTime.of(fromYear, fromMonth, fromDay, fromHour, fromMin),
				LocalDateTime.of(toYear, toMonth, toDay, toHour, toMin));
	}

	@Implementation
	protected String getEventLog(int index) {
		return BackendFirmware.get().events().entry(index);
	}

	@Implementation
	protected boolean getEventLogStatus() {
		return BackendFirmware.get().events().busy();
	}

	/** Users by index from 0 (user 1 is 0), each as "index|name". */
	@Implementation
	protected String[] getUserName(int[] index, int size) {
		return BackendFirmware.get().events().names("U", index, size);
	}

	/** Zones by index, each as "index|name" ("index|" for a zone without a name). */
	@Implementation
	protected String[] getZonesName(int[] index, int size) {
		return BackendFirmware.get().events().names("Z", index, size);
	}

	@Implementation
	protected void exitEventLog() {
		BackendFirmware.get().events().exit();
	}
}
