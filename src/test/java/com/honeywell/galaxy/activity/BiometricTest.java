package com.honeywell.galaxy.activity;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.view.View;

import com.honeywell.galaxy.Screens;
import com.honeywell.galaxyapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBiometricPrompt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BiometricTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = app.getSharedPreferences("BiometricPrefs", Context.MODE_PRIVATE);

	@Test
	public void enablingStoresTheFlagsAndOkOpensTheStarter() {
		SplashScreenActivityTest.deviceCanAuthenticate(true);
		BiometricEnableActivity enable = Screens.open(BiometricEnableActivity.class);
		Screens.click(enable, R.id.biometric_enable);

		assertTrue(prefs.getBoolean("biometric_enrolled_success", false));
		assertFalse(prefs.getBoolean("biometric_not_clicked", true));
		assertEquals(View.VISIBLE, enable.findViewById(R.id.biometric_success_content_view).getVisibility());
		Screens.click(enable, R.id.biometric_success_ok);
		assertStarter(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void notNowThenSkipStoresTheSkipAndOpensTheStarter() {
		SplashScreenActivityTest.deviceCanAuthenticate(true);
		BiometricEnableActivity enable = Screens.open(BiometricEnableActivity.class);
		Screens.click(enable, R.id.biometric_not_now_tv);
		assertEquals(View.VISIBLE, enable.findViewById(R.id.biometric_notnow_view).getVisibility());
		Screens.click(enable, R.id.isp_dialog_neg_btn);

		assertTrue(prefs.getBoolean("biometric_not_clicked", false));
		assertStarter(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void withNothingEnrolledEnableAsksTheSystemToEnrollAndCountsItOnReturn() {
		SplashScreenActivityTest.deviceCanAuthenticate(false);
		BiometricEnableActivity enable = Screens.open(BiometricEnableActivity.class);
		Screens.click(enable, R.id.biometric_enable);

		Intent enroll = shadowOf(app).getNextStartedActivity();
		assertEquals(Settings.ACTION_BIOMETRIC_ENROLL, enroll.getAction());
		assertFalse(prefs.getBoolean("biometric_enrolled_success", false));

		// Back from the system settings with a credential enrolled, enable records it.
		SplashScreenActivityTest.deviceCanAuthenticate(true);
		Screens.click(enable, R.id.biometric_enable);
		assertTrue(prefs.getBoolean("biometric_enrolled_success", false));
		assertEquals(View.VISIBLE, enable.findViewById(R.id.biometric_success_content_view).getVisibility());
	}

	@Test
	public void unlockOpensTheStarterAfterASuccessfulAuthentication() {
		SplashScreenActivityTest.deviceCanAuthenticate(true);
		BiometricUnlockActivity unlock = Screens.open(BiometricUnlockActivity.class);
		assertFalse(unlock.isFinishing());

		ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
		Screens.idle(0);
		assertStarter(shadowOf(app).getNextStartedActivity());
		assertTrue(unlock.isFinishing());
	}

	private static void assertStarter(Intent intent) {
		assertEquals(GalaxyStarterActivity.class.getName(), intent.getComponent().getClassName());
	}
}
