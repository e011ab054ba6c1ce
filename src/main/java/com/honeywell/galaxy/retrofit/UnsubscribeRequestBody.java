/*
 * Write-only payload with one field. The list is kept as passed, so later changes to it show
 * through.
 */
package com.honeywell.galaxy.retrofit;

import java.util.List;

/**
 * Body of the remove-device call: the names of the devices to remove. An empty list removes
 * every device of the account.
 */
public class UnsubscribeRequestBody {

	private List<String> deviceList;

	public void setDeviceList(List<String> deviceList) {
		this.deviceList = deviceList;
	}
}
