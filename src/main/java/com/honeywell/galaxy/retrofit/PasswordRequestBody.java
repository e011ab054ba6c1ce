/*
 * Gson body holding the old and new passwords, both set by the caller before the update call.
 */
package com.honeywell.galaxy.retrofit;

/**
 * Body of the change-password call.
 */
public class PasswordRequestBody {

	private String oldPassword;
	private String newPassword;

	public void setOldPassword(String oldPassword) {
		this.oldPassword = oldPassword;
	}

	public void setNewPassword(String newPassword) {
		this.newPassword = newPassword;
	}
}
