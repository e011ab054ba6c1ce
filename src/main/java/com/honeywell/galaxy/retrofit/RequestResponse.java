/*
 * Each public method takes a finished Retrofit Response and reduces it to one status string
 * through status. The login and create-user variants then add a side effect or rewrite the result.
 * status returns null rather than throwing when an error body is not valid JSON, and it always
 * closes the error body it reads.
 */
package com.honeywell.galaxy.retrofit;

import android.content.Context;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.honeywell.galaxy.utils.Configuration;
import com.honeywell.galaxyapp.R;

import okhttp3.ResponseBody;
import retrofit2.Response;

/**
 * Turns a reply of the cloud service into the status text the screens compare: "success" for a
 * 200 with a body, otherwise the message of the JSON error body (LOGIN_FAILED, INVALID_SESSION,
 * INVALID_CAPTCHA, INVALID_INPUTS, ACCESS_DENIED, NO_ACCOUNTS_FOUND, DEVICE_ALREADY_SUBSCRIBED,
 * ...). A reply that cannot be read gives null, which the screens report as a processing error.
 */
public class RequestResponse {

	private static final String SUCCESS = "success";
	private static final String PASSWORD_RESET = "password reset";
	private static final String USER_ALREADY_EXISTS = "USER_ALREADY_EXISTS";

	private Context mContext;

	public RequestResponse(Context context) {
		mContext = context;
	}

	/**
	 * Login reply. On success the session token is kept in Configuration.SESSION_ID for the later
	 * calls, and "password reset" is returned when the login used a reset password.
	 */
	public String statusCode(Response<AuthenticationResponse> response) {
		String code = status(response);
		// Only a 200 with a body gets here, so body is not null. A reply without a token stores
		// null over any earlier session token, and ApiClient then sends no session header.
		if (SUCCESS.equals(code)) {
			AuthenticationResponse body = response.body();
			Configuration.SESSION_ID = body.getSessionToken();
			// A successful login whose message is "password reset", in any letter case, is
			// reported as that text instead of "success", and its token is still kept.
			if (PASSWORD_RESET.equalsIgnoreCase(body.getMessage())) {
				code = PASSWORD_RESET;
			}
		}
		return code;
	}

	/**
	 * Create-user reply (no panel account).
	 */
	public String newAccountStatusCode(Response<BaseResponse> response) {
		return userStatus(response);
	}

	/**
	 * Create-user-and-panel-account reply that did not bring the account details.
	 */
	public String statusErrorCode(Response<CreateAccountResponse> response) {
		return userStatus(response);
	}

	public String resetPasswordStatusCode(Response<ResponseBody> response) {
		return status(response);
	}

	public String passwordCodeString(Response<AuthenticationResponse> response) {
		return status(response);
	}

	public String manageListStatusCode(Response<SiteResponse> response) {
		return status(response);
	}

	public String addDeviceStatusCode(Response<ResponseBody> response) {
		return status(response);
	}

	public String removeDeviceStatusCode(Response<DeviceRemoveResponse> response) {
		return status(response);
	}

	/**
	 * An email address that is already registered is returned as the email_exist text, which the
	 * screens compare, and that text is shown to the user as a toast.
	 */
	private String userStatus(Response<?> response) {
		String code = status(response);
		// The comparison ignores case, so "user_already_exists" matches too; any other status
		// passes through unchanged.
		if (USER_ALREADY_EXISTS.equalsIgnoreCase(code)) {
			code = mContext.getString(R.string.email_exist);
			Toast.makeText(mContext, code, Toast.LENGTH_LONG).show();
		}
		return code;
	}

	private String status(Response<?> response) {
		if (response.isSuccessful()) {
			// A 2xx reply with no body, such as a 204, gives null, the same as an unreadable
			// error.
			return response.body() != null ? SUCCESS : null;
		}
		ResponseBody errorBody = response.errorBody();
		if (errorBody == null) {
			return null;
		}
		try {
			// An empty error body makes Gson return null, which the check below handles; a body
			// without a message field also gives null.
			BaseResponse error = new Gson().fromJson(errorBody.charStream(), BaseResponse.class);
			return error != null ? error.getMessage() : null;
		} catch (JsonParseException e) {
			return null;
		} finally {
			// Closed in finally, so the body is released on every path, including a parse failure.
			errorBody.close();
		}
	}
}
