// The host's clock for SystemClock.sleep on the app's background threads. Robolectric's paused
// clock would jump a whole sleep at once, and a jump of more than 20 s looks to the app's comms
// loop like a silent panel (its idle watchdog reads the same clock). Here the clock moves a
// second at a time with a short real pause between, so the other threads go on meanwhile, as on
// a device. On the main thread a sleep still jumps.
package host;

import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

@Implements(SystemClock.class)
public class ShadowHostSystemClock extends ShadowPausedSystemClock {

	/** Real milliseconds that a second of the app's clock takes while a background thread sleeps. */
	private static final long REAL_MILLIS_PER_SECOND = 20;

	@Implementation
	protected static void sleep(long millis) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			ShadowSystemClock.advanceBy(Duration.ofMillis(millis));
			return;
		}
		for (long left = millis; left > 0; left -= 1000) {
			long step = Math.min(left, 1000);
			ShadowSystemClock.advanceBy(Duration.ofMillis(step));
			try {
				Thread.sleep(Math.max(1, step * REAL_MILLIS_PER_SECOND / 1000));
			} catch (InterruptedException e) {
				// An interrupt ends this sleep early and the clock never gets the rest of the
				// time, whereas Android's SystemClock.sleep waits out the full time and then sets
				// the interrupt flag again.
				Thread.currentThread().interrupt();
				return;
			}
		}
	}
}
