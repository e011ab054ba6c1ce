/*
 * Holds process-wide mutable state and code tables shared between the native protocol wrappers and
 * the Android screens, plus static queries that work out panel capabilities from panelType and the
 * firmware version pair. GalaxyPanelFunctions.updatePanelType writes panelType once native code
 * reports a value from 1 to 101 or exactly 254. The capability methods only read panelType,
 * panelHigherversion and panelLowerversion, so their answers mean something only after those
 * fields are set. runCommunication controls every polling loop in GalaxyPanelFunctions: while it
 * is true those loops keep retrying, and once it is false they exit.
 */
package com.honeywell.galaxy.communication;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.honeywell.galaxy.model.Group;
import com.honeywell.galaxy.model.GroupStatus;
import com.honeywell.galaxy.model.PanelInfo;
import com.honeywell.galaxy.utils.Waiter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

/**
 * GalaxyPanelConstants -
 * 
 * This class holds the string constants between protocol app layer and android
 * app layer related to panel constants.
 * 
 * 
 */
public class GalaxyPanelConstants {
	
	/**
	 * Integer codes compared against panelType. getPanelTypeforAnalytics maps the 96 to 101 codes
	 * to Flex names and the 66 to 69 codes to Dimension names. updatePanelType also accepts 254,
	 * which matches none of these codes, so every capability method returns its default for it:
	 * false, 0 or null.
	 */
	public interface PanelTypeEnum {
		public static final int Piranha100 = 96;
		public static final int Piranha50  = 97;
		public static final int Piranha20  = 98;
		public static final int Piranha100_G3 = 99;
		public static final int Piranha50_G3  = 100;
		public static final int Piranha20_G3  = 101;
		public static final int V6_48         = 66;
		public static final int V6_96 		  = 67;
		public static final int V6_264 	      = 68;
		public static final int V6_520        = 69;		
	}

	/** Keeps the communication loops running while true */
	public static boolean runCommunication = true;
	/**
	 * Starts at 255, which is outside the range updatePanelType accepts and matches no
	 * PanelTypeEnum code, so until detection finishes checkDimension returns false and
	 * getPanelZonesCount returns 0.
	 */
	public static int panelType = 255;
	
	/**
	 * Major and minor firmware numbers. The capability checks compare the major number for
	 * equality with 3 and compare the minor number against thresholds. getPanelVersionforAnalytics
	 * joins the two as "major.minor".
	 */
	public static int panelHigherversion = 0;
	public static int panelLowerversion = 0;
	
	public static String currentSitename = "";
	public static PanelInfo pollRepPanelInfo = null;
	public static PanelInfo txRepPanelInfo = null;
	public static byte userLevel;
	public static boolean isNewFirmware = false;
	public static String userPin = null;
	public static short currentGroupNumber;
	public static short currentGroupStatus;
	public static short currentPanelStatus;
	/**
	 * Starts at -1, which is outside the Errors codes because they begin at 1.
	 */
	public static int error = -1;
	public static boolean pauseCommunication = false;
	public static boolean killApp = false;
	public static boolean firsttime = true;
	/**
	 * 6 * 60000 evaluates to 360000.
	 */
	public static int timeout = 6*60000;
	public static Waiter waiter = null;
	/**no exit time known yet, so -1 is used*/
	public static int exitTime = -1;
	/**variable to hold the site-id of the current site*/
	public static int currentSiteId =-1;
	/**variable to hold the site's status for this particular site*/
	public static short currentStatus=-1;
	/**refresh flag to indicate its during refresh*/
	public static boolean isRefresh=false;
	/**home screen flag indicates the home screen is the active screen*/
	public static boolean isHomeScreen=false;
	/**login page flag indicates the login page is the active screen*/
	public static boolean isLoginPage=false;
	/**Reference of Image buffer for Application Groups*/
	public static LruCache<Integer, Bitmap> applicationImages = null;
	/**User choice for Application Image selection*/
	public static int groupChoice;
	
