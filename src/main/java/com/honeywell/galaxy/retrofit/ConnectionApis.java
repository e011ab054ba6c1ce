package com.honeywell.galaxy.retrofit;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.HTTP;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;

/**
 * Calls of the cloud push service, relative to the base URL chosen by ApiClient. Bodies are JSON.
 * A successful call answers 200. A refused one answers with an error code and a JSON body
 * {"message":"<STATUS>"}, which RequestResponse reads: 400 INVALID_INPUTS or INVALID_CAPTCHA,
 * 401 LOGIN_FAILED or ACCESS_DENIED, 404 NO_ACCOUNTS_FOUND, 406 INVALID_SESSION,
 * 409 USER_ALREADY_EXISTS, DEVICE_ALREADY_SUBSCRIBED or DEVICE_ALREADY_EXISTS (a 409 to the
 * create-account call: the account exists), 500 a processing error. Calls made for a logged-in
 * user carry the session token of the login in the SESSION_HEADER header.
 */
public interface ConnectionApis {

	/** Header that carries the session token returned by authenticate. */
	String SESSION_HEADER = "sessionId";

	/**
	 * A new captcha image (PNG). The reply's "requestId" header names the captcha; the
	 * create-user call sends it back with the text read from the image.
	 */
	@GET("api/v1/captcha")
	Call<ResponseBody> getCaptcha(@Header("Accept") String accept);

	/** Creates a user without a panel account. The reply is a BaseResponse. */
	@POST("api/v1/users")
	Call<BaseResponse> createUserAccNew(@Header("requestId") String requestId, @Header("captcha") String captcha,
			@Header("Content-Type") String contentType, @Body CreateUserRequestBody body);

	/** Creates a user and, with createPanelAccount set, the panel account, whose details come back. */
	@POST("api/v1/users")
	Call<CreateAccountResponse> createUserAcc(@Header("requestId") String requestId, @Header("captcha") String captcha,
			@Header("Content-Type") String contentType, @Body CreateUserRequestBody body);

	/**
	 * Logs in with the "Authorization: Basic ..." header that ApiClient.getApiClient(String) adds
	 * (standard Base64 of "email:password") and returns a session token.
	 */
	@POST("api/v1/sessions")
	Call<AuthenticationResponse> authenticate();

	/** Gives the user a new password, sent to the email address; the next login says "password reset". */
	@POST("api/v1/users/{email}/password-reset")
	Call<ResponseBody> resetPassword(@Header("Content-Type") String contentType, @Path("email") String email);

	/** Changes the password of the logged-in user. */
	@PUT("api/v1/users/{email}/password")
	Call<AuthenticationResponse> updatePassword(@Header(SESSION_HEADER) String sessionId,
			@Header("Content-Type") String contentType, @Path("email") String email, @Body PasswordRequestBody body);

	/** Creates a panel account for the logged-in user. */
	@POST("api/v1/accounts")
	Call<CreateAccountResponse> createAccount(@Header(SESSION_HEADER) String sessionId,
			@Header("Content-Type") String contentType, @Body CreateAccountRequestBody body);

	/** The logged-in user's panel accounts with their subscribed devices. */
	@GET("api/v1/accounts")
	Call<SiteResponse> accountList(@Header(SESSION_HEADER) String sessionId, @Header("Accept") String accept);

	/** Subscribes a device to a panel account's push messages. */
	@POST("api/v1/accounts/{accountNumber}/devices")
	Call<ResponseBody> addDevice(@Header(SESSION_HEADER) String sessionId, @Header("Content-Type") String contentType,
			@Path("accountNumber") String accountNumber, @Body SubscribeRequestBody body);

	/** Unsubscribes the named devices of a panel account, or all of them for an empty list. */
	@HTTP(method = "DELETE", path = "api/v1/accounts/{accountNumber}/devices", hasBody = true)
	Call<DeviceRemoveResponse> removeDevice(@Header(SESSION_HEADER) String sessionId,
			@Header("Content-Type") String contentType, @Path("accountNumber") String accountNumber,
			@Body UnsubscribeRequestBody body);
}
