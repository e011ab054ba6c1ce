/*
 * Mutable holder for one camera entry, filled field by field through setters. All text fields
 * start null and the connection flag starts at 0.
 */
package com.honeywell.galaxy.model;

/**
 * One IRV camera as listed by the panel: index, serial number, description, the zone it belongs
 * to and its connection flag. Fields the panel reports as "N/A" stay null (or 0).
 */
public class IRVCamera {
	private String index;
	private String serialNumber;
	private String description;
	/**
	 * The zone index is kept as text, like index, in the form the panel listed it.
	 */
	private String cameraZoneIndex;
	private int isConnected;

	public String getIndex() {
		return index;
	}

	public void setIndex(String index) {
		this.index = index;
	}

	public String getSerialNumber() {
		return serialNumber;
	}

	public void setSerialNumber(String serialNumber) {
		this.serialNumber = serialNumber;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getCameraZoneIndex() {
		return cameraZoneIndex;
	}

	public void setCameraZoneIndex(String cameraZoneIndex) {
		this.cameraZoneIndex = cameraZoneIndex;
	}

	public void setIsConnected(int isConnected) {
		this.isConnected = isConnected;
	}
}