	/**
	 * isSecured, verifyConnection and checkUser treat a native return equal to SUCCESS (1) as
	 * success. They treat a raw 2, which has the same value as SOCKET_FAIL, or 255 as a definite
	 * failure, and they poll again on any other value.
	 */
	public interface Errors {
		public static final int SUCCESS = 1;
		public static final int SOCKET_FAIL = 2;
		public static final int CONNECTION_BROKEN = 3;
		public static final int NOT_YET_CONNECTED = 4;
		public static final int NO_NETWORK = 5;
		public static final int INVALID_INDEX = 6;
		public static final int INVALID_IP_ADDRESS = 7;
		public static final int INVALID_USER_PIN = 8;
		public static final int INVALID_PANEL_WEBADDRESS = 9;
		public static final int EXIT_BY_USER = 10;
		public static final int KEY_GEN_FAILED = 11;
		public static final int PANEL_MATCH_FAIL = 12;
		public static final int CRYPTO_FAIL = 13;
		public static final int INVALID_UMS_PASSW = 14;
		public static final int INVALID_USER = 15;
		public static final int PANEL_INFO_RD_FAIL = 16;
		public static final int PANEL_STATUS_RD_FAIL = 17;
		public static final int USER_EXIT = 18;
		public static final int INVALID_PANEL_TYPE =19;
		public static final int USER_PIN_NOT_IN_RANGE =20;
		public static final int UNABLE_TO_CONNECT =21;
		public static final int PANEL_ALREADY_IN_USE =22;
		public static final int TIMEOUT =23;
	}
	public interface OutputStatusEnum {
		public static final int DEACTIVATED = 0;
		public static final int ACTIVATED = 1;
		public static final int WAITINGFORSTATUSREPLY = 7;
	}
	
	public interface CommandEnum{
		public static final int GETSYSTEMSTATUS= 1;
		public static final int ACTIVATEOUTPUT = 2;
		public static final int DEACTIVATEOUTPUT = 3;
		
	}
	/**
	 * The state codes run from 0 to 11, and ALARM through TAMPRESET are the single-bit values 16,
	 * 32, 64 and 128. Part-set is 11 here but 8 in PanelStatus, where 8 means PART in this table,
	 * so a status code has to be read against the right table. 255 marks an invalid group number.
	 */
	public interface OldFirmwareStatusEnum {
		public static final int PARTSET = 11;
		public static final int UNSET = 0;
		public static final int SETTING = 1;
		public static final int SUSPEND = 2;
		public static final int SET = 3;
		public static final int UNSETTING = 4;
		public static final int PART = 8;
		public static final int PARTSETTING = 9;
		public static final int WAITINGFORSTATUSREPLY = 7;
		public static final int ALARM= 16;
		public static final int SYSRESET= 32;
		public static final int PARESET= 64;
		public static final int TAMPRESET= 128;
		public static final int INVALIDGRPNUM= 255;
	}
	/**
	 * Shares 0 to 4 and 7 with OldFirmwareStatusEnum but adds night states at 5 and 6 and moves
	 * PARTSET to 8.
	 */
	public interface PanelStatus {
		public static final int UNSET = 0;
        public static final int SETTING = 1;
        public static final int SUSPEND = 2;
        public static final int SET = 3;
        public static final int UNSETTING = 4;
        public static final int NIGHT_SET = 5;
        public static final int NIGHT_SETTING = 6;
        public static final int WAITINGFORSTATUSREPLY = 7;
        public static final int PARTSET = 8;
        public static final int PARTSETTING = 9;
    }
	public interface PanelFaults {
		public static final int PA_RESET = 1;
		public static final int TAMPER_RESET = 2;
		public static final int POWER_FAIL = 3;
		public static final int LINE_FAIL = 4;
		public static final int FAULT = 5;
		public static final int SYSTEM_RESET = 6;
		public static final int ALARM_PRESENT = 7;
    }
	public static boolean isTimeoutStarted = false;
	public static boolean isTimeoutFinished = false;
	
	public static long lastMinInterrpted = 0;
	public static int remoteExitTimeout =  0;
	public static boolean isEnabled = false;
	public static boolean isProdType = false;
	public static int mode = 0;
	
	/**
	 * Arming choices numbered from 1. These are separate from the PanelStatus codes, where SET is
	 * 3.
	 */
	public interface ArmType {
		public static final int SET = 1;
        public static final int PART_SET = 2;
        public static final int NIGHT_SET = 3;
    }
	
    public interface ModDescEnum {
		public static final String DCM_MODE_DESC       = "DCM";
		public static final String RIO_MODE_DESC       = "RIO";
		public static final String IRV_MODE_DESC       = "IRV";
		public static final String WIRED_IRV_DESC      = "WIRV";
		public static final String KEYPAD_DESC         = "KEY";
		public static final String RF_PORTAL_DESC      = "RF";
		public static final String COM_MODE_DESC       = "COM";
		public static final String AUDIO_MODE_DESC     = "Mux";
		public static final String MAX_MOD_DESC        = "MAX";
		public static final String MIMIC_MOD_DESC      = "MIM";
		/**
		 * The only numeric entry among the short module tags.
		 */
		public static final String INVALIAD_USER_ADDRESS = "2048";
	}
	
