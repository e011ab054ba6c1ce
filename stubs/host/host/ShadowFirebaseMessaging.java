// Stand-in for Firebase's token service (the host's): a Robolectric shadow of FirebaseMessaging,
// registered in robolectric.properties, that answers getToken() with this app install's token.
package host;

import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.messaging.FirebaseMessaging;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

import java.util.UUID;

/**
 * FirebaseMessaging.getInstance().getToken() answers with this app install's push token. The token
 * is made on the first request and kept in the app's data, so it stays the same until the app's
 * data is cleared, as on a device.
 */
@Implements(FirebaseMessaging.class)
public class ShadowFirebaseMessaging {

	/** The preferences file that holds the token (Firebase's own file name). */
	public static final String PREFERENCES = "com.google.android.gms.appid";

	@Implementation
	protected static FirebaseMessaging getInstance() {
		// Each call makes a new instance, where the library returns the single instance of the
		// default FirebaseApp.
		return Shadow.newInstanceOf(FirebaseMessaging.class);
	}

	@Implementation
	protected Task<String> getToken() {
		SharedPreferences preferences = RuntimeEnvironment.getApplication().getSharedPreferences(PREFERENCES, 0);
		String token = preferences.getString("token", null);
		if (token == null) {
			token = "fcm-" + UUID.randomUUID();
			preferences.edit().putString("token", token).commit();
		}
		return Tasks.forResult(token);
	}
}
