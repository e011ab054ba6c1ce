/*
 * Lets a user change their account password. validateInputValues checks the three fields locally,
 * and then updatePassword sends the current-password text and the confirm-field text through
 * Retrofit, with the session id and Configuration.USERNAME. The response code decides what
 * follows. "success" shows a dialog that leads to GalaxyPushNotificationActivity.
 * "INVALID_SESSION" starts a Basic-auth login, which on success calls updatePassword again. Other
 * codes and transport failures show an alert. All dialogs are built by the shared mGalaxyWidgets,
 * and mDialog always points at the one built last.
 */
package com.honeywell.galaxy.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.honeywell.galaxy.communication.ApiClient;
import com.honeywell.galaxy.retrofit.AuthenticationResponse;
import com.honeywell.galaxy.retrofit.ConnectionApis;
import com.honeywell.galaxy.retrofit.PasswordRequestBody;
import com.honeywell.galaxy.retrofit.RequestResponse;
import com.honeywell.galaxy.utils.Configuration;
import com.honeywell.galaxy.utils.GalaxyWidgets;
import com.honeywell.galaxy.utils.PasswordAndStringValidator;
import com.honeywell.galaxyapp.R;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class GalaxyChangePasswordActivity extends GalaxyBaseActivity
{
   private EditText      edtConfirmPwd;
   private EditText      edtNewPwd, edtCurrntPwd;
   private Button       btnChange;
   private Context       mContext;
   /**
    * emailId first comes from the launching intent, but updatePassword overwrites it with
    * Configuration.USERNAME before each request.
    */
   private String emailId,  password;
   /**
    * Turns Retrofit responses into result-code strings. Both response callbacks read it, through
    * two different methods.
    */
   private RequestResponse requestRespnse;
   private PasswordAndStringValidator mValidator;
   /**
    * Button listeners dismiss whatever mDialog refers to at click time, which is the dialog most
    * recently built by a GalaxyAlert, GalaxySuccess or displayAuthenticationError call.
    */
   private AlertDialog mDialog;
   private GalaxyWidgets mGalaxyWidgets;

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_change_password);
      mValidator = new PasswordAndStringValidator();
      mGalaxyWidgets = new GalaxyWidgets();
      mContext = this;
      // Either extra may be absent, which leaves the field null. Every later use of password
      // checks for null first.
      emailId = getIntent().getStringExtra("Email");
      password =  getIntent().getStringExtra("Password");
      requestRespnse = new RequestResponse(mContext);
      initViews();
   }

   private void initViews()
   {
      edtCurrntPwd = (EditText) findViewById(R.id.edtCurpwd);
      edtNewPwd = (EditText) findViewById(R.id.editNewpwd);
      edtConfirmPwd = (EditText) findViewById(R.id.editVerifyPwd);
      btnChange = (Button) findViewById(R.id.btnChange);
      // With a non-empty "Password" extra, the current-password field starts prefilled. Without
      // it, the user must type the current password before validation passes.
      if(password!=null && !password.isEmpty()){
         edtCurrntPwd.setText(password);
      }

      if(password!=null && !password.trim().isEmpty()){
         edtCurrntPwd.setText(password);
      }

      btnChange.setOnClickListener(new View.OnClickListener() {
         @Override public void onClick(View v) {
            // No request is sent unless every check passes. A failed check has already shown its
            // own alert.
            if (validateInputValues()) {
               updatePassword();
            }
         }
      });
   }

   @Override public boolean onCreateOptionsMenu(Menu menu) {
      createMenu(getString(R.string.change_pwd));
      return true;
   }

   private void updatePassword() {
      showProgressDialog(mContext, getString(R.string.updating_password));
      emailId = Configuration.USERNAME;
      PasswordRequestBody requestBody = new PasswordRequestBody();
      requestBody.setOldPassword(edtCurrntPwd.getText().toString());
      // The confirm field's text is what is sent. Validation requires it to equal the
      // new-password field exactly.
      requestBody.setNewPassword(edtConfirmPwd.getText().toString());
      Retrofit retrofitApi = ApiClient.getApiClient();
      ConnectionApis  connectionApis = retrofitApi.create(ConnectionApis.class);
      // The session id, content type, user name and body are passed positionally, so they must
      // match the parameter order of ConnectionApis.updatePassword.
      Call<AuthenticationResponse> call = connectionApis.updatePassword(Configuration.SESSION_ID,"application/json",emailId,requestBody);
      call.enqueue(new updatePasswordResponse(this));
   }

   /**
    * Handles the update-password reply. It holds the activity only through a WeakReference and
    * reads it back before acting on a response.
    */
   private class updatePasswordResponse implements Callback<AuthenticationResponse> {

      private WeakReference<GalaxyChangePasswordActivity> activityRef;

      public updatePasswordResponse(GalaxyChangePasswordActivity activity) {
         activityRef = new WeakReference<GalaxyChangePasswordActivity>(activity);
      }

      @Override
      public void onResponse(Call<AuthenticationResponse> call, Response<AuthenticationResponse> response) {
         Log.i(getClass().getName(), "response " + response);
         GalaxyChangePasswordActivity activity = activityRef.get();
         // A response that arrives after the activity is gone or finishing is ignored, so no
         // dialog is opened on a closing window.
         if (activity != null &&  !activity.isFinishing()) {
            String resultCode = requestRespnse.passwordCodeString(response);
            // A non-empty code other than "success" or "INVALID_SESSION", such as a wrong current
            // password, dismisses the dialog and shows the processing error.
            if (resultCode != null && !resultCode.trim().isEmpty()) {
               dismissProgressDialog();
               if (resultCode.equalsIgnoreCase("success")) {
                  displaySuccessMessage(R.string.change_success);
               } else if (resultCode.equalsIgnoreCase("INVALID_SESSION")) {
                  // The progress dialog was already dismissed above. A successful login calls
                  // updatePassword, which shows it again and resends whatever the fields hold at
                  // that moment.
                  authenticateApi();
               } else {
                  displayErrorMessage(getString(R.string.processing_error));
               }
            } else {
               dismissProgressDialog();
               displayErrorMessage(getString(R.string.processing_error));
            }
         }
      }

      @Override
      public void onFailure(Call<AuthenticationResponse> call, Throwable t) {
         // Maps the failure message to an alert. It checks for an exact, case-insensitive
         // "timeout" first, then for a message containing the hostname-lookup text. A null, blank
         // or any other message falls through to no_network_error.
         String errorMes = t.getMessage();
         dismissProgressDialog();
         if (errorMes != null && !errorMes.trim().isEmpty() && errorMes.equalsIgnoreCase("timeout")) {
            displayErrorMessage(getString(R.string.connection_failed));
         } else if(errorMes != null && !errorMes.trim().isEmpty() && errorMes.contains("No address associated with hostname")) {
            displayErrorMessage(getString(R.string.connection_error));
         }  else {
            displayErrorMessage(getString(R.string.no_network_error));
         }
      }
   }

   private void authenticateApi() {
      // The stored user name and password are joined with a colon. For example, user "u" and
      // password "p" give "u:p", which becomes the header value "Basic dTpw".
      String userName = Configuration.USERNAME +":"+ Configuration.PASSWORD;
      String base64UserName = null;
      try {
         byte[] data =userName.getBytes("UTF-8");
         // NO_WRAP keeps the header on one line; the alphabet is the standard one, with '+' and
         // '/'.
         base64UserName = "Basic " + Base64.encodeToString(data, Base64.NO_WRAP);
      } catch (UnsupportedEncodingException e) {
         e.printStackTrace();
      }
      Retrofit retrofit = ApiClient.getApiClient(base64UserName);
      ConnectionApis  connectApi = retrofit.create(ConnectionApis.class);
      Call<AuthenticationResponse> call = connectApi.authenticate();
      call.enqueue(new Callback<AuthenticationResponse>() {
         @Override
         public void onResponse(Call<AuthenticationResponse> call, Response<AuthenticationResponse> response) {
            // Unlike the update reply, this reply is read with statusCode rather than
            // passwordCodeString.
            String resultCode = requestRespnse.statusCode(response);
            if(resultCode != null && !resultCode.trim().isEmpty()) {
               if (resultCode.equalsIgnoreCase("success")) {
                  updatePassword();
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
            if(errorMes != null && !errorMes.trim().isEmpty() && errorMes.equalsIgnoreCase("timeout")) {
               displayErrorMessage(getString(R.string.connection_failed));
            } else if(errorMes != null && !errorMes.trim().isEmpty() && errorMes.contains("No address associated with hostname")) {
               displayErrorMessage(getString(R.string.connection_error));
            }  else {
               displayErrorMessage(getString(R.string.no_network_error));
            }
         }

      });
   }

   /**
    * The int overload resolves a string resource. The String overload shows text as given, such as
    * a validator message. Both stay silent once the activity is finishing.
    */
   private void displayErrorMessage(int infoMessageId) {
      if (!isFinishing()) {
         GalaxyAlert(this, getString(infoMessageId));
      }
   }

   private void displayErrorMessage(String infoMessage) {
      if (!isFinishing()) {
         GalaxyAlert(this, infoMessage);
      }
   }

   private void displaySuccessMessage(int infoMessageId) {
      if (!isFinishing()) {
         GalaxySuccess(this, getString(infoMessageId));
      }
   }

   /**
    * The dialog's button dismisses it, opens GalaxyPushNotificationActivity and finishes this
    * screen. This path adds no intent flags.
    */
   private void displayAuthenticationError(String infoMessage) {
      mGalaxyWidgets.CustomAlertDialog(mContext, infoMessage, 1);
      mDialog= mGalaxyWidgets.mAlertDialog;
      if (infoMessage != null) {
         Button mButtonAlert = mGalaxyWidgets.mButtonAlertCenter;
         mButtonAlert.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v)
            {
               mDialog.dismiss();
               Intent newIntnt = new Intent(GalaxyChangePasswordActivity.this, GalaxyPushNotificationActivity.class);
               startActivity(newIntnt);
               finish();
            }
         });
      }
   }

   @Override
   public void GalaxyAlert(Context mContext, String msg){
      mGalaxyWidgets.CustomAlertDialog(mContext, msg, 1);
      mDialog= mGalaxyWidgets.mAlertDialog;
      if (msg != null) {
         Button mButtonAlert = mGalaxyWidgets.mButtonAlertCenter;
         mButtonAlert.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
               mDialog.dismiss();
            }
         });
      }
   }

   @Override
   public void GalaxySuccess(Context mContext,  String msg){
      mGalaxyWidgets.CustomAlertDialog(mContext, msg, 1);
      mDialog= mGalaxyWidgets.mAlertDialog;
      if (msg != null) {
         Button mButtonAlert = mGalaxyWidgets.mButtonAlertCenter;
         mButtonAlert.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
               mDialog.dismiss();
               Intent intent = new Intent(GalaxyChangePasswordActivity.this, GalaxyPushNotificationActivity.class);
               // FLAG_ACTIVITY_CLEAR_TOP clears activities above an existing
               // GalaxyPushNotificationActivity in the task, so after success the user returns to
               // that instance rather than stacking a new one.
               intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
               startActivity(intent);
               finish();
            }
         });
      }
   }

   /**
    * The checks run in a fixed order, and only the first failing one shows a message. The order
    * is: current password empty or rejected by the validator; the new field; the confirm field;
    * both new fields equal to the current one; new and confirm differing.
    */
   private boolean validateInputValues(){
      String pwd = edtNewPwd.getText().toString();
      String verifyPwd = edtConfirmPwd.getText().toString();
      boolean isValid = false;
      if (edtCurrntPwd.getText().toString().length() == 0 && pwd.trim().length() == 0  && verifyPwd.trim().length() == 0) {
         displayErrorMessage(R.string.cur_pass_error);
      } else if(edtCurrntPwd.getText().toString().length() <= 0) {
         displayErrorMessage(R.string.cur_pass_error);
      } else if (!mValidator.validatePassword(edtCurrntPwd.getText().toString(),getApplicationContext()).equalsIgnoreCase("success")) {
         String msg = mValidator.validatePassword(edtCurrntPwd.getText().toString(),getApplicationContext());
         displayErrorMessage(msg);
      } else if(edtNewPwd.getText().toString().length() <= 0){
         displayErrorMessage(R.string.new_pass_error);
      } else if (!mValidator.validatePassword(edtNewPwd.getText().toString(),getApplicationContext()).equalsIgnoreCase("success")) {
         String msg = mValidator.validatePassword(edtNewPwd.getText().toString(),getApplicationContext());
         displayErrorMessage(msg);
      } else if(edtConfirmPwd.getText().toString().length() <= 0){
         displayErrorMessage(R.string.verify_pass_error);
      } else if (!mValidator.validatePassword(edtConfirmPwd.getText().toString(),getApplicationContext()).equalsIgnoreCase("success")) {
         String msg = mValidator.validatePassword(edtConfirmPwd.getText().toString(),getApplicationContext());
         displayErrorMessage(msg);
      } else if(pwd.equalsIgnoreCase(edtCurrntPwd.getText().toString()) && verifyPwd.equalsIgnoreCase(edtCurrntPwd.getText().toString())) {
         displayErrorMessage(R.string.same_pwd_error);
      } else if(edtNewPwd.getText() != null && edtNewPwd.getText().toString().length() > 0 && edtConfirmPwd.getText() != null && edtConfirmPwd.getText().toString().length()>0 && ! pwd.equals(verifyPwd)){
         displayErrorMessage(R.string.pwd_match_error);
      } else {
         isValid = true;
      }
      return isValid;
   }

   @Override
   public void onBackPressed() {
      // Closes only this screen and returns to whatever activity is beneath it in the back stack.
      finish();
   }
}