	public static boolean isSetOptionClicked = false;

	public static boolean isTimerAlreadyStarted = false;
	public static int startSec = 0;
	
	/** Group names are supported by Flex panels on firmware 3.19 and above */
	public static boolean checkGroupNameSupported() {
		// Both Flex branches apply the same test: the major version must be exactly 3 and the
		// minor above 18. For example, 3.19 gives true, 3.18 gives false and 4.0 gives false. The
		// Dimension branch has no body, so those panels and unknown types stay false.
		boolean isNameSupported = false;
		
		if (panelType == PanelTypeEnum.Piranha100 || panelType == PanelTypeEnum.Piranha50 || panelType == PanelTypeEnum.Piranha20 ) {
			if (panelHigherversion == 3 && panelLowerversion>18)
				isNameSupported= true;
		} else if (panelType == PanelTypeEnum.Piranha100_G3 || panelType == PanelTypeEnum.Piranha50_G3 || panelType == PanelTypeEnum.Piranha20_G3 ){
			if (panelHigherversion == 3 && panelLowerversion>18)
				isNameSupported= true;
		}else if(panelType == PanelTypeEnum.V6_48 || panelType == PanelTypeEnum.V6_96|| panelType == PanelTypeEnum.V6_264 || panelType == PanelTypeEnum.V6_520){
		}
		return isNameSupported;
	}

	/**
	 * Returns false by default, which covers unknown types, 254 and 255.
	 */
	public static boolean checkNightModeAvailableForNewFirmware() {
		boolean isNightModeAble= false;
		if (panelType == PanelTypeEnum.Piranha100 || panelType == PanelTypeEnum.Piranha50 || panelType == PanelTypeEnum.Piranha20 ||
		   panelType == PanelTypeEnum.Piranha100_G3 || panelType == PanelTypeEnum.Piranha50_G3  || panelType == PanelTypeEnum.Piranha20_G3 ) {
			// For any Flex code this is inverted. Major 3 with minor 13 or higher gives false, and
			// every other version gives true: 3.12 gives true, 3.13 gives false and 4.0 gives
			// true.
			if (panelHigherversion == 3 && panelLowerversion>=13)
				isNightModeAble= false;
			else
				isNightModeAble = true;
		}else if(panelType == PanelTypeEnum.V6_48 || panelType == PanelTypeEnum.V6_96|| panelType == PanelTypeEnum.V6_264 || panelType == PanelTypeEnum.V6_520){
				// Every Dimension code reports night mode without any version check.
				isNightModeAble= true;
		}
		return isNightModeAble;
	}

	public static String getPanelTypeforAnalytics() {
		String panel_type = null;

		// Three separate if chains run one after another. A panelType matches at most one code, so
		// at most one assignment happens, and an unmatched type returns null.
		if (panelType == PanelTypeEnum.Piranha100){ panel_type = "Flex_100";}
		else if (panelType == PanelTypeEnum.Piranha20) panel_type = "Flex_20";
		else if (panelType == PanelTypeEnum.Piranha50) panel_type = "Flex_50";

		if (panelType == PanelTypeEnum.Piranha100_G3){
			panel_type = "Flex_100_G3";
		}
		else if (panelType == PanelTypeEnum.Piranha20_G3) panel_type = "Flex_20_G3";
		else if (panelType == PanelTypeEnum.Piranha50_G3)  panel_type = "Flex_50_G3";


		if(panelType == PanelTypeEnum.V6_48){
			panel_type = "Dimension_48";
		}
		else if(panelType == PanelTypeEnum.V6_96){
			panel_type = "Dimension_96";
		}
		else if(panelType == PanelTypeEnum.V6_264){
			panel_type = "Dimension_264";
		}
		else if(panelType == PanelTypeEnum.V6_520){
			panel_type = "Dimension_520";
		}

		return panel_type;
	}

