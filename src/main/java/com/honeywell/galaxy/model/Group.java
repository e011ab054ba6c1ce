/*
 * Pairs a group number with its status. Identity is the number alone, so equals, hashCode and list
 * lookups ignore the status.
 */
package com.honeywell.galaxy.model;

/**
 * One panel group and its status as read from the panel. Two groups are equal when their group
 * numbers are, so a list can be searched with new Group(number).
 */
public class Group {
	private short groupNumber;
	private short status;

	public Group(short groupNumber) {
		this.groupNumber = groupNumber;
	}

	public Group(short groupNumber, short status) {
		this.groupNumber = groupNumber;
		this.status = status;
	}

	public short getGroupNumber() {
		return groupNumber;
	}

	public short getStatus() {
		return status;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (!(o instanceof Group))
			return false;
		return groupNumber == ((Group) o).groupNumber;
	}

	@Override
	public int hashCode() {
		// The short widens to int, which matches equals: groups with the same number share a hash
		// whatever their status.
		return groupNumber;
	}
}
