/*
 * Drives a sign-up screen: it fetches a captcha image, checks the email, password and captcha the
 * user types, and then either hands those values to the account-details screen or sends a
 * create-user request itself. The captcha response carries a requestId header, which is stored and
 * later sent with the create-user call, so a captcha must arrive before registration can succeed.
 * If the server reports an invalid session, the code authenticates with configured Basic
 * credentials and registers again on success. An invalid captcha or an existing email leads to a
 * new captcha, and network failures become messages chosen by matching the exception text.
 */
package com.honeywell.galaxy.activity;

import android.animation.ObjectAnimator;
import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.util.Patterns;
import android.view.Menu;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.honeywell.galaxy.communication.ApiClient;
import com.honeywell.galaxy.communication.GalaxyPanelConstants;
import com.honeywell.galaxy.retrofit.AuthenticationResponse;
import com.honeywell.galaxy.retrofit.BaseResponse;
import com.honeywell.galaxy.retrofit.ConnectionApis;
import com.honeywell.galaxy.retrofit.CreateUserRequestBody;
import com.honeywell.galaxy.retrofit.RequestResponse;
import com.honeywell.galaxy.utils.Configuration;
import com.honeywell.galaxy.utils.PasswordAndStringValidator;
import com.honeywell.galaxyapp.R;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class GalaxyNewAccountActivity extends GalaxyBaseActivity  {

    private ProgressBar mprogressBar;
    private PasswordAndStringValidator mValidator;
    private ImageView refreshIcon;
    private EditText mEdtEmail, mEdtPassword, mEdtVerifyPass, mEdtCaptchaTxt;
    ImageView captchaImag;
    private Bitmap mBitmap;
    private Context mContext;
    ObjectAnimator anim;
    /**
     * Set only from the captcha response header, then sent with the create-user request or passed
     * on to the account-details screen; a missing or blank header keeps the earlier value.
     */
    private String requestId;
    private CheckBox checkPanelCreate;
    /**
     * Turns Retrofit responses into short status strings such as "success" for the create-user and
     * authenticate callbacks.
     */
    private RequestResponse requestRespnse;
    private Button btnRegister;
    /**
     * One listener serves both the register button and the refresh icon, choosing the action by
     * view id.
     */
    private View.OnClickListener mClickListner = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.refreshIcon:
                    createCaptcha();
                    break;

                case R.id.btnRegister:
                    if (validateInputValues()) {
                        // When checked, no request is made here: the validated email, password,
                        // captcha text and current requestId go to the account-details screen.
                        // When unchecked, the account is created directly with createPanel false.
                        if(checkPanelCreate.isChecked()) {
                            Intent createIntent = new Intent(GalaxyNewAccountActivity.this, GalaxyAccountDetailsActivity.class);
                            createIntent.putExtra("email_address", mEdtEmail.getText().toString());
                            createIntent.putExtra("password", mEdtPassword.getText().toString());
                            createIntent.putExtra("requestId", requestId);
                            createIntent.putExtra("captcha", mEdtCaptchaTxt.getText().toString());
                            startActivity(createIntent);
                        }else{
                            registerUser(mEdtEmail.getText().toString(), mEdtPassword.getText().toString(), false);
                        }
                    }

                    break;
                default:
                    break;
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_account);
        mContext = this;
        mValidator = new PasswordAndStringValidator();
        requestRespnse = new RequestResponse(mContext);
        // initViews also starts the first captcha download, so the screen asks for a captcha as
        // soon as it is created.
        initViews();
    }

    private void initViews() {
        mEdtEmail = findViewById(R.id.editEmail);
        mEdtPassword = findViewById(R.id.editPassword);
        mEdtVerifyPass = findViewById(R.id.editVerifyPwd);
        checkPanelCreate = findViewById(R.id.checkSavePanelCreate);
        btnRegister = findViewById(R.id.btnRegister);
        refreshIcon = findViewById(R.id.refreshIcon);
        mEdtCaptchaTxt = findViewById(R.id.captchaEdtTxt);
        mprogressBar = findViewById(R.id.progressBar);

        btnRegister.setOnClickListener(mClickListner);
        refreshIcon.setOnClickListener(mClickListner);
        captchaImag = findViewById(R.id.captchaTxt);
        // Hidden until a captcha response has been handled, so no stale or empty image shows while
        // the first one loads.
        captchaImag.setVisibility(View.INVISIBLE);
        createCaptcha();
    }

    /**
     * The refresh icon is disabled until a response or failure arrives, so only one captcha
     * request normally runs at a time. The typed captcha text is cleared because a new image
     * replaces the one it answered.
     */
    private void createCaptcha() {
        refreshIcon.setClickable(false);
        if (mEdtCaptchaTxt != null) {
            mEdtCaptchaTxt.setText("");
        }
        captchaImag.setVisibility(View.INVISIBLE);
        // Animates the bar from 0 to 10 as a busy sign; the animator is kept in a field so the
        // response handlers and downloadImage can cancel it.
        anim = ObjectAnimator.ofInt(mprogressBar, "progress", 0, 10);
        anim.setInterpolator(new DecelerateInterpolator());
        anim.start();
        mprogressBar.setVisibility(View.VISIBLE);
        Retrofit retrofitApi = ApiClient.getApiCapthcaClient();
        ConnectionApis connectApi = retrofitApi.create(ConnectionApis.class);
        // Uses the captcha-specific client and asks for a PNG; the callback below handles the
        // outcome.
        Call<ResponseBody> call = connectApi.getCaptcha("image/png");
        call.enqueue(new CaptchaResponse(this));
    }

    /**
     * Status 200 stores the requestId header and shows the image; 500 shows a processing error;
     * any other code only hides the progress bar and logs the code. The refresh icon is made
     * clickable again on every response.
     */
    private class CaptchaResponse implements Callback<ResponseBody> {
        private WeakReference<GalaxyNewAccountActivity> activityRef;

        public CaptchaResponse(GalaxyNewAccountActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
            refreshIcon.setClickable(true);
            if (response.code() == 200) {
                String headerValue = response.headers().get("requestId");
                if (headerValue != null && !headerValue.trim().isEmpty()) {
                    // The header value is trimmed before use; for example " abc " is stored as
                    // "abc".
                    requestId = headerValue.trim();
                    Log.i("captchaResponse", "requestId  " + requestId);
                }
                downloadImage(response.body());
            } else if (response.code() == 500) {
                if (anim!=null) {
                    anim.cancel();
                    mprogressBar.setVisibility(View.GONE);
                }
                displayErrorMessage(mContext.getString(R.string.processing_error));
            } else {
                if (anim!=null) {
                    anim.cancel();
                    mprogressBar.setVisibility(View.GONE);
                }
                Log.i("ERROR-Code", "response.code() " + response.code());
            }
        }

        @Override
        public void onFailure(Call<ResponseBody> call, Throwable t) {
            Log.d("onFailure", String.valueOf(t.getMessage()));
            if (anim!=null) {
                anim.cancel();
                mprogressBar.setVisibility(View.GONE);
                refreshIcon.setClickable(true);
            }
            String errorMes = t.getMessage();
            if (errorMes != null && !errorMes.trim().isEmpty() && errorMes.equalsIgnoreCase("timeout")) {
                displayErrorMessage(getString(R.string.connection_failed));
            } else if (errorMes != null && !errorMes.trim().isEmpty() && errorMes.contains("No address associated with hostname")) {
                dismissProgressDialog();
                displayErrorMessage(getString(R.string.connection_error));
            } else {
                displayErrorMessage(getString(R.string.no_network_error));
            }

        }
    }

    /**
     * BitmapFactory.decodeStream returns null for data it cannot decode; the posted Runnable then
     * sets no bitmap, but the image view is still made visible. The finally block hides the
     * progress bar and closes the stream even when decoding throws.
     */
    private void downloadImage(ResponseBody body) {

        InputStream in = null;
        try {
            in = body.byteStream();
            mBitmap = BitmapFactory.decodeStream(in);
            anim.cancel();
            mprogressBar.setVisibility(View.GONE);
            captchaImag.setVisibility(View.VISIBLE);

            // The decoded bitmap is applied to the view through runOnUiThread, and only if
            // decoding produced one.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mBitmap != null) {
                        captchaImag.setImageBitmap(mBitmap);
                        captchaImag.setVisibility(View.VISIBLE);
                    }
                }
            });

        } finally {
            anim.cancel();
            mprogressBar.setVisibility(View.GONE);
            captchaImag.setVisibility(View.VISIBLE);
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Always returns true, with the custom header built in place of a menu.
        createOptionMenu(getString(R.string.create_account));
        return true;
    }

    /**
     * Replaces the action bar content with the action_header layout and keeps its title and cancel
     * views in siteName and cancel. Cancel opens the push-notification screen and finishes this
     * one.
     */
    public void createOptionMenu(String title) {
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        View mActionBarView = getLayoutInflater().inflate(R.layout.action_header, null);
        actionBar.setCustomView(mActionBarView);

        // Show Custom Title
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        siteName = (TextView) mActionBarView.findViewById(R.id.sitename);
        siteName.setText(title);
        siteName.setTypeface(Typeface.DEFAULT_BOLD);
        siteName.setClickable(false);
        cancel = (TextView) mActionBarView.findViewById(R.id.cancel);
        cancel.setTypeface(Typeface.DEFAULT_BOLD);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent newIntent = new Intent(getApplicationContext(), GalaxyPushNotificationActivity.class);
                startActivity(newIntent);
                finish();
            }
        });
    }


    /**
     * Opens a progress dialog that every branch of the response handler dismisses. The request
     * carries the requestId and typed text of the latest captcha, and always an empty account
     * name.
     */
    private void registerUser(String emailAddress, String password, boolean createPanel) {

        showProgressDialog(mContext, getString(R.string.creating_user));
        CreateUserRequestBody requestBody = new CreateUserRequestBody();
        requestBody.setUsername(emailAddress);
        requestBody.setPassword(password);
        requestBody.setCreatePanelAccount(createPanel);
        requestBody.setAccountName("");
        Retrofit retrofitApi = ApiClient.getApiClientWithHeader();
        ConnectionApis connectionApis = retrofitApi.create(ConnectionApis.class);
        // The captcha id and answer go as separate call arguments, apart from the JSON body that
        // holds the credentials.
        Call<BaseResponse> call = connectionApis.createUserAccNew(requestId, mEdtCaptchaTxt.getText().toString(), "application/json", requestBody);
        call.enqueue(new createUserResponse(this));
    }

    /**
     * The activity is reached through a weak reference; if it is gone or finishing, the dialog is
     * dismissed and nothing else runs.
     */
    private class createUserResponse implements Callback<BaseResponse> {
        private WeakReference<GalaxyNewAccountActivity> activityRef;

        public createUserResponse(GalaxyNewAccountActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
            GalaxyNewAccountActivity activity = activityRef.get();
            if(activity == null || activity.isFinishing()){
                dismissProgressDialog();
                return;
            }
            // A null or blank code gives a processing error. Codes are compared ignoring case, and
            // the email-exists case is compared with a string resource, not a literal. A code that
            // matches no branch only dismisses the dialog.
            String resultCode = requestRespnse.newAccountStatusCode(response);
            if (resultCode != null && !resultCode.trim().isEmpty()) {
                dismissProgressDialog();
                if (resultCode.equalsIgnoreCase("success")) {
                    displaySuccessMessage(R.string.register_success);
                } else if (resultCode.equalsIgnoreCase("INVALID_SESSION")) {
                    // Authenticates and, on success, authenticateApi calls registerUser again with
                    // the current field values.
                    authenticateApi();
                } else if (resultCode.equalsIgnoreCase("INVALID_CAPTCHA")) {
                    createCaptcha();
                    displayErrorMessage(mContext.getString(R.string.captcha_error));
                } else if (resultCode.equalsIgnoreCase(getString(R.string.email_exist))) {
                    createCaptcha();
                }

            } else {
                dismissProgressDialog();
                displayErrorMessage(getString(R.string.processing_error));
            }
        }

        @Override
        public void onFailure(Call<BaseResponse> call, Throwable t) {

            // An IllegalArgumentException is handled as a captcha error: a new captcha is fetched
            // and the captcha message is shown. Other failures use the same text matching as the
            // captcha failure handler.
            if (t instanceof IllegalArgumentException) {
                dismissProgressDialog();
                createCaptcha();
                displayErrorMessage(getString(R.string.captcha_error));
            } else {
                String errorMes = t.getMessage();
                dismissProgressDialog();
                if (errorMes != null && !errorMes.trim().isEmpty() && errorMes.equalsIgnoreCase("timeout")) {
                    displayErrorMessage(getString(R.string.connection_failed));
                } else if (errorMes != null && !errorMes.trim().isEmpty() && errorMes.contains("No address associated with hostname")) {
                    displayErrorMessage(getString(R.string.connection_error));
                } else {
                    displayErrorMessage(getString(R.string.no_network_error));
                }
            }

        }
    }


    private void authenticateApi() {
        // Builds a Basic authorization header from the configured credentials, in the standard
        // Base64 alphabet that Basic authentication uses. NO_WRAP keeps the value on one line.
        String userName = Configuration.USERNAME + ":" + Configuration.PASSWORD;
        String base64UserName = null;
        try {
            // Java guarantees UTF-8 support, so the catch does not run in practice; if it did,
            // base64UserName would stay null and be passed on as is.
            byte[] data = userName.getBytes("UTF-8");
            base64UserName = "Basic " + Base64.encodeToString(data, Base64.NO_WRAP);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        Retrofit retrofit = ApiClient.getApiClient(base64UserName);
        ConnectionApis connectApi = retrofit.create(ConnectionApis.class);
        Call<AuthenticationResponse> call = connectApi.authenticate();
        call.enqueue(new Callback<AuthenticationResponse>() {
            @Override
            public void onResponse(Call<AuthenticationResponse> call, Response<AuthenticationResponse> response) {
                // "success" dismisses the dialog and starts registration again, which opens a new
                // progress dialog. "LOGIN_FAILED" shows an alert whose button leaves for the
                // push-notification screen.
                String resultCode = requestRespnse.statusCode(response);
                if (resultCode != null && !resultCode.trim().isEmpty()) {
                    dismissProgressDialog();
                    if (resultCode.equalsIgnoreCase("success")) {
                        registerUser(mEdtEmail.getText().toString(), mEdtPassword.getText().toString(), false);
                    } else if (resultCode.equalsIgnoreCase("LOGIN_FAILED")) {
                        displayAuthenticationError(getString(R.string.activate_acc));
                    }

                } else {
                    dismissProgressDialog();
                    displayErrorMessage(getString(R.string.processing_error));
                }


            }

            @Override
            public void onFailure(Call<AuthenticationResponse> call, Throwable t) {
                Log.d("onFailure", String.valueOf(t.getMessage()));
                String errorMes = t.getMessage();
                dismissProgressDialog();
                if (errorMes != null && !errorMes.trim().isEmpty() && errorMes.equalsIgnoreCase("timeout")) {
                    displayErrorMessage(getString(R.string.connection_failed));
                } else if (errorMes != null && !errorMes.trim().isEmpty() && errorMes.contains("No address associated with hostname")) {
                    displayErrorMessage(getString(R.string.connection_error));
                } else {
                    displayErrorMessage(getString(R.string.no_network_error));
                }
            }
        });

    }

    /**
     * Checks run in a fixed order, and the first failure shows its message and returns false. For
     * example, a valid email, a password that passes the validator and a different verify password
     * reach the match check and show pwd_match_error.
     */
    private boolean validateInputValues() {

        boolean isValid = false;
        String pwd = mEdtPassword.getText().toString();
        String verifyPwd = mEdtVerifyPass.getText().toString();
        // Fires only when all four fields are empty at once; a single empty field is caught by the
        // checks below.
        if (mEdtEmail.getText() != null && mEdtEmail.getText().toString().length() == 0 && mEdtPassword.getText() != null
                && mEdtPassword.getText().toString().length() == 0 && mEdtVerifyPass.getText() != null
                && mEdtVerifyPass.getText().toString().length() == 0 && mEdtCaptchaTxt.getText().toString() != null &&
                mEdtCaptchaTxt.getText().toString().length() == 0) {
            displayErrorMessage(getString(R.string.email_credentails_error));
        } else if (!Patterns.EMAIL_ADDRESS.matcher(mEdtEmail.getText().toString()).matches()) {

            displayErrorMessage(getString(R.string.email_Invalid));

        } else if (mEdtPassword.getText().toString().length() == 0) {
            displayErrorMessage(getString(R.string.password_error));
        } else if (!mValidator.validatePassword(mEdtPassword.getText().toString(), getApplicationContext()).equalsIgnoreCase("success")) {
            String msg = mValidator.validatePassword(mEdtPassword.getText().toString(), getApplicationContext());
            displayErrorMessage(msg);
        } else if (mEdtVerifyPass.getText().toString().length() == 0) {
            displayErrorMessage(getString(R.string.verify_pass_error));
        } else if (!mValidator.validatePassword(mEdtVerifyPass.getText().toString(), getApplicationContext()).equalsIgnoreCase("success")) {
            String msg = mValidator.validatePassword(mEdtVerifyPass.getText().toString(), getApplicationContext());
            displayErrorMessage(msg);

        } else if (mEdtPassword.getText() != null && mEdtPassword.getText().toString().length() > 0 &&
                mEdtVerifyPass.getText() != null && mEdtVerifyPass.getText().toString().length() > 0 && !pwd.equals(verifyPwd)) {
            displayErrorMessage(getString(R.string.pwd_match_error));
        } else if (mEdtCaptchaTxt.getText().toString() != null && mEdtCaptchaTxt.getText().toString().length() == 0) {
            displayErrorMessage(getString(R.string.verify_captcha_error));
        } else {
            isValid = true;
        }
        return isValid;
    }

    /**
     * Skipped while the activity is finishing, so no dialog is shown on a closing screen.
     */
    private void displaySuccessMessage(int infoMessageId) {
        if (!isFinishing()) {
            GalaxySuccessDialog(this, getString(infoMessageId));
        }
    }

    /**
     * Same finishing check as the success dialog, used by every error path.
     */
    private void displayErrorMessage(String infoMessage) {
        if (!isFinishing()) {
            GalaxyAlert(this, infoMessage);
        }
    }

    /**
     * Builds a one-button alert through mGalaxyWidgets and keeps it in mDialog. The button
     * dismisses it, opens the push-notification screen and finishes this activity. The listener is
     * attached only for a non-null message.
     */
    private void displayAuthenticationError(String infoMessage) {
        mGalaxyWidgets.CustomAlertDialog(mContext, infoMessage, 1);
        mDialog = mGalaxyWidgets.mAlertDialog;
        if (infoMessage != null) {
            Button mButtonAlert = mGalaxyWidgets.mButtonAlertCenter;
            mButtonAlert.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDialog.dismiss();

                    Intent newIntnt = new Intent(GalaxyNewAccountActivity.this, GalaxyPushNotificationActivity.class);
                    startActivity(newIntnt);
                    finish();
                }
            });

        }
    }

    /**
     * Same one-button pattern as the authentication error: after registration succeeds, confirming
     * leaves this screen for the push-notification screen.
     */
    public void GalaxySuccessDialog(Context mContext, String msg) {

        mGalaxyWidgets.CustomAlertDialog(mContext, msg, 1);
        mDialog = mGalaxyWidgets.mAlertDialog;
        if (msg != null) {
            Button mButtonAlert = mGalaxyWidgets.mButtonAlertCenter;
            mButtonAlert.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDialog.dismiss();
                    Intent newIntent = new Intent(GalaxyNewAccountActivity.this, GalaxyPushNotificationActivity.class);
                    startActivity(newIntent);
                    finish();
                }
            });

        }
    }


    /**
     * Finishes directly and does not call the superclass handler.
     */
    @Override
    public void onBackPressed() {
        finish();
    }


    /**
     * A shared static flag asks for a fresh captcha when this screen resumes. It is cleared before
     * the request, so each setting of the flag causes one refresh.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if(GalaxyPanelConstants.isRefreshCaptcha){
            GalaxyPanelConstants.isRefreshCaptcha = false;
            createCaptcha();
        }

    }
}