	public static String getPanelVersionforAnalytics() {
		// Concatenates the numbers without padding. Major 3 and minor 19 give "3.19", and minor 5
		// gives "3.5", not "3.05".
		return Integer.toString(panelHigherversion) + "." + Integer.toString(panelLowerversion);
	}
    public static int getPanelZonesCount() {
        // The zone capacity for each panel type. Each G3 model has the same count as its non-G3
        // counterpart, and any other type falls through to 0.
        int num_zones=0;
        if (panelType == PanelTypeEnum.Piranha100) num_zones = 165;
        else if (panelType == PanelTypeEnum.Piranha50) num_zones = 117;
        else if (panelType == PanelTypeEnum.Piranha20) num_zones = 85;
        else if (panelType == PanelTypeEnum.Piranha100_G3) num_zones = 165;
        else if (panelType == PanelTypeEnum.Piranha50_G3) num_zones = 117;
        else if (panelType == PanelTypeEnum.Piranha20_G3) num_zones = 85;
        else if (panelType == PanelTypeEnum.V6_48) num_zones = 48;
        else if (panelType == PanelTypeEnum.V6_96) num_zones = 96;
        else if (panelType == PanelTypeEnum.V6_264) num_zones = 264;
        else if (panelType == PanelTypeEnum.V6_520) num_zones = 520;
        return num_zones;
    }
	public static boolean checkDimension() {
		boolean isVersionIV = false;
		// The same four V6 codes that getPanelTypeforAnalytics names as Dimension models.
		if (panelType == PanelTypeEnum.V6_48 || panelType == PanelTypeEnum.V6_96|| panelType == PanelTypeEnum.V6_264 || panelType == PanelTypeEnum.V6_520){
			isVersionIV = true;
		}
		return isVersionIV;
	}
    public static int NUM_ZONES = 0;

	public interface EventTypeEnum {
        public static final int NULL_EVENT = 0;
        public static final int USER_EVENT = 1;
        public static final int KEYSWITCH_EVENT = 2;
        public static final int KEYSWITCH_UNSET_EVENT = 3;
        public static final int KEYSWITCH_SET_EVENT = 4;
        public static final int MODULE_EVENT = 5;
        public static final int ZONE_EVENT = 6;
        public static final int MISC_EVENT = 7;
        public static final int SET_EVENT = 8;
        public static final int UNSET_EVENT = 9;
        public static final int TEST_EVENT = 10;
        public static final int MAX_EVENT = 11;
        public static final int SYSTEM_EVENT = 12;
        public static final int MNU_EVENT = 13;
        public static final int STAR_EVENT = 14;
    }

    public interface SpecialCharacter {
        /**
         * 176 and 219 do not fit in a signed byte, so the stored values are -80 and -37. A
         * comparison against an int read as unsigned would therefore not match.
         */
        public static final byte EMPTYBLOCKCHAR = (byte) 176;
        public static final byte FULLBLOCKCHAR = (byte) 219;
    }

	/**
	 * Group numbers and names are kept in two parallel lists, so a position in one is meant to
	 * line up with the same position in the other.
	 */
	public static List<Integer> GROUP_NUMBERS_LIST=new ArrayList<Integer>();
	public static List<String> GROUP_NAME_LIST = new ArrayList<String>();
    public static List<GroupStatus> groupStatusData = new ArrayList<GroupStatus>();

	public static String VIEW_COUNT_SITE_LIST = "VIEW_COUNT_SITE_LIST";
	public static String VIEW_COUNT_SEQURITY = "VIEW_COUNT_SEQURITY";
	public static String VIEW_COUNT_EVENTS = "VIEW_COUNT_EVENTS";
	public static String VIEW_COUNT_KEYPAD = "VIEW_COUNT_KEYPAD";
	public static String VIEW_COUNT_GROUP_LIST = "VIEW_COUNT_GROUP_LIST";
	public static String VIEW_COUNT_OUTPUT = "VIEW_COUNT_OUTPUT";
	public static String VIEW_COUNT_OUTPUT_GRID = "VIEW_COUNT_OUTPUT_GRID";
	public static String VIEW_COUNT_PUSH_DISPLAY = "VIEW_COUNT_PUSH_DISPLAY";
	/**
	 * Hashtable synchronizes each single call, but the HashMap below does not, so access to it
	 * from several threads needs outside coordination.
	 */
	public static Hashtable<String, String> EVENT_USER_NAME_TABLE = new Hashtable<String, String>();
	public static Hashtable<String, String> EVENT_ZONES_NAME_TABLE = new Hashtable<String, String>();
	public static Hashtable<Integer, Integer> EVENT_ZONES_ADDRESS_TABLE = new Hashtable<Integer, Integer>();
	public static HashMap<Short, Boolean> OPRATION_STATUS_TABLE = new HashMap<Short, Boolean>();
	public static int pushCount = 0;
    public static List<Group> groupList = null;
    public static boolean isBlockOperation = false;
	public static boolean isRcRunnig =false;
	public static boolean isReadExitTime = false;
	public static boolean isRefreshCaptcha = false;

}
