/*
 * Collects an email address, checks it against Android's email pattern, and sends it to the
 * reset-password endpoint through a Retrofit call queued in the background. A progress dialog goes
 * up before the call, and the callback takes it down before showing a result dialog. The callback
 * gets a result code from RequestResponse and uses it to choose a success or error dialog. The
 * success dialog finishes the activity when its button is pressed, while error dialogs leave the
 * screen open for another try. Dialogs are shown only while the activity is not finishing.
 */
package com.honeywell.galaxy.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.util.Patterns;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.honeywell.galaxy.communication.ApiClient;
import com.honeywell.galaxy.retrofit.ConnectionApis;
import com.honeywell.galaxy.retrofit.RequestResponse;
import com.honeywell.galaxy.utils.GalaxyWidgets;
import com.honeywell.galaxyapp.R;

import java.lang.ref.WeakReference;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * This is Forgot password activity
 **/
@SuppressWarnings("ALL")
public class GalaxyForgotPasswordActivity extends GalaxyBaseActivity {

    private EditText edtEmail;
    private Button btnReset;
    private Context mContext;
    /**
     * Parser bound to this activity's context; the response callback uses it to turn a server
     * response into a result code string.
     */
    private RequestResponse requestRespnse;

    /**
     * The helper exposes the dialog and center button it last built as fields, which GalaxySuccess
     * reads right after building.
     */
    GalaxyWidgets mGalaxyWidgets;
    /**
     * Kept as a field so the success button's listener can dismiss the dialog it belongs to.
     */
    AlertDialog mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forgot_password);

        mGalaxyWidgets = new GalaxyWidgets();

        mContext = this;
        // Created before initViews, so the parser exists before any click can start a request
        // whose callback reads it.
        requestRespnse = new RequestResponse(mContext);
        initViews();
    }

    /**
     * Initialize the UI widgets
     */
    private void initViews() {
        edtEmail = (EditText) findViewById(R.id.editEmail);
        btnReset = (Button) findViewById(R.id.btnReset);
        btnReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /* If EmailId is valid Reset Password API called */

                if (!Patterns.EMAIL_ADDRESS.matcher(edtEmail.getText().toString()).matches()) {
                    // Empty text fails the pattern too, so a blank field gets this alert and no
                    // request is sent.
                    displayErrorMessage(R.string.email_Invalid);
                } else {
                    // The text is sent untrimmed; surrounding spaces fail the pattern above, so
                    // they never reach the request.
                    resetPassword(edtEmail.getText().toString());
                }
            }
        });
    }

    /**
     * This will reset password API call
     *
     * @param emailId - Email ID
     */
    private void resetPassword(String emailId) {
        // Stays on screen until one of the callback methods dismisses it.
        showProgressDialog(mContext, getString(R.string.resetting_password)); // Display progress dialog
        Retrofit retrofitApi = ApiClient.getApiClient();//get retrofit object for api call
        Call<ResponseBody> call; //Connection apis defined for getting response from retrofit
        call = retrofitApi.create(ConnectionApis.class)
                .resetPassword("application/json", emailId);//Call object is used to make API call
        // The call runs asynchronously. The callback holds only a weak reference, so a pending
        // request does not keep a closed activity in memory.
        call.enqueue(new resetPasswordResponse(this));//callback method
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        createMenu(getString(R.string.forgot_password));
        return true;
    }

    /**
     * Display error message
     */
    private void displayErrorMessage(int infoMessageId) {

        // Skips the alert while the activity is being closed, so no dialog is attached to a window
        // that is going away.
        if (!isFinishing()) {
            GalaxyAlert(this, getString(infoMessageId));
        }
    }

    /**
     * Display error message
     */
    private void displayErrorMessage(String message) {

        if (!isFinishing()) {
            GalaxyAlert(this, message);
        }
    }

    /**
     * Display success message
     */
    private void displaySuccessMessage(int resetSuccess) {

        if (!isFinishing()) {
            GalaxySuccess(this, getString(resetSuccess));
        }
    }

    /*
         * Alert Dialog to display success message; closes the activity when dismissed
         */
    @Override
    public void GalaxySuccess(Context mContext, String msg) {
        // Builds the dialog first, then reads back the dialog and its center button from the
        // helper's fields.
        mGalaxyWidgets.CustomAlertDialog(mContext, msg, 1);
        mDialog = mGalaxyWidgets.mAlertDialog;

        // Only a non-null message gets the listener that dismisses the dialog and closes the
        // screen.
        if (msg != null) {
            Button mButtonAlert = mGalaxyWidgets.mButtonAlertCenter;
            mButtonAlert.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDialog.dismiss();
                    GalaxyForgotPasswordActivity.this.finish();
                }
            });
        }
    }

    /**
     * Callback that handles the reset password server response
     */
    private class resetPasswordResponse implements Callback<ResponseBody> {

        private WeakReference<GalaxyForgotPasswordActivity> activityRef;

        public resetPasswordResponse(GalaxyForgotPasswordActivity activity) {
            activityRef = new WeakReference<GalaxyForgotPasswordActivity>(activity);
        }

        @Override
        public void onResponse(Call<ResponseBody> call,
                               Response<ResponseBody> response) {

            Log.i(getClass().getName(), "response " + response);

            GalaxyForgotPasswordActivity activity = activityRef.get();
            // If the activity has been collected or is finishing, the response is ignored and
            // nothing further is done.
            if (activity != null && !activity.isFinishing()) {
                String resultCode = requestRespnse.resetPasswordStatusCode(response); //Parse Response using Request-Response PArser
                // A null or blank code means the body could not be read, and it maps to the
                // processing error, as does a non-blank code other than the three listed.
                if (resultCode != null && !resultCode.trim().isEmpty()) {
                    dismissProgressDialog();
                    // Codes are compared ignoring case, so "SUCCESS" or "success" both show the
                    // success dialog. "INVALID_SESSION" gets the same wrong-email message as
                    // "INVALID_INPUTS".
                    if (resultCode.equalsIgnoreCase("success")) {
                        displaySuccessMessage(R.string.reset_success);
                    } else if (resultCode.equalsIgnoreCase("INVALID_INPUTS")) {
                        displayErrorMessage(R.string.wrong_email);
                    } else if (resultCode.equalsIgnoreCase("INVALID_SESSION")) {
                        displayErrorMessage(R.string.wrong_email);
                    } else {
                        displayErrorMessage(getString(R.string.processing_error));
                    }
                } else {
                    dismissProgressDialog();
                    displayErrorMessage(getString(R.string.processing_error));
                }
            }
        }

        //Callback failure to be called whenever request gets failure
        @Override
        public void onFailure(Call<ResponseBody> call, Throwable t) {
            Log.d("onFailure", String.valueOf(t.getMessage()));
            // Throwable messages may be null, which is why each branch below checks for null
            // before comparing.
            String errorMes = t.getMessage();
            dismissProgressDialog();
            // A message of "Timeout" in any case maps to connection_failed. Any message containing
            // the hostname-lookup text, compared case-sensitively, maps to connection_error. A
            // null message or any other text falls through to no_network_error.
            if (errorMes != null && !errorMes.trim().isEmpty() && errorMes.equalsIgnoreCase("timeout")) {
                displayErrorMessage(getString(R.string.connection_failed));
            } else if (errorMes != null && !errorMes.trim().isEmpty() && errorMes.contains("No address associated with hostname")) {
                displayErrorMessage(getString(R.string.connection_error));
            } else {
                displayErrorMessage(getString(R.string.no_network_error));
            }
        }
    }


    @Override
    public void onBackPressed() {
        // Back closes this screen and does not wait for a pending reset request.
        finish();
    }
}
