/*
 * Write-only request payload. Setters fill the six fields and there are no getters, so the values
 * leave only as the body of the call. Fields that are never set stay null.
 */
package com.honeywell.galaxy.retrofit;

/**
 * Body of the add-device call: the device's name and the push token its messages go to.
 */
public class SubscribeRequestBody {

	private String platform;
	private String platformToken;
	private String deviceName;
	private String hardwareId;
	private String locale;
	private String category;

	public void setPlatform(String platform) {
		this.platform = platform;
	}

	public void setPlatformToken(String platformToken) {
		this.platformToken = platformToken;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public void setHardwareId(String hardwareId) {
		this.hardwareId = hardwareId;
	}

	public void setLocale(String locale) {
		this.locale = locale;
	}

	public void setCategory(String category) {
		this.category = category;
	}
}
