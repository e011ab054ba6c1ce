/*
 * Lets the user name this phone and register it for push alerts on the account whose number
 * arrives in the "accountNumber" extra. When no push token is cached, onStart starts the
 * registration service and listens for its "RegistrationSuccess" broadcast, which stores the token
 * in Configuration.FCM_REG_ID. The Register button checks the name, the token and the network,
 * then subscribeDeviceForPush posts the request, and subscribeDeviceResponse maps the server's
 * result code to a dialog. An "INVALID_SESSION" result makes authenticateApi log in with the
 * stored credentials and, on success, send the request again. Cancel, back and the success dialog
 * all return result code 1 with the registered name in "ADD-DEVICE".
 */
package com.honeywell.galaxy.activity;

import android.app.ActionBar;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Base64;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.honeywell.galaxy.communication.ApiClient;
import com.honeywell.galaxy.fcm.GXFirebaseRegistrationService;
import com.honeywell.galaxy.retrofit.AuthenticationResponse;
import com.honeywell.galaxy.retrofit.ConnectionApis;
import com.honeywell.galaxy.retrofit.RequestResponse;
import com.honeywell.galaxy.retrofit.SubscribeRequestBody;
import com.honeywell.galaxy.utils.Configuration;
import com.honeywell.galaxy.utils.GalaxyPanelUtils;
import com.honeywell.galaxyapp.R;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class GalaxyAddDeviceActivity extends GalaxyBaseActivity {

	private Button btnRegister;
	private EditText edtDeviceName;
	private Context mContext;
	/**
	 * Turns server replies into result-code strings, for both the subscribe reply and the
	 * authenticate reply.
	 */
	private RequestResponse requestRespnse;
	private BroadcastReceiver mRegistrationBroadcastReceiver;
	/**
	 * onCreate replaces this with the "accountNumber" extra, which is null if the caller did not
	 * supply it; it is sent as the account argument of addDevice.
	 */
	String accountId="";
	/**
	 * The name returned to the caller under "ADD-DEVICE". It is null until a reply arrives, the
	 * registered name after "success", and empty after either duplicate-device reply.
	 */
	private String deviceName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_device);

		mContext = this;
		accountId = getIntent().getStringExtra("accountNumber");
		requestRespnse = new RequestResponse(mContext);
		// initViews must run here, before onStart, because onStart registers
		// mRegistrationBroadcastReceiver and initViews is what creates it.
		initViews();
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Registration runs only when no usable token is cached; the receiver then stores the
		// token that the service broadcasts.
		if (Configuration.FCM_REG_ID == null || Configuration.FCM_REG_ID.trim().isEmpty()) {
			Intent intent = new Intent(this, GXFirebaseRegistrationService.class);
			startService(intent);
			LocalBroadcastManager.getInstance(this)
					.registerReceiver(mRegistrationBroadcastReceiver, new IntentFilter("RegistrationSuccess"));
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Paired with onStart, which registers again while no token is held.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
	}

	private void initViews() {
		edtDeviceName = (EditText) findViewById(R.id.editDevname);
		btnRegister = (Button) findViewById(R.id.btnRegister);

		btnRegister.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// The checks run in order: a non-empty name, then a cached push token, then a
				// network connection. The first check that fails picks the message, and nothing is
				// sent.
				if (edtDeviceName != null && edtDeviceName.getText().toString().length() > 0) {
					if (Configuration.FCM_REG_ID != null && !Configuration.FCM_REG_ID.trim().isEmpty()) {
						if (GalaxyPanelUtils.checkNetworkConnection(GalaxyAddDeviceActivity.this)) {
							subscribeDeviceForPush(edtDeviceName.getText().toString());
						} else {
							displayErrorMessage(R.string.no_network_error);
						}
					} else {
						displayErrorMessage(getString(R.string.gcm_error));
					}
				} else {
					displayErrorMessage(R.string.device_error);
				}
			}
		});

		mRegistrationBroadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// The filter registered in onStart holds only "RegistrationSuccess". The stored
				// token is picked up on the next click of the Register button.
				if (intent != null && intent.getAction().equals("RegistrationSuccess")) {
					String token = intent.getStringExtra("token");
					Configuration.FCM_REG_ID = token;
				} else if (intent != null && intent.getAction().equals("RegistrationError")) {
					displayErrorMessage(getString(R.string.gcm_error));
				} else {
					displayErrorMessage(getString(R.string.gcm_error));
				}
			}
		};

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		createMenu(getString(R.string.device_add));
		return true;
	}

	@Override
	public void createMenu(String title) {

		// Replaces the standard action bar with the custom header layout, which shows the title
		// and a Cancel link.
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		View mActionBarView = getLayoutInflater().inflate(R.layout.action_header, null);
		actionBar.setCustomView(mActionBarView);
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

		siteName = (TextView) mActionBarView.findViewById(R.id.sitename);
		siteName.setText(title);
		siteName.setTypeface(Typeface.DEFAULT_BOLD);
		siteName.setClickable(false);

		cancel = (TextView) mActionBarView.findViewById(R.id.cancel);
		cancel.setTypeface(Typeface.DEFAULT_BOLD);

		// Cancel returns the same result as back: code 1 with the current deviceName, which is
		// still null if no reply has arrived.
		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.putExtra("ADD-DEVICE", deviceName);
				setResult(1, intent);
				finish();
			}
		});
	}

	/**
	 * The int overload shows an alert dialog, while the String overload below uses the
	 * success-style dialog. Both show nothing once the activity is finishing.
	 */
	private void displayErrorMessage(int infoMessageId) {
		if (!isFinishing()) {
			GalaxyAlert(this, getString(infoMessageId));
		}
	}

	private void displayErrorMessage(String infoMessage) {
		if (!isFinishing()) {
			GalaxySuccess(this, infoMessage);
		}
	}
	private void displaySuccessrMessage(String infoMessage) {
		if (!isFinishing()) {
			GalaxySuccessMessage(this, infoMessage);
		}
	}
	/**
	 * Shown when login is refused. Its button dismisses the dialog, opens
	 * GalaxyPushNotificationActivity and closes this screen.
	 */
	private void displayAuthenticationError(String infoMessage){
		mGalaxyWidgets.CustomAlertDialog(mContext, infoMessage, 1);
		mDialog =mGalaxyWidgets.mAlertDialog;
		if(infoMessage != null){
			Button mButtonAlert = mGalaxyWidgets.mButtonAlertCenter;
			mButtonAlert.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mDialog.dismiss();
					Intent newIntnt = new Intent(GalaxyAddDeviceActivity.this,
							GalaxyPushNotificationActivity.class);
					startActivity(newIntnt);
					finish();
				}
			});
		}
	}

	/**
	 * Displays the GalaxyAlert masseage dialog with provided messgae.
	 *
	 * @param mContext
	 *            - Context.
	 * @param msg
	 *            - message to be displayed.
	 */
	public void GalaxySuccessMessage(Context mContext, String msg) {
		// The button listener is attached only for a non-null message. Pressing it returns code 1
		// with the registered name and finishes the screen.
		mGalaxyWidgets.CustomAlertDialog(mContext, msg, 1);
		mDialog =mGalaxyWidgets.mAlertDialog;
		if(msg != null){
			Button mButtonAlert = mGalaxyWidgets.mButtonAlertCenter;
			mButtonAlert.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mDialog.dismiss();
					Intent intent = new Intent();
					intent.putExtra("ADD-DEVICE", deviceName);
					setResult(1, intent);
					finish();
				}
			});
		}
	}

	private void subscribeDeviceForPush(String deviceName) {

		// Every branch of the reply handler dismisses this dialog. After a re-login, this method
		// runs again and shows the dialog anew.
		showProgressDialog(mContext, getString(R.string.adding_device));
		SubscribeRequestBody requestBody = new SubscribeRequestBody();
		// Platform, token and name are the only real values. Hardware id, locale and category are
		// sent as the literal "none".
		requestBody.setPlatform("android");
		requestBody.setPlatformToken(Configuration.FCM_REG_ID);
		requestBody.setDeviceName(deviceName);
		requestBody.setHardwareId("none");
		requestBody.setLocale("none");
		requestBody.setCategory("none");

		Retrofit retrofitApi = ApiClient.getApiClient();
		ConnectionApis connectionApis = retrofitApi.create(ConnectionApis.class);
		// Uses the cached session id. When the server rejects it as "INVALID_SESSION", the reply
		// handler logs in again and calls this method once more.
		Call<ResponseBody> call = connectionApis.addDevice(Configuration.SESSION_ID, "application/json",accountId, requestBody);
		call.enqueue(new subscribeDeviceResponse(GalaxyAddDeviceActivity.this, deviceName));
	}

	/**
	 * Holds the activity through a weak reference, so a reply that arrives after the screen is
	 * gone only dismisses the progress dialog. regDevName keeps the name that was actually sent.
	 */
	private class subscribeDeviceResponse implements retrofit2.Callback<ResponseBody> {
		private WeakReference<GalaxyAddDeviceActivity> activityRef;
		private String regDevName;
		public subscribeDeviceResponse(GalaxyAddDeviceActivity activity,String deviceName) {
			activityRef = new WeakReference<GalaxyAddDeviceActivity>(activity);
			regDevName =deviceName;
		}

		@Override
		public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
			Log.i("GalxayAdd", "response " + response);

			GalaxyAddDeviceActivity activity = activityRef.get();
			if (activity != null && !activity.isFinishing()) {

				String resultCode = requestRespnse.addDeviceStatusCode(response);
				if (resultCode != null && !resultCode.trim().isEmpty()) {
					dismissProgressDialog();
					// Result codes are compared without regard to case. A non-empty code other
					// than the four handled here closes the progress dialog and shows no message.
					if (resultCode.equalsIgnoreCase("success")) {
						deviceName=regDevName;
						String successMessage = getString(R.string.successfully_register_success) + " " +deviceName+" " + getString(R.string.successfully_register_success_1);
						displaySuccessrMessage(successMessage);
					} else if (resultCode.equalsIgnoreCase("DEVICE_ALREADY_SUBSCRIBED")) {
						deviceName="";
						displayErrorMessage(R.string.acc_subscribe_alert);
					}else if (resultCode.equalsIgnoreCase("DEVICE_ALREADY_EXISTS")) {
						deviceName="";
						displayErrorMessage(R.string.acc_subscribe_alert);
					}else if (resultCode.equalsIgnoreCase("INVALID_SESSION")) {
						authenticateApi();
					}
				} else {
					dismissProgressDialog();
					String addErrMsg = getString(R.string.processing_error);
					displayErrorMessage(addErrMsg);
				}
			}else{
				dismissProgressDialog();
			}
		}

		@Override
		public void onFailure(Call<ResponseBody> call, Throwable t) {
			Log.d("onFailure", String.valueOf(t.getMessage()));
			String errorMes = t.getMessage();

			dismissProgressDialog();
			// The timeout branch needs the whole message to equal "timeout", while the host-lookup
			// branch matches a substring. A null, blank or other message falls through to the
			// no-network text.
			if (errorMes != null && !errorMes.trim().isEmpty() && errorMes.equalsIgnoreCase("timeout")) {
				displayErrorMessage(getString(R.string.connection_failed));
			} else if (errorMes != null && !errorMes.trim().isEmpty()
					&& errorMes.contains("No address associated with hostname")) {
				displayErrorMessage(getString(R.string.connection_error));
			} else {
				displayErrorMessage(getString(R.string.no_network_error));
			}
		}
	}

	private void authenticateApi() {
		// The header is "Basic " plus the Base64 of "user:password". NO_WRAP keeps the line break
		// out of the header; the alphabet is the standard one, with '+' and '/'. For example,
		// "a:b" encodes to "YTpi".
		String userName = Configuration.USERNAME+":"+Configuration.PASSWORD;
		String base64UserName = null;
		try {
			byte[] data = userName.getBytes("UTF-8");
			base64UserName = "Basic " + Base64.encodeToString(data, Base64.NO_WRAP);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Builds a client that carries the Basic header. It is separate from the session-based
		// client that subscribeDeviceForPush uses.
		Retrofit retrofit = ApiClient.getApiClient(base64UserName);
		ConnectionApis connectApi = retrofit.create(ConnectionApis.class);
		Call<AuthenticationResponse> call = connectApi.authenticate();
		call.enqueue(new Callback<AuthenticationResponse>() {

			@Override
			public void onResponse(Call<AuthenticationResponse> call, Response<AuthenticationResponse> response) {
				String resultCode = requestRespnse.statusCode(response);
				if (resultCode != null && !resultCode.trim().isEmpty()) {

					if (resultCode.equalsIgnoreCase("success")) {

						// Sends again with the name now in the text field, which differs from
						// regDevName if the field was edited in the meantime. Result codes other
						// than the two handled here show nothing.
						subscribeDeviceForPush(edtDeviceName.getText().toString());
					}else if(resultCode.equalsIgnoreCase("LOGIN_FAILED")){

						displayAuthenticationError(getString(R.string.activate_acc));
					}

				} else {
					dismissProgressDialog();
					String errString = getString(R.string.processing_error);
					displayErrorMessage(errString);
				}
			}

			@Override
			public void onFailure(Call<AuthenticationResponse> call, Throwable t) {
				Log.d("onFailure", String.valueOf(t.getMessage()));
				String errorMes = t.getMessage();

				dismissProgressDialog();
				if (errorMes != null && !errorMes.trim().isEmpty() && errorMes.equalsIgnoreCase("timeout")) {
					displayErrorMessage(getString(R.string.connection_failed));
				} else if (errorMes != null && !errorMes.trim().isEmpty()
						&& errorMes.contains("No address associated with hostname")) {
					displayErrorMessage(getString(R.string.connection_error));
				} else {
					displayErrorMessage(getString(R.string.no_network_error));
				}
			}
		});
	}

	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
		// Back always returns result code 1, whether or not registration succeeded; the caller
		// tells the cases apart by the "ADD-DEVICE" value.
		intent.putExtra("ADD-DEVICE", deviceName);
		setResult(1, intent);
		finish();
	}
}
