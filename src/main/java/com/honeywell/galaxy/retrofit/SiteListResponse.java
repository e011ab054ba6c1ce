/*
 * Holds one account entry of the account-list reply. There are no setters and no constructor that
 * takes values, so the fields are filled from outside and callers only read them, including the
 * devices subscribed to that account.
 */
package com.honeywell.galaxy.retrofit;

import java.util.ArrayList;

/**
 * One panel account of the user: {"accountName":"...","accountNumber":"...",
 * "serverAddress":"...","subscribedDevices":[{"deviceName":"..."}]}.
 */
public class SiteListResponse {

	private String accountName;
	private String accountNumber;
	private String serverAddress;
	private ArrayList<DeviceListResponse> subscribedDevices;

	public String getAccountName() {
		return accountName;
	}

	public String getAccountNumber() {
		return accountNumber;
	}

	public String getServerAddress() {
		return serverAddress;
	}

	public ArrayList<DeviceListResponse> getSubscribedDevices() {
		return subscribedDevices;
	}
}
