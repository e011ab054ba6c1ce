package com.honeywell.galaxy.utils;

import android.content.Context;

import com.honeywell.galaxyapp.R;

/**
 * Checks cloud account passwords before they are sent. Callers compare the result with
 * "success" and otherwise show it as the error message.
 */
public class PasswordAndStringValidator {

	/** Shortest password the account service takes. */
	private static final int MIN_PASSWORD_LENGTH = 8;

	/**
	 * Returns "success" when the password has at least 8 characters, no white space, and at least
	 * one letter and one digit; otherwise the message to show.
	 */
	public String validatePassword(String password, Context context) {
		boolean hasLetter = false;
		boolean hasDigit = false;
		boolean hasSpace = false;
		for (int i = 0; i < password.length(); i++) {
			char c = password.charAt(i);
			if (Character.isLetter(c)) {
				hasLetter = true;
			} else if (Character.isDigit(c)) {
				hasDigit = true;
			} else if (Character.isWhitespace(c)) {
				hasSpace = true;
			}
		}
		if (password.length() < MIN_PASSWORD_LENGTH || hasSpace || !hasLetter || !hasDigit) {
			return I18nResource.getMessage(context, R.string.password_rule,
					"Enter a valid password: at least 8 characters with letters and digits, and no spaces.");
		}
		return "success";
	}
}
