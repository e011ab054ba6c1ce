/*
 * Shows the licence agreement from an app asset in a WebView and records acceptance in default
 * shared preferences under a key built from a prefix and the app's version name, so a new version
 * name needs a new acceptance. Accepting stores true, opens GalaxyTermsActivity and closes this
 * screen. Declining starts GalaxyStarterActivity without history and sends the task to the
 * background. Back also sends the task to the background instead of closing the screen.
 */
package com.honeywell.galaxy.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.honeywell.galaxyapp.R;

public class GalaxyEulaActivity extends Activity {

    /**
     * Displays the EULA
     */
    WebView mWebView;

    /**
     * Prefix of the preference key that stores whether the EULA was accepted
     */
    private String EULA_PREFIX = "Galaxy";

    private SharedPreferences mSharedPreferences;
    PackageInfo versionInfo;

    boolean eulaAccepted;

    /**
     * The key acceptTerms writes; for a version name of 3.0 it would be Galaxy3.0.
     */
    String eulaKey;

    String title;

    AlertDialog mAlertDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The isTablet resource picks a fixed orientation, set before the layout is inflated.
        boolean tabletSize = getResources().getBoolean(R.bool.isTablet);

        if (tabletSize) {
            // tablets use landscape
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            // phones use portrait
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.terms_conditions_alert);

        mWebView = (WebView) findViewById(R.id.webview_msg);
        mWebView.requestFocus(View.FOCUS_DOWN);
        mWebView.setBackgroundColor(getResources().getColor(R.color.background_conditions));
        // The asset file name comes from a string resource, so it can differ by locale or other
        // resource qualifiers.
        mWebView.loadUrl("file:///android_asset/eula/" + getString(R.string.eula_file));

        versionInfo = getPackageInfo();

        // The eulaKey changes every time the version name changes
        eulaKey = EULA_PREFIX + versionInfo.versionName;
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        title = getString(R.string.eula_title);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        final ActionBar actionBar = getActionBar();
        // Replaces the standard bar with the custom layout, which shows the EULA title in bold and
        // hides its slide button, badge and extra button.
        actionBar.setDisplayShowHomeEnabled(false);
        View mActionBarView = getLayoutInflater().inflate(R.layout.actionbar_homepage, null);
        actionBar.setCustomView(mActionBarView);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

        TextView siteName = (TextView) mActionBarView.findViewById(R.id.sitename);
        siteName.setText(title);
        siteName.setTypeface(Typeface.DEFAULT_BOLD);
        ImageView mImageview = (ImageView) mActionBarView.findViewById(R.id.btn_slide);
        mImageview.setVisibility(View.INVISIBLE);
        TextView txtNotification = (TextView) mActionBarView.findViewById(R.id.badge_notification);
        ImageView btnImge = (ImageView) mActionBarView.findViewById(R.id.button1);
        btnImge.setVisibility(View.GONE);
        txtNotification.setVisibility(View.GONE);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Called when the user accepts the terms & conditions.
     * This method will save this "accepted" status in the default SharedPreferences
     *
     * @param view
     */
    public void acceptTerms(View view) {

        // commit writes synchronously, so the flag is stored before the terms screen starts;
        // finish then removes this screen from the back stack.
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putBoolean(eulaKey, true);
        editor.commit();

        // continue to the terms screen
        Intent intent = new Intent(GalaxyEulaActivity.this,
                GalaxyTermsActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Called when the user does not accept the terms & conditions;
     * moves the app to the background.
     */
    public void denyTerms(View view) {

        // NO_HISTORY keeps the starter screen out of the back stack once the user leaves it;
        // moveTaskToBack(true) then sends the whole task behind other apps without finishing this
        // activity.
        Intent intent = new Intent(GalaxyEulaActivity.this,
                GalaxyStarterActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        startActivity(intent);
        this.moveTaskToBack(true);
    }

    @Override
    public void onBackPressed() {
        // move the app to the background instead of closing this screen
        this.moveTaskToBack(true);
    }

    /**
     * Looks up this app's own package; on NameNotFoundException it prints the stack trace and
     * returns null.
     */
    private PackageInfo getPackageInfo() {
        PackageInfo packageInfo = null;
        try {
            packageInfo = getPackageManager().getPackageInfo(getPackageName(),
                    PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return packageInfo;
    }
}
