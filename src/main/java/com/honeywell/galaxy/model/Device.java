/*
 * Name of a device subscribed to an account, plus whether its row is ticked for removal; selected
 * starts false.
 */
package com.honeywell.galaxy.model;

/**
 * A device registered for push alerts on a cloud account, with its tick in the remove list.
 */
public class Device {
	private String deviceName;
	private boolean selected;

	public String getDeviceName() {
		return deviceName;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
