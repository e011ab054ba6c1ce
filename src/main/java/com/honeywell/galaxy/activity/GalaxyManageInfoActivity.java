/*
 * Lets the user manage the devices of one panel account: add a device, remove chosen devices,
 * remove every device at once, or change the password. The account number and the current device
 * list arrive as intent extras in onCreate. devList is then kept in step with the add and remove
 * screens through onActivityResult, using request code 1 for adding and 2 for removing. Remove-all
 * asks for confirmation, then unSubscribeDevice sends the removal call with the stored session id.
 * If the server answers INVALID_SESSION, authenticateApi logs in again with the stored user name
 * and password, saves the new session id and repeats the removal.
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

import com.honeywell.galaxy.communication.ApiClient;
import com.honeywell.galaxy.retrofit.AuthenticationResponse;
import com.honeywell.galaxy.retrofit.ConnectionApis;
import com.honeywell.galaxy.retrofit.DeviceListResponse;
import com.honeywell.galaxy.retrofit.DeviceRemoveResponse;
import com.honeywell.galaxy.retrofit.RequestResponse;
import com.honeywell.galaxy.retrofit.UnsubscribeRequestBody;
import com.honeywell.galaxy.utils.Configuration;
import com.honeywell.galaxy.utils.GalaxyPanelUtils;
import com.honeywell.galaxy.utils.GalaxyWidgets;
import com.honeywell.galaxy.utils.I18nResource;
import com.honeywell.galaxyapp.R;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class GalaxyManageInfoActivity extends GalaxyBaseActivity {

	private Button btnAddDevice;
	private Button btnRemoveDevice;
	private Button btnRemoveAll;
	private Button btnChangePwd;
	private Button btnDisplay;
	private String accountNum;
	private Context mContext;
	GalaxyWidgets mGalaxyWidgets;
	/**
	 * Holds the dialog most recently built through mGalaxyWidgets; the button listeners dismiss it
	 * through this field, so it must be set right after each dialog is built.
	 */
	AlertDialog mDialog;
	/**
	 * Turns Retrofit responses into the result code strings that both network callbacks branch on.
	 */
	private RequestResponse requestRespnse;
	private ArrayList<DeviceListResponse> devList = new ArrayList<>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_manage_option);
		mContext = this;
		accountNum = getIntent().getStringExtra("accountNumber");
		// Replaces the initial empty list and is null when the extra is absent, which is why each
		// later use of devList checks for null first.
		devList = getIntent().getParcelableArrayListExtra("deviceList");
		requestRespnse = new RequestResponse(mContext);
		mGalaxyWidgets = new GalaxyWidgets();
		initViews();
	}

	private void initViews() {
		btnAddDevice = (Button) findViewById(R.id.btnAddDevice);
		btnRemoveDevice = (Button) findViewById(R.id.btnRemove);
		btnRemoveAll = (Button) findViewById(R.id.btnRemoveAll);
		btnChangePwd = (Button) findViewById(R.id.btnChangePwd);
		btnDisplay = (Button) findViewById(R.id.btnDisplay);

		btnAddDevice.setOnClickListener(mClickListner);
		btnRemoveDevice.setOnClickListener(mClickListner);
		btnRemoveAll.setOnClickListener(mClickListner);
		btnChangePwd.setOnClickListener(mClickListner);
		btnDisplay.setOnClickListener(mClickListner);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		createMenu(getString(R.string.manage_panel_acc));
		return true;
	}

	private View.OnClickListener mClickListner = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnAddDevice:
				Intent addDevIntent = new Intent(GalaxyManageInfoActivity.this, GalaxyAddDeviceActivity.class);
				addDevIntent.putExtra("accountNumber", accountNum);
				// Request code 1 is matched in onActivityResult to append the newly added device
				// name to devList.
				startActivityForResult(addDevIntent, 1);
				break;
			case R.id.btnRemove:
				// The remove screen needs devices to pick from, so an empty or missing list shows
				// the no-device message instead of opening it.
				if(devList != null && devList.size() > 0){
					Intent removeIntent = new Intent(GalaxyManageInfoActivity.this, GalaxyRemoveDeviceActivity.class);
					removeIntent.putParcelableArrayListExtra("deviceList", devList);
					removeIntent.putExtra("accountNumber", accountNum);
					// Request code 2 makes onActivityResult drop the removed device names from
					// devList.
					startActivityForResult(removeIntent, 2);
				} else{
					displayErrorMessage(R.string.no_dev_added);
				}
				break;
			case R.id.btnRemoveAll:
				if (devList != null && devList.size() > 0) {
					String msg = I18nResource.getMessage(
							getApplicationContext(),
							R.string.remove_all_alert,
							"Are you sure you want to logout?");
					// The confirmation dialog and its positive and negative buttons are read from
					// mGalaxyWidgets fields right after this call, so the reads must follow the
					// build.
					mGalaxyWidgets.CustomAlertDialog(mContext, msg, 2, getString(R.string.yes_txt), getString(R.string.no_txt));
					mDialog = mGalaxyWidgets.mAlertDialog;
					// Not cancelable, so the dialog closes only through the yes or no button.
					mDialog.setCancelable(false);
					Button mButtonOK = mGalaxyWidgets.mButtonAlertPositive;
					Button mButtonCancel = mGalaxyWidgets.mButtonAlertNegative;

					mButtonOK.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							mDialog.dismiss();
							// Connectivity is checked only after confirmation; when offline, no
							// request is queued and only the error is shown.
							if (GalaxyPanelUtils.checkNetworkConnection(GalaxyManageInfoActivity.this)) {
								unSubscribeDevice();
							} else {
								displayErrorMessage(R.string.no_network_error);
							}
						}
					});

					mButtonCancel.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							mDialog.dismiss();
						}
					});
				} else {
					displayErrorMessage(R.string.no_dev_added);
				}
				break;
			case R.id.btnChangePwd:
				Intent changePwdIntent = new Intent(GalaxyManageInfoActivity.this, GalaxyChangePasswordActivity.class);
				// Passes the user name that the login screen stored in Configuration after a
				// successful sign-in.
				changePwdIntent.putExtra("Email", Configuration.USERNAME);
				startActivity(changePwdIntent);
				break;

			case R.id.btnDisplay:
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Shows the progress dialog that the callbacks dismiss, then queues the removal for accountNum
	 * with the current Configuration.SESSION_ID and a request body holding an empty device list.
	 * It is called both from the remove-all confirmation and from authenticateApi after a fresh
	 * login.
	 */
	private void unSubscribeDevice() {
		showProgressDialog(mContext, getString(R.string.removing_devices));
		ArrayList<String> selDeviceList = new ArrayList<>();
		UnsubscribeRequestBody requestBody = new UnsubscribeRequestBody();
		requestBody.setDeviceList(selDeviceList);
		Retrofit retrofitApi = ApiClient.getApiClient();
		ConnectionApis connectionApis = retrofitApi.create(ConnectionApis.class);
		Call<DeviceRemoveResponse> call = connectionApis.removeDevice(Configuration.SESSION_ID, "application/json", accountNum, requestBody);
		// The call runs asynchronously; its outcome is handled in removeDeviceResponse.
		call.enqueue(new removeDeviceResponse(this));
	}

	/**
	 * Keeps only a weak reference to the activity, so a pending call does not hold a closed screen
	 * in memory; onResponse skips all handling once the activity is gone.
	 */
	private class removeDeviceResponse implements Callback<DeviceRemoveResponse> {

		private WeakReference<GalaxyManageInfoActivity> activityRef;

		public removeDeviceResponse(GalaxyManageInfoActivity activity) {
			activityRef = new WeakReference<>(activity);
		}

		@Override
		public void onResponse(Call<DeviceRemoveResponse> call, Response<DeviceRemoveResponse> response) {
			Log.i(getClass().getName(), "response " + response);
			GalaxyManageInfoActivity activity = activityRef.get();
			if (activity != null) {
				// Each known code leads to one action: "success" clears the list and shows
				// success, "INVALID_SESSION" logs in again and retries, and the last two branches
				// compare against the text of string resources, so the returned code must equal
				// that text in the current locale.
				String resultCode = requestRespnse.removeDeviceStatusCode(response);
				if (resultCode != null && !resultCode.trim().isEmpty()) {
					dismissProgressDialog();
					if (resultCode.equalsIgnoreCase("success")) {
						displaySuccessMessage();
					} else if (resultCode.equalsIgnoreCase("INVALID_INPUTS")) {
						displayErrorMessage(R.string.invalid_dev);
					} else if (resultCode.equalsIgnoreCase("INVALID_SESSION")) {
						// The progress dialog was just dismissed; unSubscribeDevice shows it again
						// once the new login succeeds.
						authenticateApi();
					} else if (resultCode.equalsIgnoreCase(mContext.getString(R.string.processing_error))) {
						displayErrorMessage(R.string.processing_error);
					} else if (resultCode.equalsIgnoreCase(mContext.getString(R.string.no_network_error))) {
						displayErrorMessage(R.string.no_network_error);
					}
				} else {
					// A null or blank result code is reported as a processing error.
					dismissProgressDialog();
					displayErrorMessage(R.string.processing_error);
				}
			}
		}

		@Override
		public void onFailure(Call<DeviceRemoveResponse> call, Throwable t) {
			// The message may be null. Exactly "timeout" in any case gives connection-failed, a
			// host lookup failure gives connection-error, and every other case, null included,
			// gives the no-network message.
			String errorMes = t.getMessage();
			dismissProgressDialog();
			if (errorMes != null && !errorMes.trim().isEmpty() && errorMes.equalsIgnoreCase("timeout")) {
				displayErrorMessage(R.string.connection_failed);
			} else if (errorMes != null && !errorMes.trim().isEmpty() && errorMes.contains("No address associated with hostname")) {
				displayErrorMessage(R.string.connection_error);
			} else {
				displayErrorMessage(R.string.no_network_error);
			}
		}
	}

	/**
	 * Builds a Basic header from the stored credentials. NO_WRAP keeps the value on one line and
	 * the alphabet is the standard one. For example, "a:b" becomes "Basic YTpi".
	 */
	private void authenticateApi() {
		String userName = Configuration.USERNAME + ":" + Configuration.PASSWORD;
		String base64UserName = null;
		try {
			byte[] data = userName.getBytes("UTF-8");
			base64UserName = "Basic " + Base64.encodeToString(data, Base64.NO_WRAP);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// If encoding throws, base64UserName stays null and is passed to the client as it is.
		Retrofit retrofit = ApiClient.getApiClient(base64UserName);
		ConnectionApis connectApi = retrofit.create(ConnectionApis.class);
		Call<AuthenticationResponse> call = connectApi.authenticate();
		call.enqueue(new Callback<AuthenticationResponse>() {
			@Override
			public void onResponse(Call<AuthenticationResponse> call, Response<AuthenticationResponse> response) {
				String resultCode = requestRespnse.statusCode(response);
				if (resultCode != null && !resultCode.trim().isEmpty()) {
					if (resultCode.equalsIgnoreCase("success")) {
						AuthenticationResponse results = response.body();
						// The new token is stored globally before retrying, so unSubscribeDevice
						// picks it up from Configuration.SESSION_ID.
						Configuration.SESSION_ID = results.getSessionToken();
						unSubscribeDevice();
					} else if (resultCode.equalsIgnoreCase("LOGIN_FAILED")) {
						// The stored credentials were rejected; the dialog's button leads to the
						// push notification screen and closes this one.
						displayAuthenticationError(getString(R.string.activate_acc));
					} else if (resultCode.equalsIgnoreCase(mContext.getString(R.string.processing_error))) {
						displayErrorMessage(R.string.processing_error);
					} else if (resultCode.equalsIgnoreCase(mContext.getString(R.string.no_network_error))) {
						displayErrorMessage(R.string.no_network_error);
					}
				} else {
					dismissProgressDialog();
					displayErrorMessage(R.string.processing_error);
				}
			}

			@Override
			public void onFailure(Call<AuthenticationResponse> call, Throwable t) {
				Log.d("onFailure", String.valueOf(t.getMessage()));
				String errorMes = t.getMessage();
				dismissProgressDialog();
				// Unlike the removal callback, only "timeout" gets its own message; every other
				// failure is reported as no network.
				if (errorMes != null && !errorMes.trim().isEmpty() && errorMes.equalsIgnoreCase("timeout")) {
					displayErrorMessage(R.string.connection_failed);
				} else {
					displayErrorMessage(R.string.no_network_error);
				}
			}
		});
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 2 returns the removed names in REMOVE-DEVICE, one per line when there are
		// several. For example, "Door\nGarage" splits into "Door" and "Garage", and each devList
		// entry whose name equals one of them, ignoring case, is removed; a single name with no
		// newline is matched directly.
		if (requestCode == 2) {
			if (data != null && data.getExtras() != null) {
				String devNames = data.getStringExtra("REMOVE-DEVICE");
				if (devNames != null && !devNames.trim().isEmpty()) {
					if(devNames.contains("\n")){
						String[] deviceArr = devNames.split("\n");
						if(deviceArr != null && deviceArr.length > 0 && devList != null){
							for(int i=0; i<deviceArr.length; i++){
								for(int j=0; j<devList.size(); j++){
									if(deviceArr[i] != null && !deviceArr[i].contains("\n") && !deviceArr[i].trim().isEmpty() && devList != null && devList.get(j).getDeviceName().equalsIgnoreCase(deviceArr[i]) ) {
										devList.remove(j);
									}
								}
							}
						}
					} else {
						if(devList != null) {
							for (int j = 0; j < devList.size(); j++) {
								if (devList.get(j).getDeviceName().equalsIgnoreCase(devNames)) {
									devList.remove(j);
								}
							}
						}
					}
				}
			}
		} else if (requestCode == 1) {
			// Request 1 returns one name in ADD-DEVICE. A DeviceListResponse with only that name
			// set is appended, and the list is created first when missing, so Remove and
			// Remove-all become available.
			if (data != null && data.getExtras() != null) {
				String devName = data.getStringExtra("ADD-DEVICE");
				if (devName != null && !devName.trim().isEmpty()) {
					DeviceListResponse devRes = new DeviceListResponse();
					devRes.setDeviceName(devName);
					if(devList != null){
						devList.add(devRes);
					} else {
						devList = new ArrayList<>();
						devList.add(devRes);
					}
				}
			}
		}
	}

	/**
	 * Runs after the server confirms removal of everything; devList is emptied so both remove
	 * buttons then report that no device is added.
	 */
	protected void displaySuccessMessage() {
		if (devList != null) {
			devList.clear();
			devList = new ArrayList<>();
		}
		displaySuccessMessage(R.string.remove_all_success);
	}

	/*
	 * This method is used to display error message
	 */
	private void displayErrorMessage(int infoMessageId) {
		GalaxyAlert(GalaxyManageInfoActivity.this, getString(infoMessageId));
	}

	/*
	 * This method is used to display success message
	 */
	private void displaySuccessMessage(int infoMessageId) {
		GalaxySuccess(GalaxyManageInfoActivity.this, getString(infoMessageId));
	}

	/*
	 * This method is used to display authentication error message
	 */
	private void displayAuthenticationError(String infoMessage) {
		// Builds a one-button dialog; its centre button is read from mGalaxyWidgets after the
		// build.
		mGalaxyWidgets.CustomAlertDialog(mContext, infoMessage, 1);
		mDialog = mGalaxyWidgets.mAlertDialog;
		if (infoMessage != null) {
			Button mButtonAlert = mGalaxyWidgets.mButtonAlertCenter;
			mButtonAlert.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Finishing after opening the push notification screen keeps Back from
					// returning here.
					mDialog.dismiss();
					Intent newIntnt = new Intent(GalaxyManageInfoActivity.this, GalaxyPushNotificationActivity.class);
					startActivity(newIntnt);
					finish();
				}
			});
		}
	}

	@Override
	public void onBackPressed() {
		// Closes the screen without setting a result for the caller.
		finish();
	}
}
