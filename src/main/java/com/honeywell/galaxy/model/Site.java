/*
 * Carries one site's connection settings and lockout counters between the database and the
 * screens. As a Parcelable, writeToParcel and the Parcel constructor must write and read the same
 * fields in the same order, which is how an Intent extra round-trips it. The framework rebuilds it
 * through the CREATOR field. The list-only fields accNo and selected travel in the parcel too.
 */
package com.honeywell.galaxy.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One alarm-panel site as kept in the "sites" table. It travels between screens in Intents under
 * "com.honeywell.galaxy.Site". A new site has id -1 until it is stored, so callers add it when the
 * id is negative and update it otherwise.
 */
public class Site implements Parcelable {
	/**
	 * addSite sets the real id after the insert; until then this stays -1.
	 */
	private int id = -1;
	private String name;
	private String connectionPassword;
	private String userIndex;
	private String panelIP;
	private String portNumber;
	/** Typed for one connection only; the database never stores it. */
	private String userPin;
	private int failAttempts;
	private long lastFailTime;
	private int favGroup;
	/** Cloud account number, set only for the panel-account list. */
	private String accNo;
	/** Row selection in the panel-account list. */
	private boolean selected;

	public Site() {
	}

	/**
	 * Builds a site from a stored row.
	 */
	public Site(int id, String name, String userIndex, String panelIP, int failAttempts,
			long lastFailTime, int favGroup, String portNumber) {
		// A stored row brings no connectionPassword, userPin, accNo or selected here, so they keep
		// their defaults: null, null, null and false.
		this.id = id;
		this.name = name;
		this.userIndex = userIndex;
		this.panelIP = panelIP;
		this.failAttempts = failAttempts;
		this.lastFailTime = lastFailTime;
		this.favGroup = favGroup;
		this.portNumber = portNumber;
	}

	/**
	 * Reads in exactly writeToParcel's order: an int id, six strings, an int, a long, an int, a
	 * string, then an int for the boolean. A new field must be added at the same place in both.
	 */
	protected Site(Parcel in) {
		id = in.readInt();
		name = in.readString();
		connectionPassword = in.readString();
		userIndex = in.readString();
		panelIP = in.readString();
		portNumber = in.readString();
		userPin = in.readString();
		failAttempts = in.readInt();
		lastFailTime = in.readLong();
		favGroup = in.readInt();
		accNo = in.readString();
		// The flag travels as 1 or 0, and any non-zero value reads back as true.
		selected = in.readInt() != 0;
	}

	public static final Creator<Site> CREATOR = new Creator<Site>() {
		@Override
		public Site createFromParcel(Parcel in) {
			return new Site(in);
		}

		@Override
		public Site[] newArray(int size) {
			return new Site[size];
		}
	};

	@Override
	public int describeContents() {
		// 0 means none of the fields is a file descriptor.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(name);
		dest.writeString(connectionPassword);
		dest.writeString(userIndex);
		dest.writeString(panelIP);
		dest.writeString(portNumber);
		dest.writeString(userPin);
		dest.writeInt(failAttempts);
		dest.writeLong(lastFailTime);
		dest.writeInt(favGroup);
		dest.writeString(accNo);
		dest.writeInt(selected ? 1 : 0);
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getConnectionPassword() {
		return connectionPassword;
	}

	public void setConnectionPassword(String connectionPassword) {
		this.connectionPassword = connectionPassword;
	}

	public String getUserIndex() {
		return userIndex;
	}

	public void setUserIndex(String userIndex) {
		this.userIndex = userIndex;
	}

	public String getPanelIP() {
		return panelIP;
	}

	public void setPanelIP(String panelIP) {
		this.panelIP = panelIP;
	}

	public String getPortNumber() {
		return portNumber;
	}

	public void setPortNumber(String portNumber) {
		this.portNumber = portNumber;
	}

	public String getUserPin() {
		return userPin;
	}

	public void setUserPin(String userPin) {
		this.userPin = userPin;
	}

	public int getFailAttempts() {
		return failAttempts;
	}

	public void setFailAttempts(int failAttempts) {
		this.failAttempts = failAttempts;
	}

	public long getLastFailTime() {
		return lastFailTime;
	}

	public void setLastFailTime(long lastFailTime) {
		this.lastFailTime = lastFailTime;
	}

	public int getFavGroup() {
		return favGroup;
	}

	public void setFavGroup(int favGroup) {
		this.favGroup = favGroup;
	}

	public String getAccNo() {
		return accNo;
	}

	public void setAccNo(String accNo) {
		this.accNo = accNo;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
