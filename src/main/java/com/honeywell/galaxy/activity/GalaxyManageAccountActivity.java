/*
 * Shows three buttons that each open another screen, all served by one click listener that
 * dispatches on the view id. The email passed in under the "Email" extra is stored in onCreate and
 * forwarded only to the change-password screen. A custom action bar shows the title and a cancel
 * text that opens the push notification screen and closes this one, while back only closes it.
 */
package com.honeywell.galaxy.activity;

import android.app.ActionBar;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.honeywell.galaxyapp.R;

/**
 * Manage Account activity class will render relevant UI elements to the users
 **/
public class GalaxyManageAccountActivity extends GalaxyBaseActivity {
    private Button btnCreatePanel;
    private Button btnManageAcc;
    private Button btnChangePwd;
    /**
     * Null when the launching intent has no "Email" extra; the change-password intent then carries
     * null as well.
     */
    private String emailId;

    /**
     * Shared by all three buttons. The switch on the view id picks the target screen, and ids not
     * listed here do nothing.
     */
    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {

                case R.id.btnCreatePanel: //Create panel selected
                    Intent createIntent = new Intent(GalaxyManageAccountActivity.this, GalaxyAccountDetailsActivity.class);
                    startActivity(createIntent);
                    break;
                case R.id.btnManage: //Manage account selected
                    Intent manageIntent = new Intent(GalaxyManageAccountActivity.this, GalaxyManageSiteListActivity.class);
                    startActivity(manageIntent);
                    break;
                case R.id.btnChangePwd: //Change password selected
                    Intent changePwdIntent = new Intent(GalaxyManageAccountActivity.this, GalaxyChangePasswordActivity.class);
                    // Uses the same "Email" key that onCreate reads, passing the address along
                    // unchanged.
                    changePwdIntent.putExtra("Email", emailId);
                    startActivity(changePwdIntent);
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_service);
        emailId = getIntent().getStringExtra("Email");
        // Runs after setContentView, because findViewById can only find the buttons once the
        // layout is inflated.
        initViews();
    }

    /**
     * Initialize the UI widgets
     */
    private void initViews() {
        btnCreatePanel = (Button) findViewById(R.id.btnCreatePanel);
        btnManageAcc = (Button) findViewById(R.id.btnManage);
        btnChangePwd = (Button) findViewById(R.id.btnChangePwd);
        btnCreatePanel.setOnClickListener(mClickListener);
        btnManageAcc.setOnClickListener(mClickListener);
        btnChangePwd.setOnClickListener(mClickListener);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        createOptionMenu(getString(R.string.manage_account));
        return true;
    }

    /**
     * Create the custom action bar with the given title
     */
    public void createOptionMenu(String title) {
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        View mActionBarView = getLayoutInflater().inflate(R.layout.action_header, null);

        actionBar.setCustomView(mActionBarView);

        // Passing only DISPLAY_SHOW_CUSTOM clears the other display flags, so the default title
        // and home icon are hidden and only the inflated header shows.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        // siteName and cancel are not declared here, so they are fields inherited from the base
        // activity; this method assigns them.
        siteName = (TextView) mActionBarView.findViewById(R.id.sitename);
        siteName.setText(title);
        siteName.setTypeface(Typeface.DEFAULT_BOLD);
        // The title is display-only and does not react to taps.
        siteName.setClickable(false);

        cancel = (TextView) mActionBarView.findViewById(R.id.cancel);
        cancel.setTypeface(Typeface.DEFAULT_BOLD);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // navigate to Push notification activity

                Intent pushIntent = new Intent(GalaxyManageAccountActivity.this, GalaxyPushNotificationActivity.class);
                startActivity(pushIntent);
                // Finishing after starting the push notification screen removes this screen from
                // the back stack.
                finish();
            }
        });


    }

    @Override
    public void onBackPressed() {
        // Back only closes this screen and does not start another activity, unlike the header's
        // cancel.
        finish();
    }

}
