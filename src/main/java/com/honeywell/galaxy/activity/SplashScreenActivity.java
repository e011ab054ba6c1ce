/*
 * Decides where the app goes at launch. If the installer is not the Play Store, it shows a lockout
 * panel whose button closes this screen. Otherwise, on Android 13 and later it asks for
 * notification permission before routing. Routing reads the skip and success flags from
 * "BiometricPrefs". If neither is set, it asks the device whether an authenticator can be used and
 * sends the user to the starter, unlock or enable screen. Each listed outcome starts one activity
 * and finishes this one.
 */
package com.honeywell.galaxy.activity;

import static androidx.biometric.BiometricManager.Authenticators.BIOMETRIC_WEAK;
import static androidx.biometric.BiometricManager.Authenticators.DEVICE_CREDENTIAL;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.biometric.BiometricManager;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.honeywell.galaxyapp.R;

public class SplashScreenActivity extends FragmentActivity {
    private SharedPreferences prefs;
    private RelativeLayout lockoutView;


    private void checkBiometricAndRoute() {
        // The skip flag is checked first, so a user who chose Not now goes to the starter screen
        // even if the success flag is also set.
        boolean skipPressed = prefs.getBoolean("biometric_not_clicked", false);

        if (skipPressed) {
            openStarter();
            return;
        }
        // If success was saved earlier, the app goes to the unlock screen without asking the
        // device. The unlock screen re-checks the device and clears this flag if the enrollment is
        // gone.
        boolean isEnrolled = prefs.getBoolean("biometric_enrolled_success", false);
        if (isEnrolled) {
            openBiometricUnlock();
            return;
        }

        BiometricManager biometricManager = BiometricManager.from(this);

        // Worked case: on a first launch with neither flag set and a fingerprint enrolled, the
        // result is BIOMETRIC_SUCCESS, so the enable screen offers to turn on sign-in. With
        // nothing enrolled it offers setup instead. Hardware or platform errors skip biometrics
        // and open the starter screen.
        switch (biometricManager.canAuthenticate(BIOMETRIC_WEAK | DEVICE_CREDENTIAL)) {

            case BiometricManager.BIOMETRIC_SUCCESS:
                openEnableBiometric("enrolled");
                break;

            case BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE:
            case BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE:
                saveEnrollmentStatus("not_enrolled");
                openStarter();
                break;

            case BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED:
                saveEnrollmentStatus("not_enrolled");
                openEnableBiometric("not_enrolled");
                break;

            case BiometricManager.BIOMETRIC_ERROR_SECURITY_UPDATE_REQUIRED:
            case BiometricManager.BIOMETRIC_ERROR_UNSUPPORTED:
            case BiometricManager.BIOMETRIC_STATUS_UNKNOWN:
                saveEnrollmentStatus("not_enrolled");
                openStarter();
                break;
        }
    }

    private boolean hasNotificationPermission() {
        return (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) ==
                PackageManager.PERMISSION_GRANTED);
    }

    private void setupInstallerDialog() {
        TextView messageView = findViewById(R.id.isp_dialog_message);
        messageView.setText(getString(R.string.verify_installer_msg));
        Button okButton = findViewById(R.id.isp_dialog_pos_btn);
        lockoutView = findViewById(R.id.account_lockout_view);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }

        });

    }

    private void openStarter() {
        Intent starterIntent = new Intent(this, GalaxyStarterActivity.class);
        startActivity(starterIntent);
        finish();
    }

    private void openEnableBiometric(String enrollmentStatus) {
        Intent enableIntent = new Intent(this, BiometricEnableActivity.class);
        startActivity(enableIntent);
        finish();
    }

    private void openBiometricUnlock() {
        Intent unlockIntent = new Intent(this, BiometricUnlockActivity.class);
        startActivity(unlockIntent);
        finish();
    }


    private void requestNotificationPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Request code 102 is matched in onRequestPermissionsResult, which routes once the
            // user answers.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.POST_NOTIFICATIONS}, 102);
        } else {
            checkBiometricAndRoute(); // no notification permission required below API 33
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == 102) {
            // Routing continues when the permission was granted, and also when it is still not
            // held. For example, a denial gives a denied result and a failed check, so the launch
            // still proceeds.
            if ((grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) ||
                    ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                checkBiometricAndRoute();
            }
        }
    }

    /**
     * Every caller in this activity passes not_enrolled, which clears the success flag and leaves
     * the skip flag untouched.
     */
    private void saveEnrollmentStatus(String enrollmentStatus) {
        if (enrollmentStatus.equalsIgnoreCase("enrolled")) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("biometric_enrolled_success", false);
            editor.putBoolean("biometric_not_clicked", false);
            editor.apply();
        } else {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("biometric_enrolled_success", false);

            editor.apply();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_screen);
        prefs = getSharedPreferences("BiometricPrefs", MODE_PRIVATE);
        // This must run before the installer check, because it assigns lockoutView, which that
        // branch shows.
        setupInstallerDialog();
        // The method returns without routing, so the lockout panel stays until its button finishes
        // the activity.
        if (isNotFromPlayStore(this)) {
            lockoutView.setVisibility(View.VISIBLE);
            return;
        }


        if (hasNotificationPermission()) {
            checkBiometricAndRoute();
        } else {
            requestNotificationPermission();
        }


    }


    private boolean isNotFromPlayStore(SplashScreenActivity splashScreenActivity) {
        String installer = splashScreenActivity.getPackageManager().getInstallerPackageName(splashScreenActivity.getPackageName());

        // A null installer name counts as not from the store. Otherwise the name must start with
        // the Play Store's package name.
        return installer == null || !installer.startsWith("com.android.vending");
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

}
