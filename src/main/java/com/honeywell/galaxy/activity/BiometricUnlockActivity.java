/*
 * Asks the user to unlock with a weak biometric or the device credential, and opens the starter
 * screen on success. setupAuthentication builds the prompt and its callback, checks the device and
 * saves the result in the shared "BiometricPrefs" flags. Depending on that result it then shows
 * the prompt or hands over to the enable screen. It runs once from onCreate and again on each tap
 * of the unlock button, so every retry rebuilds the prompt and re-checks the device.
 */
package com.honeywell.galaxy.activity;

import static androidx.biometric.BiometricManager.Authenticators.BIOMETRIC_WEAK;
import static androidx.biometric.BiometricManager.Authenticators.DEVICE_CREDENTIAL;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.honeywell.galaxyapp.R;

import java.util.concurrent.Executor;

public class BiometricUnlockActivity extends FragmentActivity {

    private Button unlockButton;

    private SharedPreferences prefs;
    BiometricPrompt biometricPrompt;
    BiometricPrompt.PromptInfo promptInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_biometric_unlock);
        prefs = getSharedPreferences("BiometricPrefs", MODE_PRIVATE);

        bindViews();
        setupAuthentication();
        unlockButton.setOnClickListener(this::onUnlockClick);


    }

    private void setupAuthentication() {

        // Callbacks run on the main thread, so they can show toasts and start activities directly.
        Executor executor = ContextCompat.getMainExecutor(this);


        biometricPrompt = new BiometricPrompt(this, executor, new BiometricPrompt.AuthenticationCallback() {
            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                super.onAuthenticationError(errorCode, errString);
                // An error, including the user cancelling, only shows its message. The activity
                // stays open so the unlock button can retry.
                Toast.makeText(BiometricUnlockActivity.this, errString, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
                // openStarter finishes this activity, so going back after a successful unlock
                // never returns here.
                openStarter();
                super.onAuthenticationSucceeded(result);

            }

            @Override
            public void onAuthenticationFailed() {
                super.onAuthenticationFailed();
            }
        });

        // Confirmation is not required, so passive biometrics such as face succeed without an
        // extra tap. DEVICE_CREDENTIAL is allowed, and no negative button text is set.
        promptInfo = new BiometricPrompt.PromptInfo.Builder()
                .setTitle(getString(R.string.biometric_title))
                .setSubtitle(getString(R.string.biometric_subtitle))
                .setAllowedAuthenticators(BIOMETRIC_WEAK | DEVICE_CREDENTIAL)
                .setConfirmationRequired(false)
                .build();

        BiometricManager biometricManager = BiometricManager.from(this);


        // On success the enrolled flags are saved and the prompt is shown. Hardware and platform
        // errors save not_enrolled and leave the screen without a prompt.
        switch (biometricManager.canAuthenticate(BIOMETRIC_WEAK | DEVICE_CREDENTIAL)) {
            case BiometricManager.BIOMETRIC_SUCCESS:
                saveEnrollmentStatus("enrolled");
                biometricPrompt.authenticate(promptInfo);
                break;
            case BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE:
            case BiometricManager.BIOMETRIC_ERROR_SECURITY_UPDATE_REQUIRED:
            case BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE:
            case BiometricManager.BIOMETRIC_ERROR_UNSUPPORTED:
            case BiometricManager.BIOMETRIC_STATUS_UNKNOWN:
                saveEnrollmentStatus("not_enrolled");
                break;
            // With nothing enrolled, the enable screen opens and both flags are cleared, so the
            // splash screen checks the device again on the next launch. finish() does not end this
            // method, so the writes below still happen.
            case BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED:
                saveEnrollmentStatus("not_enrolled");
                openEnableBiometric();
                 SharedPreferences.Editor editor = prefs.edit();
                 editor.putBoolean("biometric_enrolled_success", false);
                 editor.putBoolean("biometric_not_clicked", false);
                 editor.apply();
        }
    }

    private void bindViews() {
        unlockButton = findViewById(R.id.biometric_unlock_btn);

    }


    private void onUnlockClick(View view) {

        setupAuthentication();

    }

    private void openStarter() {
        Intent starterIntent = new Intent(this, GalaxyStarterActivity.class);
        startActivity(starterIntent);
        finish();
    }

    private void openEnableBiometric() {
        Intent enableIntent = new Intent(this, BiometricEnableActivity.class);
        startActivity(enableIntent);
        finish();
    }

    private void saveEnrollmentStatus(String enrollmentStatus) {
        // "enrolled" sets success and clears the skip flag. Any other status clears only success
        // and leaves the skip flag as it was.
        if (enrollmentStatus.equalsIgnoreCase("enrolled")) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("biometric_enrolled_success", true);
            editor.putBoolean("biometric_not_clicked", false);
            editor.apply();
        } else {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("biometric_enrolled_success", false);

            editor.apply();
        }
    }
}
