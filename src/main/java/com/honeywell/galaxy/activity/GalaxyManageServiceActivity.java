/*
 * Signs the user in to manage the account. The email and password fields are checked locally,
 * joined into a Basic authorization header and sent through ApiClient's authenticate call. The
 * server's result code picks the next screen: on success or a required password reset, the
 * credentials are kept in Configuration's static fields, which other screens reuse to sign in
 * again, and the user moves to the account or change-password screen. Validation, server and
 * transport errors all end in one alert through displayErrorMessage.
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

import java.io.UnsupportedEncodingException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class GalaxyManageServiceActivity extends GalaxyBaseActivity {

	private EditText edtEmail;
	private EditText edtPassword;
	private PasswordAndStringValidator mValidator;
	private Button btnLogin;
	private Context mContext;
	private RequestResponse requestRespnse;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_login);
		mContext = this;
		mValidator = new PasswordAndStringValidator();
		requestRespnse = new RequestResponse(mContext);
		initViews();
	}

	private void initViews() {
		edtEmail = (EditText)findViewById(R.id.editEmail);
		edtPassword = (EditText)findViewById(R.id.editPassword);

		btnLogin = (Button)findViewById(R.id.btnLogin);
		btnLogin.setOnClickListener(mClickListener);
	}

	private View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnLogin :
				if(validateInputValues()){
					// Joined as email:password, encoded as UTF-8 and then Base64 without line
					// wrapping, so the whole header value stays on one line after "Basic ".
					String credentials = edtEmail.getText().toString()+":"+edtPassword.getText().toString();
					byte[] data;
					try {
						data = credentials.getBytes("UTF-8");
						String base64Credentials = "Basic " + Base64.encodeToString(data, Base64.NO_WRAP);
						// Connectivity is checked only after validation, so bad input is still
						// reported while offline.
						if (GalaxyPanelUtils.checkNetworkConnection(GalaxyManageServiceActivity.this)) {
							authorize(base64Credentials);
						} else {
							displayErrorMessage(getString(R.string.no_network_error));
						}
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
				break;
			default:
				break;
			}
		}


		// Builds a client that sends the given header, shows the progress dialog and queues the
		// call; both callbacks dismiss the dialog on every path.
		private void authorize(String token) {
			Retrofit retrofit = ApiClient.getApiClient(token);
			ConnectionApis connectApi = retrofit.create(ConnectionApis.class);
			showProgressDialog(mContext, getString(R.string.loggin_in));
			Call<AuthenticationResponse> call = connectApi.authenticate();
			call.enqueue(new Callback<AuthenticationResponse>() {
				@Override
				public void onResponse(Call<AuthenticationResponse> call, Response<AuthenticationResponse> response) {
					
					String resultCode = requestRespnse.statusCode(response);
					if(resultCode != null && !resultCode.trim().isEmpty()){
						dismissProgressDialog();
						if(resultCode.equalsIgnoreCase("success")){
							// Credentials are saved only after the server accepts them, and they
							// are read from the fields at response time.
							Configuration.USERNAME = edtEmail.getText().toString();
							Configuration.PASSWORD = edtPassword.getText().toString();
							Intent createIntent = new Intent(GalaxyManageServiceActivity.this, GalaxyManageAccountActivity.class);
							createIntent.putExtra("Email",edtEmail.getText().toString());
							createIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
							startActivity(createIntent);
						}else if (resultCode.equalsIgnoreCase("password reset")) {
							Configuration.USERNAME = edtEmail.getText().toString();
							Configuration.PASSWORD = edtPassword.getText().toString();
							Intent createIntent = new Intent(GalaxyManageServiceActivity.this, GalaxyChangePasswordActivity.class);
							createIntent.putExtra("Email",Configuration.USERNAME);
							createIntent.putExtra("Password",Configuration.PASSWORD);
							createIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
							startActivity(createIntent);
							finish();
						}else if (resultCode.equalsIgnoreCase("LOGIN_FAILED")) {
							displayErrorMessage(getString(R.string.activate_acc));
						}
					}else{
						dismissProgressDialog();
						displayErrorMessage(getString(R.string.processing_error));
					}
				}

				@Override
				public void onFailure(Call<AuthenticationResponse> call, Throwable t) {
					// The message may be null. "timeout" in any case gives connection-failed, a
					// host lookup failure gives connection-error, and everything else gives
					// no-network.
					Log.d("onFailure", String.valueOf(t.getMessage()));
					String errorMes = t.getMessage();
					dismissProgressDialog();
					if(errorMes != null && !errorMes.trim().isEmpty() && errorMes.equalsIgnoreCase("timeout")){
						displayErrorMessage(getString(R.string.connection_failed));
					}
					else if(errorMes != null && !errorMes.trim().isEmpty() && errorMes.contains("No address associated with hostname")){
						displayErrorMessage(getString(R.string.connection_error));
					}
					else{
						displayErrorMessage(getString(R.string.no_network_error));
					}
				}
			});


		}

		// Checks run in order and only the first failure is shown. With email "" and password
		// "abc", the first check fails because it needs both fields empty, so the invalid-email
		// message appears. A password of "   " passes the untrimmed length check and goes on to
		// the validator.
		private boolean validateInputValues() {
			boolean isValid = false;
			if (edtEmail.getText().toString().trim().length() == 0 && edtPassword.getText().toString().trim().length() == 0) {
				displayErrorMessage(getString(R.string.email_credentails_error));
			} else if (!Patterns.EMAIL_ADDRESS.matcher(edtEmail.getText().toString()).matches()) {
				displayErrorMessage(getString(R.string.email_Invalid));
			}else if(edtPassword.getText().toString().length() <= 0){
				displayErrorMessage(getString(R.string.password_error));
			}else if(!mValidator.validatePassword(edtPassword.getText().toString(), getApplicationContext()).equalsIgnoreCase("success")) {
				// The validator is run a second time to get its message text, which is shown as
				// the error.
				String msg = mValidator.validatePassword(edtPassword.getText().toString(), getApplicationContext());
				displayErrorMessage(msg);
			}else {
				isValid = true;
			}
			return isValid;
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		createMenu(getString(R.string.manage_account));
		return true;
	}

	private void displayErrorMessage(String message) {
		// Skips the alert once the activity is finishing, for example when a callback arrives
		// after the password-reset path has closed the screen; a dialog cannot be shown over a
		// window that is going away.
		if(!isFinishing()) {
			GalaxyAlert(GalaxyManageServiceActivity.this, message);
		}
	}

	@Override
	public void onBackPressed() {
		// Back simply closes this screen.
		finish();
	}
}
