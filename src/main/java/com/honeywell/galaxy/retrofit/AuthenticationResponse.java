/*
 * Gson fills sessionToken and the inherited message from the login reply; RequestResponse stores
 * the token for later calls.
 */
package com.honeywell.galaxy.retrofit;

/**
 * Reply to a login (and to a password change): {"message":"success","sessionToken":"..."}. The
 * message is "password reset" when the user logged in with a password sent by the reset call.
 */
public class AuthenticationResponse extends BaseResponse {

	private String sessionToken;

	public String getSessionToken() {
		return sessionToken;
	}
}
