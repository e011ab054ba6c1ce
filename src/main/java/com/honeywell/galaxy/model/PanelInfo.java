/*
 * Snapshot of panel state: a group count, a list of groups, alarm and fault counts and an int
 * fault value. numberOfGroups is stored separately from the list and is never checked against its
 * size.
 */
package com.honeywell.galaxy.model;

import java.util.List;

public class PanelInfo {
	private short numberOfGroups;
	private List<Group> groups;
	/**
	 * Both counts start at -1 rather than 0, so an unset count can be told apart from a reported
	 * zero.
	 */
	private int numberOfAlarms = -1;
	private int numberOfFaults = -1;
	private int faultInfo;

	public PanelInfo() {

	}

	public PanelInfo(short numberOfGroups, List<Group> gropus) {
		super();
		this.numberOfGroups = numberOfGroups;
		this.groups = gropus;
	}

	public short getNumberOfGroups() {
		return numberOfGroups;
	}

	public void setNumberOfGroups(short numberOfGroups) {
		this.numberOfGroups = numberOfGroups;
	}

	public List<Group> getGropus() {
		return groups;
	}

	public void setGropus(List<Group> gropus) {
		this.groups = gropus;
	}

	public int getNumberOfAlarms() {
		return numberOfAlarms;
	}

	public void setNumberOfAlarms(int numberOfAlarms) {
		this.numberOfAlarms = numberOfAlarms;
	}

	public int getNumberOfFaults() {
		return numberOfFaults;
	}

	public void setNumberOfFaults(int numberOfFaults) {
		this.numberOfFaults = numberOfFaults;
	}

	@Override
	public String toString() {
		String result = "";

		// For two groups numbered 1 and 2, the text runs "...status list 1-<status>-2-<status>-"
		// and then the alarm and fault counts; a null list adds nothing between them.
		result = "[Panel info number of groups -" + numberOfGroups
				+ " status list ";
		if (null != groups) {
			for (Group group : groups) {
				result += group.getGroupNumber() + "-" + group.getStatus()
						+ "-";
			}
		}
		result += "Number of alarms-" + numberOfAlarms + "Number of fauls"
				+ numberOfFaults;
		return result;
	}

	/**
	 * Linear search that returns the first group with a matching number, or null when the list is
	 * null or nothing matches.
	 */
	public Group getGroupUsingGroupNumber(int groupNumber) {
		if (null != groups) {
			for (Group group : groups) {
				if (group.getGroupNumber() == groupNumber)
					return group;
			}
		}
		return null;
	}

	public int getFaultInfo() {
		return faultInfo;
	}

	public void setFaultInfo(int faultInfo) {
		this.faultInfo = faultInfo;
	}
}
