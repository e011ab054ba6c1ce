/*
 * Enumerates four connection states, each carrying a fixed integer code from 1 to 4, read through
 * getValue.
 */
package com.honeywell.galaxy.enums;

public enum GalaxyConnectionStates {
	CONNECTED(1), SOCKET_FAIL(2), CONNECTION_BROKEN(3),NOT_YET_CONNECTED(4);

	private final int value;

	private GalaxyConnectionStates(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
