/*
 * Gson fills both fields from the reply; either stays null when the reply leaves it out.
 */
package com.honeywell.galaxy.retrofit;

/**
 * A created panel account: {"accountNumber":"...","serverAddress":"..."}. The panel reports its
 * events with the account number to the server address.
 */
public class CreateAccountResponse {

	private String accountNumber;
	private String serverAddress;

	public String getAccountNumber() {
		return accountNumber;
	}

	public String getServerAddress() {
		return serverAddress;
	}
}
