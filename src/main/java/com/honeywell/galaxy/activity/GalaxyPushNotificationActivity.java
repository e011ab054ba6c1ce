/*
 * A menu screen of buttons that open other screens, which also checks on creation whether Google
 * Play services can be used. onCreate inflates the layout and calls initViews, which gives all
 * four buttons one shared click listener and then runs the services check. The listener picks the
 * screen to open from the clicked view's id. The services check only informs the user and does not
 * block any button.
 */
package com.honeywell.galaxy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.honeywell.galaxyapp.R;

public class GalaxyPushNotificationActivity extends GalaxyBaseActivity
{

    private Button btnRegister,btnManage,btnForgotPwd,btnDisplayMsg;

    /**
     * One listener serves every button and starts the screen that matches the clicked view's id.
     */
    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.btnManage:
                    Intent manageIntent = new Intent(GalaxyPushNotificationActivity.this, GalaxyManageServiceActivity.class);
                    startActivity(manageIntent);
                    break;

                // This id belongs to the button held in btnRegister. It opens the new-account
                // screen with its transition animation turned off.
                case R.id.btnCreate:
                    Intent createIntent = new Intent(GalaxyPushNotificationActivity.this,GalaxyNewAccountActivity.class);
                    createIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(createIntent);
                    break;

                case R.id.btnForgotPwd:

                    Intent forgotPwdIntent = new Intent(GalaxyPushNotificationActivity.this,GalaxyForgotPasswordActivity.class);
                    startActivity(forgotPwdIntent);
                    break;

                // Ids with no case, such as the one wired to btnDisplayMsg, end here and do
                // nothing.
                default:break;

            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_push_main);

        initViews();
    }

    private void initViews(){

        btnRegister = (Button)findViewById(R.id.btnCreate);
        btnManage= (Button)findViewById(R.id.btnManage);
        btnForgotPwd= (Button)findViewById(R.id.btnForgotPwd);
        btnDisplayMsg = (Button)findViewById(R.id.btnShowMsg);
        btnRegister.setOnClickListener(mClickListener);
        btnManage.setOnClickListener(mClickListener);
        btnForgotPwd.setOnClickListener(mClickListener);
        btnDisplayMsg.setOnClickListener(mClickListener);

        // The check runs only after the listeners are set, so the buttons work whatever the
        // result.
        checkGooglePlayServices();

    }
    /**
     * A result of SUCCESS shows nothing. A user-recoverable code gives both a toast and a system
     * notification from Play services. Any other code gives only the generic toast.
     */
    private void checkGooglePlayServices() {
        final int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getApplicationContext());
        if(resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                // Tell the user the error can be resolved
                Toast.makeText(getApplicationContext(),getString(R.string.play_service_error) ,Toast.LENGTH_LONG).show();
                // Show the actual notification to the user
                GooglePlayServicesUtil.showErrorNotification(resultCode,getApplicationContext());
            }
            else {
                Toast.makeText(getApplicationContext(), getString(R.string.play_service_support_error), Toast.LENGTH_LONG).show();
                // Toast is generic error text
            }

        }
    }

    /**
     * Returning true lets the menu show. The base class's createMenu builds it with this screen's
     * title.
     */
    @Override public boolean onCreateOptionsMenu(Menu menu) {

        createMenu(getString(R.string.title_push));
        return true;
    }

}
