/*
 * Plain mutable bean for one group: its number, a boolean status, an interrupted flag and an int
 * start time. Every field stays zero or false until its setter runs, and nothing validates the
 * values.
 */
package com.honeywell.galaxy.model;

/**
 * Handle Group details.
 */
public class GroupStatus {
	private short groupNumber;
	private boolean status;
	private boolean isInterrupted;
	private int startTime;

	public short getGroupNumber() {
		return groupNumber;
	}

	public void setGroupNumber(short groupNumber) {
		this.groupNumber = groupNumber;
	}

	public boolean isStatus() {
		return status;
	}

	public void setStatus(boolean status) {
		this.status = status;
	}

	public boolean isInterrupted() {
		return isInterrupted;
	}

	public void setInterrupted(boolean isInterrupted) {
		this.isInterrupted = isInterrupted;
	}

	public int getStartTime() {
		return startTime;
	}

	public void setStartTime(int startTime) {
		this.startTime = startTime;
	}

}
