/*
 * Write-only Gson body: the setters fill the fields and Gson sends them by field name, so renaming
 * a field changes the JSON key.
 */
package com.honeywell.galaxy.retrofit;

/**
 * Body of the create-user call. With createPanelAccount set, a panel account named accountName
 * is created for the new user in the same call.
 */
public class CreateUserRequestBody {

	private String username;
	private String password;
	/**
	 * Defaults to false, so a body that never calls setCreatePanelAccount creates only the user.
	 */
	private boolean createPanelAccount;
	private String accountName;

	public void setUsername(String username) {
		this.username = username;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setCreatePanelAccount(boolean createPanelAccount) {
		this.createPanelAccount = createPanelAccount;
	}

	public void setAccountName(String accountName) {
		this.accountName = accountName;
	}
}
