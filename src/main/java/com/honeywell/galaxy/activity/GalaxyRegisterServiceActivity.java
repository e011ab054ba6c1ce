/*
 * A login screen that checks an email and password and authenticates them against a server with an
 * HTTP Basic header. On success it stores the credentials in Configuration's static fields and
 * opens the new-account screen. A click goes through validateInputValues, then builds the header,
 * checks the network, and calls authenticateUser, which queues a Retrofit call. Its result comes
 * back in authenticateResponse, which closes the progress dialog and shows the outcome. onCreate
 * must set mContext, mValidator and requestRespnse before any click, since the listener and the
 * callback both use them.
 */
package com.honeywell.galaxy.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.util.Patterns;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.honeywell.galaxy.communication.ApiClient;
import com.honeywell.galaxy.retrofit.AuthenticationResponse;
import com.honeywell.galaxy.retrofit.ConnectionApis;
import com.honeywell.galaxy.retrofit.RequestResponse;
import com.honeywell.galaxy.utils.Configuration;
import com.honeywell.galaxy.utils.GalaxyPanelUtils;
import com.honeywell.galaxy.utils.PasswordAndStringValidator;
import com.honeywell.galaxyapp.R;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class GalaxyRegisterServiceActivity extends GalaxyBaseActivity
{
    private EditText edtUserName, edtPassword;
    private Button btnLogin;
    private PasswordAndStringValidator mValidator;
    private Context mContext;
    /**
     * Built in onCreate from this activity. The callback uses it to turn a Retrofit response into
     * a status string.
     */
    private RequestResponse requestRespnse;


    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.btnLogin:
                    // On failure, validation has already shown its own alert, so the click does
                    // nothing more.
                    if (validateInputValues()) {

                        final String encuserPass = edtUserName.getText().toString()
                                + ":"
                                + edtPassword.getText().toString();
                        String base64EncodedCredentials;
                        byte[] data;
                        try {
                            data = encuserPass.getBytes("UTF-8");
                            // NO_WRAP keeps the value on one line for the header, in the
                            // standard Base64 alphabet that Basic authentication uses.
                            base64EncodedCredentials = "Basic "
                                    + Base64.encodeToString(data,
                                    Base64.NO_WRAP);

                            // When offline, no progress dialog is shown and no request is made;
                            // only the alert appears.
                            if(GalaxyPanelUtils.checkNetworkConnection(GalaxyRegisterServiceActivity.this)){
                                // The plain username and password go along too, so the callback
                                // can store them after a successful login.
                                authenticateUser(base64EncodedCredentials,edtUserName.getText().toString(),edtPassword.getText().toString());
                            }else{
                                displayErrorMessage(getString(R.string.no_network_error));
                            }

                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    break;


                default:
                    break;
            }
        }

        // Checks run in order and the first failure shows its message. Both fields blank or
        // whitespace-only gives credentails_error. A username of "   " with password "x" is not
        // empty untrimmed, so it reaches the email pattern and gets username_Invalid. The
        // validator must return "success" (any case) for the password to pass; anything else is
        // used as the message.
        private boolean validateInputValues() {
            boolean returnValue = false;

            // Only this first check trims. The later empty checks use the raw text.
            if((edtUserName.getText().toString().trim().length() == 0) && (edtPassword.getText().toString().trim().length() == 0)){
                displayErrorMessage(getString(R.string.credentails_error));
            }else if(edtUserName.getText().toString().length() <= 0){
                displayErrorMessage(getString(R.string.username_error));
            }else if(!Patterns.EMAIL_ADDRESS.matcher(edtUserName.getText().toString()).matches()){
                displayErrorMessage(getString(R.string.username_Invalid));
            }else if(edtPassword.getText().toString().length() <= 0){
                displayErrorMessage(getString(R.string.password_error));
            }else if(!mValidator
                    .validatePassword(edtPassword.getText().toString(), getApplicationContext())
                    .equalsIgnoreCase("success")){
                // The validator runs a second time to get the message text to show.
                String msg = mValidator.validatePassword(edtPassword.getText().toString(),
                        getApplicationContext());
                displayErrorMessage(msg);
            }else{
                returnValue = true;
            }


            return returnValue;

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_service);

        mContext = this;
        mValidator = new PasswordAndStringValidator();
        requestRespnse = new RequestResponse(mContext);

        initViews();
    }
    private void initViews(){
        edtUserName = (EditText)findViewById(R.id.editUsername);
        edtPassword = (EditText)findViewById(R.id.editPassword);
        btnLogin = (Button)findViewById(R.id.btnLogin);
        btnLogin.setOnClickListener(mClickListener);

    }

    @Override public boolean onCreateOptionsMenu(Menu menu) {

        createMenu(getString(R.string.create_account));
        return true;
    }


    /**
     * The progress dialog opens here and stays until the callback closes it. A new Retrofit
     * instance carrying the Basic header is built for each attempt, and enqueue returns at once,
     * with the result handled asynchronously.
     */
    private void authenticateUser(String base64EncodedCredentials,String emailAddress,String password) throws IOException{

        showProgressDialog(mContext,getString(R.string.loggin_in));

        Retrofit retroFit = ApiClient.getApiClient(base64EncodedCredentials);
        ConnectionApis connectionApi = retroFit.create(ConnectionApis.class);
        Call<com.honeywell.galaxy.retrofit.AuthenticationResponse> call =connectionApi.authenticate();
        call.enqueue(new authenticateResponse(GalaxyRegisterServiceActivity.this,emailAddress,password));
    }

    /**
     * Keeps the submitted email and password so they can be copied into Configuration only when
     * the server reports success.
     */
    private class authenticateResponse implements Callback<com.honeywell.galaxy.retrofit.AuthenticationResponse> {
        private String emailAddress,userPwd;

        public authenticateResponse(GalaxyRegisterServiceActivity mContext,String emailAddress,String password) {

            this.emailAddress=emailAddress;
            this.userPwd = password;
        }

        @Override
        public void onResponse(Call<com.honeywell.galaxy.retrofit.AuthenticationResponse> call,
                               Response<com.honeywell.galaxy.retrofit.AuthenticationResponse> response) {

            String resultCode =requestRespnse.statusCode(response);
            // A null or empty status counts as a processing error.
            if(resultCode != null && !resultCode.isEmpty()){
                dismissProgressDialog();
                // On success the credentials go into static fields that other screens can read.
                // The new-account screen opens without finishing this one.
                if(resultCode.equalsIgnoreCase("success")){
                    Configuration.USERNAME = emailAddress;
                    Configuration.PASSWORD = userPwd;

                    Intent createIntent = new Intent(GalaxyRegisterServiceActivity.this,GalaxyNewAccountActivity.class);
                    createIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(createIntent);
                }
                else if(resultCode.equalsIgnoreCase("LOGIN_FAILED")){
                    displayErrorMessage(getString(R.string.activate_acc));
                }
            }else{
                dismissProgressDialog();
                displayErrorMessage(getString(R.string.processing_error));
            }
        }

        @Override
        public void onFailure(Call<com.honeywell.galaxy.retrofit.AuthenticationResponse> call, Throwable t) {
            // String.valueOf turns a null message into "null" for the log.
            Log.d("onFailure", String.valueOf(t.getMessage()));
            String errorMes = t.getMessage();
            dismissProgressDialog();
            // Only the exact message "timeout" (any case) gives connection_failed. A message
            // containing the hostname-lookup phrase gives connection_error. A null, blank or other
            // message gives no_network_error.
            if (errorMes != null && !errorMes.trim().isEmpty() && errorMes.equalsIgnoreCase("timeout")) {
                displayErrorMessage(getString(R.string.connection_failed));
            } else if (errorMes != null && !errorMes.trim().isEmpty() && errorMes.contains("No address associated with hostname")) {
                displayErrorMessage(getString(R.string.connection_error));
            }else{
                displayErrorMessage(getString(R.string.no_network_error));
            }

        }
    }

    /**
     * Skips the alert when the activity is finishing, so no dialog is shown on a closing screen.
     */
    private void displayErrorMessage(String message) {
        if(!isFinishing())
            GalaxyAlert(GalaxyRegisterServiceActivity.this,message);
    }

    /**
     * Back closes this screen directly.
     */
    @Override
    public void onBackPressed() {
        finish();
    }


}
