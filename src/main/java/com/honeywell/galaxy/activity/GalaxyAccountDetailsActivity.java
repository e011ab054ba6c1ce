/*
 * Runs the screen that creates a panel account for a site name the user types in. On the first
 * button press it sends one of two create requests. The first is a combined user-and-account
 * request that uses the email, password, request id and captcha from the launching intent. The
 * second is an account-only request that uses the stored session id, sent when no credentials came
 * in. Each response callback either fills in the account number and server address or shows an
 * error dialog; an invalid-session reply runs authenticateApi, which on success sends the create
 * request again. Back, cancel with an email, and the captcha and authentication dialogs write the
 * static isRefreshCaptcha flag.
 */
package com.honeywell.galaxy.activity;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.honeywell.galaxy.communication.ApiClient;
import com.honeywell.galaxy.communication.GalaxyPanelConstants;
import com.honeywell.galaxy.retrofit.AuthenticationResponse;
import com.honeywell.galaxy.retrofit.ConnectionApis;
import com.honeywell.galaxy.retrofit.CreateAccountRequestBody;
import com.honeywell.galaxy.retrofit.CreateAccountResponse;
import com.honeywell.galaxy.retrofit.CreateUserRequestBody;
import com.honeywell.galaxy.retrofit.RequestResponse;
import com.honeywell.galaxy.utils.Configuration;
import com.honeywell.galaxy.utils.GalaxyPanelUtils;
import com.honeywell.galaxyapp.R;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * 
 * This class is responsible for Account details view in user Interface.
 * 
 */
public class GalaxyAccountDetailsActivity extends GalaxyBaseActivity {

	/**
	 * These view references are bound by initViews. txtAccountNum and txtDestIp stay empty until
	 * updateAccountDetails fills them from a successful create response.
	 */
	private TextView txtAccountNum;
	private TextView txtDestIp;
	private EditText txtSiteName;
	private TextView txtSite;
	private Button btnOk;

	private Context mContext;
	/**
	 * These values are read from the launching intent. A non-blank email and password select the
	 * combined user-and-account request; otherwise the account-only request is sent. requestId and
	 * captchaTxt go only into the combined request.
	 */
	private String emailAddress;
	private String password;
	private String requestId;
	private String captchaTxt;

	/**
	 * Only updateAccountDetails sets this flag, and it is never cleared here. Once it is true, a
	 * button press leaves the screen instead of sending another create request.
	 */
	private boolean isSiteAdded = false;

	/**
	 * Its statusCode and statusErrorCode calls turn a Retrofit response into the result-code
	 * string that the authenticate and create-user callbacks branch on.
	 */
	private RequestResponse requestRespnse;

