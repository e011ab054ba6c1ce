/*
 * Groups native panel calls; disConnectPanel, the only method with a Java body, just forwards to
 * the native SendLogoff.
 */
package com.honeywell.galaxy.communication;

public class GalaxyConnection {

	public void disConnectPanel() {
		this.SendLogoff();
	}
	
	public native int getGroupChoice();
	private native int GetPanelType();

	private native void SendLogoff();

	private native int GetGroupEnabledStatus();

	private native int EncyprtionCheck();

	private native int getconnectStatusNative();

	private native int VerifyUserPin();
	
}
