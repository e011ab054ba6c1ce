package com.honeywell.galaxy.communication;

import android.os.SystemClock;

/**
 * GalaxyPanelFunctions -
 * 
 * This class holds the native method declarations which is used to get the
 * values from protocol C code to Android app, and static functions which uses
 * them to set units and other informations.
 * 
 * 
 */
public class GalaxyPanelFunctions {

	/**
	 * Get the panel type from protocol layer
	 * 
	 */
	private native static int GetPanelType();

	/**
	 * Get the panel encryption status from protocol layer
	 * 
	 */
	private native static int EncyprtionCheck();

	/**
	 * Update the panel type by reading protocol buffer
	 * 
	 */
	public static void updatePanelType() {
		// Only results from 1 to 101 and 254 are stored. Any other result, including 0, is polled
		// again every 20 ms until a valid value arrives or runCommunication is cleared. In that
		// case panelType keeps its old value.
		int num = 0;
		while (GalaxyPanelConstants.runCommunication) {
			num = GetPanelType();
			if ((num < 102 && num > 0)
				|| (num == 254)) {
				GalaxyPanelConstants.panelType = num;
				break;
			}

			// Let the OS sleep
			SystemClock.sleep(20);
		}
	}

	/**
	 * Method to ascertain is the panel connection secured or not
	 * 
	 * @return true | false
	 */
	public static boolean isSecured() {
		// A result of 1 means secured and 2 means unsecured. Any other code repeats the native
		// call at once with no delay. Clearing runCommunication ends the loop and returns false.
		while (GalaxyPanelConstants.runCommunication) {
			int ePrimaryEciMsgRc = EncyprtionCheck();
			if (ePrimaryEciMsgRc == GalaxyPanelConstants.Errors.SUCCESS)
				return true;
			else
			if (ePrimaryEciMsgRc == 2)
				return false;
		}
		return false;
	}
	
	private native static int getconnectStatusNative();
	/**
	 * Method to check additional information. Informing UI that we lost the connection
	 * @return  true | false
	 */
	public static boolean verifyConnection() {
		// A result of 1 means connected and 255 means lost. Other codes are polled again at once.
		// Clearing runCommunication returns false.
		while (GalaxyPanelConstants.runCommunication) {
			int ePrimaryEciMsgRc = getconnectStatusNative();
			if (ePrimaryEciMsgRc == GalaxyPanelConstants.Errors.SUCCESS)
				return true;
			else
			if (ePrimaryEciMsgRc == 255) {
				return false;
			}
		}
		return false;
	}
	/**
	 * Native method to verify user PIN
	 * 
	 * @return Integer constants denoting success or failure
	 */
	private native static int VerifyUserPin();

	/**
	 * Method to ascertain user pin is valid or not
	 * 
	 * @return true | false
	 */
	public static boolean checkUser() {
		// A result of 1 accepts the PIN and 2 rejects it. Other codes retry at once. False is also
		// returned when runCommunication is cleared, so false does not always mean a wrong PIN.
		while (GalaxyPanelConstants.runCommunication) {
			int nVerifyPinMsgRc = VerifyUserPin();
			if (nVerifyPinMsgRc == GalaxyPanelConstants.Errors.SUCCESS) {
				return true;
			} else if (nVerifyPinMsgRc == 2) {
				return false;
			}
		}
		return false;
	}

	/**
	 * Get the logged as non-event status
	 * 
	 * @param eventType
	 *            : Event Type
	 * @return logged as non-event status
	 */
	public static native byte isEventToBeLoggedAsNonAlarm(int eventType);
	
	/*
	 * Get the IsCyrillicMappingRequired status
	 * 
	 * @return : True or False
	 */
	public static native boolean isCyrillicMappingRequired();
	
	/*
	 * Get language variant
	 * 
	 * @return : Language variant byte value
	 */
	public static native byte getLanguageVariant();

	/**
	 * JNI call to C DLL 
	 * 
	 * @return : groupOption selected by user
	 */
	public static native int getGroupChoice();
	/**
	 * Gets panel information and initial status from DLL.
	 * <p>
	 * 
	 * @return whether communication is still running
	 */
	public static boolean getPanelInfoAndState() {
		// The group choice is stored before the flag is read, so it is updated even when the
		// result is false.
		GalaxyPanelConstants.groupChoice = getGroupChoice();
		return GalaxyPanelConstants.runCommunication;
	}

	/**
	 * Native method to get group enabled status
	 * 
	 * @return Group enabled status
	 */
	private native static int GetGroupEnabledStatus();

}
