/*
 * Gson target for the remove-device reply. Callers branch on getCode and read the two name arrays,
 * either of which is null when the reply leaves it out.
 */
package com.honeywell.galaxy.retrofit;

/**
 * Reply to the remove-device call: {"code":1,"removedDevices":[...],"failedDevices":[...]}.
 * Code 1: every named device was removed. Code 2: some names were not devices of the account
 * (they are in failedDevices). Code 3: every device of the account was removed (empty list sent).
 */
public class DeviceRemoveResponse {

	private int code;
	private String[] removedDevices;
	private String[] failedDevices;

	public int getCode() {
		return code;
	}

	public String[] getRemovedDevices() {
		return removedDevices;
	}

	public String[] getFailedDevices() {
		return failedDevices;
	}
}
