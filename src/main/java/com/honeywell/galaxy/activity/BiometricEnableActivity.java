/*
 * Shows the screen that offers biometric or device-credential sign-in and saves the user's choice
 * in the "BiometricPrefs" preferences, which the splash and unlock screens read. On creation the
 * device is checked once, and the result chooses the title, subtitle and button wording. Enable
 * and the overlay's positive button check the device again. They then either save success and show
 * the success panel or open system enrollment. Not now and the overlay's negative button save the
 * skip flag instead.
 */
package com.honeywell.galaxy.activity;

import static androidx.biometric.BiometricManager.Authenticators.BIOMETRIC_WEAK;
import static androidx.biometric.BiometricManager.Authenticators.DEVICE_CREDENTIAL;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.biometric.BiometricManager;
import androidx.fragment.app.FragmentActivity;

import com.honeywell.galaxyapp.R;

public class BiometricEnableActivity extends FragmentActivity {

    private RelativeLayout contentView, successContentView, notNowView;
    private Button enableButton, successOkButton, posButton, negButton;
    private TextView titleTv, subtitleTv,notNowTv;
    private SharedPreferences prefs;
    /**
     * Set to "enrolled" or "not_enrolled" by checkBiometricStatus. bindViews and startEnrollment
     * compare it case-insensitively.
     */
    private String enrollmentStatus = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_biometric);
        prefs = getSharedPreferences("BiometricPrefs", MODE_PRIVATE);

        // This must run before bindViews, which picks its texts from enrollmentStatus. bindViews
        // must in turn run before the listeners are set, because it assigns the view fields.
        checkBiometricStatus();
        bindViews();
        notNowView.setOnClickListener(BiometricEnableActivity::ignoreClick);
        notNowTv.setOnClickListener(this::onNotNowClick);
        negButton.setOnClickListener(this::onNegClick);
        posButton.setOnClickListener(this::onPosClick);
        enableButton.setOnClickListener(this::onEnableClick);
        successOkButton.setOnClickListener(this::onSuccessOkClick);

    }

    // Consumes clicks on the "not now" overlay so they do not reach the views below
    private static void ignoreClick(View v) {
    }


    private void checkBiometricStatus() {
        BiometricManager biometricManager = BiometricManager.from(this);


        // Uses the same authenticator mask as the unlock prompt and the enrollment intent, so
        // success here means the prompt can run. Only BIOMETRIC_SUCCESS counts as enrolled. Every
        // listed error maps to not_enrolled, and a code not listed leaves the previous value.
        switch (biometricManager.canAuthenticate(BIOMETRIC_WEAK | DEVICE_CREDENTIAL)) {
            case BiometricManager.BIOMETRIC_SUCCESS:
                enrollmentStatus = "enrolled";
                break;
            case BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE:
            case BiometricManager.BIOMETRIC_ERROR_SECURITY_UPDATE_REQUIRED:
            case BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE:
            case BiometricManager.BIOMETRIC_ERROR_UNSUPPORTED:
            case BiometricManager.BIOMETRIC_STATUS_UNKNOWN:
                enrollmentStatus = "not_enrolled";
                break;
            case BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED:
                enrollmentStatus = "not_enrolled";
                break;
        }
    }

    /**
     * The device is asked again first, so an enrollment made meanwhile in the system settings
     * counts. With a usable authenticator, this records success and clears the skip flag, so the
     * splash screen goes to the unlock screen next time. Otherwise the user is sent to system
     * enrollment.
     */
    private void startEnrollment() {
        // Hides the confirmation overlay, since the overlay's positive button also leads here.
        notNowView.setVisibility(View.GONE);
        checkBiometricStatus();

        if (enrollmentStatus.equalsIgnoreCase("enrolled")) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("biometric_enrolled_success", true);
            editor.putBoolean("biometric_not_clicked", false);
            editor.apply();
            contentView.setVisibility(View.GONE);
            successContentView.setVisibility(View.VISIBLE);
        } else {
            // Asks the system to enroll an authenticator of the same kinds the check accepts, so a
            // later Enable tap can find BIOMETRIC_SUCCESS.
            Intent enrollIntent = new Intent(Settings.ACTION_BIOMETRIC_ENROLL);
            enrollIntent.putExtra(
                    Settings.EXTRA_BIOMETRIC_AUTHENTICATORS_ALLOWED,
                    BIOMETRIC_WEAK | DEVICE_CREDENTIAL
            );
            startActivityForResult(enrollIntent, 100);
        }

    }

    private void bindViews() {
        notNowTv = findViewById(R.id.biometric_not_now_tv);
        enableButton = findViewById(R.id.biometric_enable);
        titleTv = findViewById(R.id.biometric_title_tv);
        subtitleTv = findViewById(R.id.biometric_subtitle_tv);
        successOkButton = findViewById(R.id.biometric_success_ok);
        negButton = findViewById(R.id.isp_dialog_neg_btn);
        posButton = findViewById(R.id.isp_dialog_pos_btn);
        contentView = findViewById(R.id.biometric_content_view);
        successContentView = findViewById(R.id.biometric_success_content_view);
        notNowView = findViewById(R.id.biometric_notnow_view);
        successContentView.setVisibility(View.GONE);
        // An enrolled device gets wording to turn on sign-in. Otherwise the texts ask the user to
        // set up an authenticator first.
        if (enrollmentStatus.equalsIgnoreCase("enrolled")) {
            titleTv.setText(R.string.signin_touch_id);
            subtitleTv.setText(R.string.signin_touch_id_message);
            enableButton.setText(R.string.enable_touch_id_title);
            posButton.setText(R.string.enable_touch_id_title);
            return;
        }
        titleTv.setText(R.string.touch_id_required);
        subtitleTv.setText(R.string.setup_touch_id_no_biometric);
        enableButton.setText(R.string.setup_touch_id);
        posButton.setText(R.string.setup_touch_id);
    }


    /**
     * When opened from app settings, Not now skips at once. Otherwise the overlay appears and its
     * own buttons ask the user to confirm.
     */
    private void onNotNowClick(View view) {
        boolean isFromSettings = getIntent().getBooleanExtra("isFromAppSettings", false);
        if (isFromSettings){
            skipEnrollment();
        }else {
            notNowView.setVisibility(View.VISIBLE);

        }
    }

    private void onNegClick(View view) {
        skipEnrollment();
    }

    private void onPosClick(View view) {
        startEnrollment();
    }

    private void onEnableClick(View view) {
        startEnrollment();
    }

    private void onSuccessOkClick(View view) {
        leaveScreen();
    }

    private void leaveScreen() {
        // When the extra is absent, getBooleanExtra gives false. A launch from the splash or
        // unlock screen therefore moves on to the starter screen, while a launch from app settings
        // only finishes and returns to its caller.
        boolean isFromSettings = getIntent().getBooleanExtra("isFromAppSettings", false);
        if (!isFromSettings) {
            startActivity(new Intent(BiometricEnableActivity.this, GalaxyStarterActivity.class));

        }
        finish();
    }

    private void skipEnrollment() {
        SharedPreferences.Editor editor = prefs.edit();
        // While this flag is true, the splash screen sends later launches straight to the starter
        // screen, ahead of any device check. startEnrollment and the unlock screen set it back to
        // false.
        editor.putBoolean("biometric_not_clicked", true);
        editor.apply();
        leaveScreen();
        notNowView.setVisibility(View.GONE);
    }
}
