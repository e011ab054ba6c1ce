/*
 * Robolectric tests of how the splash screen gates the app and routes onward. If the installer is
 * not the store, a lockout dialog stays up and nothing is started. Otherwise, once notification
 * permission is settled, the next screen is picked from two booleans in the "BiometricPrefs" file
 * and from what the shadowed BiometricManager reports. Each test sets the installer, the
 * permission and the flags before opening the screen, because the screen decides while it is being
 * opened, as routeWith's isFinishing check shows.
 */
package com.honeywell.galaxy.activity;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.biometrics.BiometricManager;
import android.view.View;
import android.widget.TextView;

import com.honeywell.galaxy.Screens;
import com.honeywell.galaxyapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void withoutTheStoreInstallerTheLockoutStaysAndNothingOpens() {
		// The permission is granted so that the lockout comes from the installer alone, not from a
		// pending permission request.
		shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
		SplashScreenActivity splash = Screens.open(SplashScreenActivity.class);

		assertEquals(View.VISIBLE, splash.findViewById(R.id.account_lockout_view).getVisibility());
		assertEquals(app.getString(R.string.verify_installer_msg),
				((TextView) splash.findViewById(R.id.isp_dialog_message)).getText().toString());
		assertNull(shadowOf(app).getNextStartedActivity());
		// The dialog's positive button ends the start by finishing the splash screen.
		Screens.click(splash, R.id.isp_dialog_pos_btn);
		assertTrue(splash.isFinishing());
	}

	@Test
	public void routesByTheStoredBiometricFlags() {
		// Sets the installer to com.android.vending, which lets routing go past the lockout.
		fromStore();
		shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
		// A stored skip wins over a stored enrollment.
		assertEquals(GalaxyStarterActivity.class, routeWith(true, true));
		// This case is routed before any hardware check: the shadow has not yet been told that the
		// device can authenticate.
		assertEquals(BiometricUnlockActivity.class, routeWith(false, true));
		// Neither flag is set and the device can authenticate, so the enable screen is offered;
		// the next test covers the same flags on a device that cannot.
		deviceCanAuthenticate(true);
		assertEquals(BiometricEnableActivity.class, routeWith(false, false));
	}

	@Test
	public void withoutUsableHardwareTheStarterOpensAndNotEnrolledIsStored() {
		fromStore();
		shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
		deviceCanAuthenticate(false);
		assertEquals(GalaxyStarterActivity.class, routeWith(false, false));
		// The default of true makes this read prove that false was actually stored, not merely
		// left absent.
		assertFalse(prefs().getBoolean("biometric_enrolled_success", true));

		// A status error, here the security-update one, also leads to the starter.
		biometricManager().setAuthenticatorType(BiometricManager.BIOMETRIC_ERROR_SECURITY_UPDATE_REQUIRED);
		assertEquals(GalaxyStarterActivity.class, routeWith(false, false));
	}

	@Test
	public void asksForNotificationsFirstAndRoutesOnTheAnswer() {
		fromStore();
		// The skip flag is stored so that, once the permission is answered, the route is the
		// starter.
		prefs().edit().putBoolean("biometric_not_clicked", true).commit();
		// The permission is not granted here, so opening asks for it first.
		SplashScreenActivity splash = Screens.open(SplashScreenActivity.class);
		assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS,
				shadowOf(app).getNextStartedActivity().getAction());
		assertEquals(Manifest.permission.POST_NOTIFICATIONS,
				shadowOf(splash).getLastRequestedPermission().requestedPermissions[0]);
		// The permission request was the only start: routing waits for the answer.
		assertNull(shadowOf(app).getNextStartedActivity());

		// The answer is fed in by hand with request code 102, and even a denial routes onward.
		splash.onRequestPermissionsResult(102, new String[]{Manifest.permission.POST_NOTIFICATIONS},
				new int[]{PackageManager.PERMISSION_DENIED});
		assertEquals(GalaxyStarterActivity.class.getName(),
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	private void fromStore() {
		app.getPackageManager().setInstallerPackageName(app.getPackageName(), "com.android.vending");
	}

	/**
	 * Writes both flags with commit so they are stored before the screen reads them, opens the
	 * screen, checks that it finished, and returns the class it started. getNextStartedActivity
	 * also takes that start off the queue, so consecutive calls each see only their own route.
	 */
	private Class<?> routeWith(boolean skipped, boolean enrolled) {
		prefs().edit().putBoolean("biometric_not_clicked", skipped)
				.putBoolean("biometric_enrolled_success", enrolled).commit();
		SplashScreenActivity splash = Screens.open(SplashScreenActivity.class);
		assertTrue(splash.isFinishing());
		try {
			return Class.forName(shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			// A started class that cannot be loaded fails the test as an assertion.
			throw new AssertionError(e);
		}
	}

	private SharedPreferences prefs() {
		return app.getSharedPreferences("BiometricPrefs", Context.MODE_PRIVATE);
	}

	/**
	 * Static and package-visible, so other tests in this package can set the shadow's answer as
	 * well.
	 */
	static void deviceCanAuthenticate(boolean can) {
		biometricManager().setCanAuthenticate(can);
	}

	static org.robolectric.shadows.ShadowBiometricManager biometricManager() {
		// Shadow.extract returns the Robolectric shadow of the app's BiometricManager service,
		// whose set answers the screen then reads.
		return Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(BiometricManager.class));
	}
}
