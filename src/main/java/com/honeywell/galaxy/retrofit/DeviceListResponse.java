/*
 * Gson fills deviceName from the account list reply. The Parcelable side writes that one string,
 * and the private Parcel constructor reads it back, which is all CREATOR needs to rebuild single
 * objects or arrays from an intent.
 */
package com.honeywell.galaxy.retrofit;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A device subscribed to a panel account's push messages: {"deviceName":"..."}. Parcelable, so
 * the device lists can be handed between the account screens in intents.
 */
public class DeviceListResponse implements Parcelable {

	private String deviceName;

	public DeviceListResponse() {
	}

	private DeviceListResponse(Parcel in) {
		deviceName = in.readString();
	}

	public String getDeviceName() {
		return deviceName;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// A null name is written, and read back, as null.
		dest.writeString(deviceName);
	}

	public static final Creator<DeviceListResponse> CREATOR = new Creator<DeviceListResponse>() {
		@Override
		public DeviceListResponse createFromParcel(Parcel in) {
			return new DeviceListResponse(in);
		}

		@Override
		public DeviceListResponse[] newArray(int size) {
			return new DeviceListResponse[size];
		}
	};
}
