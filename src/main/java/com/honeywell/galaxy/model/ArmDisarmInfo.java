/*
 * Mutable holder for a short status code, a group count and an access flag. The flag defaults to
 * false when the no-argument constructor is used, and the full constructor sets it through its
 * setter.
 */
package com.honeywell.galaxy.model;

public class ArmDisarmInfo {
	private short status;
	private short numberOfGroups;
	private boolean accessble=false;

	public ArmDisarmInfo() {
		super();
	}

	public ArmDisarmInfo(short status, short numberOfGroups, boolean accessble) {
		super();
		this.status = status;
		this.numberOfGroups = numberOfGroups;
		setAccessble(accessble);
	}

	public short getStatus() {
		return status;
	}

	public void setStatus(short status) {
		this.status = status;
	}

	public short getNumberOfGroups() {
		return numberOfGroups;
	}

	public void setNumberOfGroups(short numberOfGroups) {
		this.numberOfGroups = numberOfGroups;
	}

	@Override
	public String toString() {
		// The accessble flag is not part of this text, so two objects that differ only in that
		// flag print the same.
		return "ArmDisarmInfo [status=" + status + ", numberOfGroups="
				+ numberOfGroups + "]";
	}

	public boolean isAccessble() {
		return accessble;
	}

	public void setAccessble(boolean accessble) {
		this.accessble = accessble;
	}
}