	/**
	 * isNewPanel records that the combined request was chosen, so a successful re-authentication
	 * repeats that request and not the account-only one. isMailIdExist is set when the create-user
	 * reply matches the email-exists text; Back reads it later.
	 */
	private boolean isNewPanel;
	private boolean isMailIdExist;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_details);
		// Getting user credentials from previous activity
		emailAddress = getIntent().getStringExtra("email_address");
		password = getIntent().getStringExtra("password");
		requestId = getIntent().getStringExtra("requestId");
		captchaTxt = getIntent().getStringExtra("captcha");
		// The activity itself serves as the context for the progress and alert dialogs and for the
		// RequestResponse helper.
		mContext = GalaxyAccountDetailsActivity.this;
		requestRespnse = new RequestResponse(mContext);

		/**
		 * Method for initializing views
		 */
		initViews();

	}

	/**
	 * This method is responsible for initializing Views.
	 * 
	 */
	private void initViews() {
		txtAccountNum = (TextView) findViewById(R.id.textview_account);
		txtDestIp = (TextView) findViewById(R.id.textview_desIP);
		txtSiteName = (EditText) findViewById(R.id.editSitename);
		txtSite = (TextView) findViewById(R.id.textview_sitename);
		btnOk = (Button) findViewById(R.id.btnOk);

		btnOk.setText(getString(R.string.create_btn));
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button has three states. With no site yet and a non-empty name, it sends a
				// create request. After a site is added, it leaves the screen. Otherwise, with an
				// empty name, it shows the site-name error. The name is not trimmed, so a name of
				// only spaces passes.
				if (!isSiteAdded && txtSiteName != null
						&& txtSiteName.getText().toString().length() > 0) {
					// Checks for email address and password is given
					if (emailAddress != null && !emailAddress.trim().isEmpty()
							&& password != null && !password.trim().isEmpty()) {
						// The network is checked before either request; when offline, only the
						// no-network message is shown and nothing is sent.
						boolean isNetwork = GalaxyPanelUtils
								.checkNetworkConnection(GalaxyAccountDetailsActivity.this);
						if (isNetwork) {
							// This is set before the request so that, if the server replies with
							// an invalid session, authenticateApi repeats this combined request.
							isNewPanel = true;
							/**
							 * Method for creating account
							 */
							createPanelAccount(emailAddress, password,
									txtSiteName.getText().toString(), true);
						} else {
							displayErrorMessage(getString(R.string.no_network_error));
						}
					} else {
						boolean isNetwork = GalaxyPanelUtils
								.checkNetworkConnection(GalaxyAccountDetailsActivity.this);
						if (isNetwork) {
							/**
							 * Method for creating account
							 */
							createPanelAccount(txtSiteName.getText().toString());
						} else {
							displayErrorMessage(getString(R.string.no_network_error));
						}
					}
				} else if (isSiteAdded) {
					// Checks for email address is given
					if (emailAddress != null) {
						Intent createIntent = new Intent(
								GalaxyAccountDetailsActivity.this,
								GalaxyPushNotificationActivity.class);
						startActivity(createIntent);
						finish();
					} else {
						finish();
					}
				} else {
					// displaying error Message
					displayErrorMessage(getString(R.string.site_name_error));
				}
			}
		});
	}

	/**
	 * This method for creating panel account.
	 * 
	 */
	private void createPanelAccount(String siteName) {
		// This account-only request authenticates with Configuration.SESSION_ID and sends just the
		// account name. The progress dialog stays up until a callback dismisses it.
		showProgressDialog(mContext,
				getString(R.string.creating_panel_account));
		CreateAccountRequestBody requestBody = new CreateAccountRequestBody();
		requestBody.setAccountName(siteName);

		Retrofit retrofitApi = ApiClient.getApiClient();
		ConnectionApis connectionApis = retrofitApi
				.create(ConnectionApis.class);
		Call<CreateAccountResponse> call = connectionApis.createAccount(
				Configuration.SESSION_ID, "application/json",
				requestBody);
		call.enqueue(new createAccountResponse(this));
	}

	/**
	 * This method for creating user and account.
	 * 
	 */
	private void createPanelAccount(String emailAddress, String password,
			String siteName, boolean createPanelAccount) {
		// The combined request sends the username, password, create-panel-account flag and account
		// name. It also sends the intent's request id and captcha, through the client from
		// getApiClientWithHeader.
		showProgressDialog(mContext,
				getString(R.string.creating_panel_account));
		CreateUserRequestBody requestBody = new CreateUserRequestBody();
		requestBody.setUsername(emailAddress);
		requestBody.setPassword(password);
		requestBody.setCreatePanelAccount(createPanelAccount);
		requestBody.setAccountName(siteName);

		Retrofit retrofitApi = ApiClient.getApiClientWithHeader();
		ConnectionApis connectionApis = retrofitApi
				.create(ConnectionApis.class);
		Call<CreateAccountResponse> call = connectionApis.createUserAcc(
				requestId, captchaTxt, "application/json",
				requestBody);
		// createUserResponse reads the error as a code string, so the invalid-captcha and
		// email-exists replies are handled here and not on the account-only path.
		call.enqueue(new createUserResponse(this));
	}

	/**
	 * This method for authenticating user.
	 * 
	 */
	private void authenticateApi() {
		// Joins the credentials as "user:password" and Base64-encodes them without line breaks,
		// in the standard alphabet, to build a Basic authorization value. If UTF-8 encoding
		// threw, null is passed to the client.
		String credentials = Configuration.USERNAME + ":"
				+ Configuration.PASSWORD;
		String base64EncodedString = null;
		try {
			byte[] data;
			data = credentials.getBytes("UTF-8");
			base64EncodedString = "Basic "
					+ Base64.encodeToString(data, Base64.NO_WRAP);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		Retrofit retrofitApi = ApiClient.getApiClient(base64EncodedString);
		ConnectionApis connectApi = retrofitApi
				.create(ConnectionApis.class);
		Call<AuthenticationResponse> call = connectApi.authenticate();
		call.enqueue(new Callback<AuthenticationResponse>() {
			@Override
			public void onResponse(Call<AuthenticationResponse> call,
					Response<AuthenticationResponse> response) {
				// On success, the create request chosen by isNewPanel is sent again, with the site
				// name read freshly from the field. LOGIN_FAILED opens a dialog whose button leads
				// to push notifications. Any other non-blank code only dismisses the progress
				// dialog.
				String resultCode = requestRespnse.statusCode(response);
				if (resultCode != null && !resultCode.trim().isEmpty()) {
					dismissProgressDialog();
					if (resultCode
							.equalsIgnoreCase("success")) {
						if (isNewPanel) {
							createPanelAccount(emailAddress, password,
									txtSiteName.getText().toString(), true);
						} else {
							createPanelAccount(txtSiteName.getText().toString());
						}
					} else if (resultCode
							.equalsIgnoreCase("LOGIN_FAILED")) {
						displayAuthenticationError(getString(R.string.activate_acc));
					}
				} else {
					dismissProgressDialog();
					displayErrorMessage(getString(R.string.processing_error));
				}

			}

			@Override
			public void onFailure(Call<AuthenticationResponse> call,
					Throwable t) {
				// Failures are sorted by their message text. A message equal to "timeout",
				// ignoring case, gives connection-failed; one containing the no-address hostname
				// phrase gives connection-error. Anything else, including a null message, gives
				// the no-network message. Both create callbacks repeat this mapping.
				String errorMes = t.getMessage();
				dismissProgressDialog();
				if (errorMes != null && !errorMes.trim().isEmpty()
						&& errorMes.equalsIgnoreCase("timeout")) {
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

	/**
	 * This classes handles the response of create account call.
	 */
	private class createAccountResponse implements
			Callback<CreateAccountResponse> {
		/**
		 * onResponse reads the activity back from this reference. If it is cleared or finishing,
		 * the callback returns without any UI work and the progress dialog is left as it is.
		 */
		private WeakReference<GalaxyAccountDetailsActivity> activityRef;

		public createAccountResponse(GalaxyAccountDetailsActivity activity) {
			this.activityRef = new WeakReference<GalaxyAccountDetailsActivity>(
					activity);
		}

		@Override
		public void onResponse(Call<CreateAccountResponse> call,
				Response<CreateAccountResponse> response) {
			Log.i(getClass().getName(), "onResponse " + response);
			final GalaxyAccountDetailsActivity activity = activityRef.get();
			if (activity != null) {
				if (activity.isFinishing()) {
					return;
				} else {
					dismissProgressDialog();
					// Status 200 passes the body to updateAccountDetails, which shows the
					// processing error for a null body. A 401 with ACCESS_DENIED shows access
					// denied. A 406 with INVALID_SESSION re-authenticates. A 409 means the account
					// exists and a 500 is a processing error. Any other code shows the no-network
					// message.
					if (response != null && response.code() == 200) {
						CreateAccountResponse baseResponse = response.body();
						updateAccountDetails(baseResponse);
					} else if (response != null
							&& response.errorBody() != null
							&& response.code() == 401) {
						// The error body is read as text and parsed from JSON as an
						// AuthenticationResponse, so its message can be compared without regard to
						// case.
						AuthenticationResponse authResponse = new Gson()
								.fromJson(
										GalaxyPanelUtils
												.getStringFromInputStream(response
														.errorBody()
														.byteStream()),
										AuthenticationResponse.class);
						if (authResponse != null
								&& authResponse
										.getMessage()
										.equalsIgnoreCase(
												"ACCESS_DENIED")) {
							displayErrorMessage(getString(R.string.access_denied));
						}
					} else if (response != null && response.code() == 406) {
						AuthenticationResponse authResponse = new Gson()
								.fromJson(
										GalaxyPanelUtils
												.getStringFromInputStream(response
														.errorBody()
														.byteStream()),
										AuthenticationResponse.class);
						if (authResponse != null
								&& authResponse
										.getMessage()
										.equalsIgnoreCase(
												"INVALID_SESSION")) {
							// The retry happens in authenticateApi's success branch, which picks
							// the account-only or combined request by isNewPanel.
							authenticateApi();
						}
					} else if (response != null && response.code() == 409) {
						displayErrorMessage(getString(R.string.acc_exist));
					} else if (response != null && response.code() == 500) {
						displayErrorMessage(getString(R.string.processing_error));
					} else {
						displayErrorMessage(getString(R.string.no_network_error));
					}
				}
			}

		}

		@Override
		public void onFailure(Call<CreateAccountResponse> call, Throwable t) {
			String errorMes = t.getMessage();
			dismissProgressDialog();
			if (errorMes != null && !errorMes.trim().isEmpty()
					&& errorMes.equalsIgnoreCase("timeout")) {
				displayErrorMessage(getString(R.string.connection_failed));
			} else if (errorMes != null && !errorMes.trim().isEmpty()
					&& errorMes.contains("No address associated with hostname")) {
				displayErrorMessage(getString(R.string.connection_error));
			} else {
				displayErrorMessage(getString(R.string.no_network_error));
			}
		}

	}

	/**
	 * This classes handles the response of create user and account call.
	 */
	private class createUserResponse implements Callback<CreateAccountResponse> {
		private WeakReference<GalaxyAccountDetailsActivity> activityRef;

		public createUserResponse(GalaxyAccountDetailsActivity activity) {
			this.activityRef = new WeakReference<GalaxyAccountDetailsActivity>(
					activity);
		}

		@Override
		public void onResponse(Call<CreateAccountResponse> call,
				Response<CreateAccountResponse> response) {
			Log.i(getClass().getName(), "response " + response);
			final GalaxyAccountDetailsActivity activity = activityRef.get();
			// Unlike createAccountResponse, this callback still dismisses the progress dialog when
			// the activity is gone or finishing.
			if (activity != null && !activity.isFinishing()) {
				dismissProgressDialog();
				// Only a 200 reply with a body counts as success; statusErrorCode reduces every
				// other reply to a code string.
				if (response != null && response.body() != null
						&& response.code() == 200) {
					CreateAccountResponse baseResponse = response.body();
					updateAccountDetails(baseResponse);
				} else {
					String resultCode = requestRespnse
							.statusErrorCode(response);
					if (resultCode != null && !resultCode.trim().isEmpty()) {
						if (resultCode
								.equalsIgnoreCase("INVALID_SESSION")) {
							authenticateApi();
						} else if (resultCode
								.equalsIgnoreCase("INVALID_CAPTCHA")) {
							displayInvalidCaptchaError(mContext
									.getString(R.string.captcha_error));
						} else if (resultCode
								.equalsIgnoreCase(getString(R.string.email_exist))) {
							isMailIdExist = true;
						} else {
							displayErrorMessage(getString(R.string.processing_error));
						}
					} else {
						dismissProgressDialog();
						displayErrorMessage(getString(R.string.processing_error));
					}
				}
			} else {
				dismissProgressDialog();
			}
		}

		@Override
		public void onFailure(Call<CreateAccountResponse> call, Throwable t) {
			// An IllegalArgumentException shows the invalid-captcha dialog instead of a network
			// message; that dialog closes the screen and sets the refresh flag.
			if (t instanceof IllegalArgumentException) {
				dismissProgressDialog();
				displayInvalidCaptchaError(getString(R.string.captcha_error));
			} else {
				String errorMes = t.getMessage();
				dismissProgressDialog();
				if (errorMes != null && !errorMes.trim().isEmpty()
						&& errorMes.equalsIgnoreCase("timeout")) {
					displayErrorMessage(getString(R.string.connection_failed));
				} else if (errorMes != null && !errorMes.trim().isEmpty()
						&& errorMes.contains("No address associated with hostname")) {
					displayErrorMessage(getString(R.string.connection_error));
				} else {
					displayErrorMessage(getString(R.string.no_network_error));
				}
			}
		}
	}

	/**
	 * This method for update account details.
	 * 
	 * @param baseResponse
	 *            - holds the response of account details.
	 */
	private void updateAccountDetails(CreateAccountResponse baseResponse) {
		if (baseResponse == null) {
			displayErrorMessage(getString(R.string.processing_error));
		} else if ("account already exists".equalsIgnoreCase(
				baseResponse.getServerAddress())) {
			displayErrorMessage(getString(R.string.acc_exist));
		} else {
			// For a name Home, the label becomes the site_new text, a space, then "Home."; it
			// replaces the input, which is hidden below, and is shown in green.
			String siteName = getString(R.string.site_new) + " "
					+ txtSiteName.getText().toString() + ".";
			txtAccountNum.setText(baseResponse.getAccountNumber());
			txtDestIp.setText(baseResponse.getServerAddress());
			// Once this is set, the next button press navigates away, and the button text changes
			// to the ok string to match.
			isSiteAdded = true;
			// makes site details visible and msg text view gone
			findViewById(R.id.textview_accno).setVisibility(View.VISIBLE);
			findViewById(R.id.textview_account).setVisibility(View.VISIBLE);
			findViewById(R.id.statusLine_accno).setVisibility(View.VISIBLE);
			findViewById(R.id.textview_ip).setVisibility(View.VISIBLE);
			findViewById(R.id.textview_desIP).setVisibility(View.VISIBLE);
			findViewById(R.id.statusLine_ip).setVisibility(View.VISIBLE);
			findViewById(R.id.txtMsg).setVisibility(View.GONE);
			findViewById(R.id.statusLine).setVisibility(View.GONE);
			txtSiteName.setVisibility(View.GONE);
			txtSite.setText(siteName);
			txtSite.setTextColor(getResources().getColor(R.color.green));
			btnOk.setText(getString(R.string.ok));
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Nothing is added to the Menu itself; the title bar is built as a custom action-bar view.
		this.createOptionMenu(getString(R.string.create_panel_acc));
		return true;
	}

	/**
	 * This method is responsible for creating title bar.
	 * 
	 * @param title
	 *            - title of the activity
	 */
	public void createOptionMenu(String title) {
		ActionBar actionBar = this.getActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		View mActionBarView = getLayoutInflater()
				.inflate(R.layout.action_header, null);
		actionBar.setCustomView(mActionBarView);
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

		// siteName and cancel are not declared in this class, so they are inherited fields. Here
		// they hold the title and cancel views of the inflated header.
		siteName = (TextView) mActionBarView.findViewById(R.id.sitename);
		siteName.setText(title);
		siteName.setTypeface(Typeface.DEFAULT_BOLD);
		siteName.setClickable(false);

		cancel = (TextView) mActionBarView.findViewById(R.id.cancel);
		cancel.setTypeface(Typeface.DEFAULT_BOLD);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With a non-blank email, cancel clears the refresh flag, finishes this screen and
				// opens push notifications. Without one, it opens the manage-account screen
				// without finishing this activity.
				if (emailAddress != null && !emailAddress.trim().isEmpty()) {
					GalaxyPanelConstants.isRefreshCaptcha = false;
					finish();
					Intent newIntent = new Intent(getApplicationContext(),
							GalaxyPushNotificationActivity.class);
					startActivity(newIntent);
				} else {
					Intent newIntent = new Intent(getApplicationContext(),
							GalaxyManageAccountActivity.class);
					startActivity(newIntent);
				}
			}
		});
	}

	/**
	 * This method will display the error message while the activity is not
	 * finishing.
	 * 
	 * @param infoMessageId
	 *            - Error Message
	 */
	private void displayErrorMessage(String infoMessageId) {
		// A network callback can arrive while the screen is closing, so no alert is shown once
		// finishing has begun.
		if (!isFinishing()) {
			GalaxyAlert(this, infoMessageId);
		}
	}

	/**
	 * This method displays the authentication error and opens the push
	 * notification screen on confirmation.
	 * 
	 * @param infoMessage
	 *            - Error Message
	 */
	private void displayAuthenticationError(String infoMessage) {
		// The alert is built through mGalaxyWidgets, then its dialog and centre button are read
		// back from that object's fields. The button handler clears the refresh flag before
		// opening push notifications and finishing.
		mGalaxyWidgets.CustomAlertDialog(mContext, infoMessage,
				1);
		mDialog = mGalaxyWidgets.mAlertDialog;
		if (infoMessage != null) {
			Button mButtonAlert = mGalaxyWidgets.mButtonAlertCenter;
			mButtonAlert.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mDialog.dismiss();
					GalaxyPanelConstants.isRefreshCaptcha = false;
					Intent newIntnt = new Intent(
							GalaxyAccountDetailsActivity.this,
							GalaxyPushNotificationActivity.class);
					startActivity(newIntnt);
					finish();
				}
			});
		}
	}

	/**
	 * This method displays the invalid captcha error and closes the activity
	 * on confirmation so that the captcha is refreshed.
	 * 
	 * @param infoMessage
	 *            - Error Message
	 */
	private void displayInvalidCaptchaError(String infoMessage) {
		// This follows the same build-then-read pattern as the authentication alert, but its
		// button sets the refresh flag to true and only closes this screen.
		mGalaxyWidgets.CustomAlertDialog(mContext, infoMessage,
				1);
		mDialog = mGalaxyWidgets.mAlertDialog;
		if (infoMessage != null) {
			Button mButtonAlert = mGalaxyWidgets.mButtonAlertCenter;
			mButtonAlert.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mDialog.dismiss();
					GalaxyPanelConstants.isRefreshCaptcha = true;
					finish();
				}
			});
		}
	}

	@Override
	public void onBackPressed() {
		// Back always finishes. The flag is true only after an email-exists reply on this screen,
		// and Back clears it after any other outcome.
		if (isMailIdExist) {
			GalaxyPanelConstants.isRefreshCaptcha = true;
		} else {
			GalaxyPanelConstants.isRefreshCaptcha = false;
		}
		finish();
	}
}
