/*
 * Gson serialises this into the JSON body, so only accountName is sent.
 */
package com.honeywell.galaxy.retrofit;

/**
 * Body of the create-panel-account call made with a session: the name of the new account.
 */
public class CreateAccountRequestBody {

	private String accountName;

	public void setAccountName(String accountName) {
		this.accountName = accountName;
	}
}
