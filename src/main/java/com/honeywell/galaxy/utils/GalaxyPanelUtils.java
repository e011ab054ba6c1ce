/*
 * Stateless helpers for the panel screens, apart from a drawable cache shared across calls. The
 * status helpers map PanelStatus codes through parallel switches to an image, a text and a colour.
 * Other helpers format group names, read streams and convert keypad characters from the panel's
 * 8-bit and 7-bit national sets into displayable text.
 */
package com.honeywell.galaxy.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.SparseArray;

import com.honeywell.galaxy.communication.GalaxyPanelConstants;
import com.honeywell.galaxy.communication.GalaxyPanelConstants.PanelFaults;
import com.honeywell.galaxy.communication.GalaxyPanelConstants.PanelStatus;
import com.honeywell.galaxyapp.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * Helpers shared by the panel screens: network check, cached drawables, the text, colour and
 * image of a group status (PanelStatus codes), fault texts, group names and the keypad display's
 * character sets.
 */
public class GalaxyPanelUtils {

	/** One loaded drawable per resource id; each caller gets its own copy of it. */
	private static final SparseArray<Drawable.ConstantState> drawableCache = new SparseArray<Drawable.ConstantState>();

	/**
	 * Looked up once at class load; Charset.forName throws there if the runtime lacks this
	 * charset.
	 */
	private static final Charset CP1251 = Charset.forName("windows-1251");

	/**
	 * Returns true when there is an active network that is connected.
	 */
	public static boolean checkNetworkConnection(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when there is no default network, e.g. in airplane
		// mode.
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		return netInfo != null && netInfo.isConnected();
	}

	/**
	 * Returns a new drawable for resId, loading the resource only the first time.
	 */
	public static synchronized Drawable getDrawableImageFromCache(Resources resources, int resId) {
		// synchronized guards the SparseArray, which does no locking of its own.
		Drawable.ConstantState state = drawableCache.get(resId);
		if (state == null) {
			Drawable drawable = resources.getDrawable(resId);
			state = drawable.getConstantState();
			// A drawable without a constant state cannot be copied, so it is returned as loaded
			// and loaded again on every call.
			if (state == null) {
				return drawable;
			}
			drawableCache.put(resId, state);
		}
		// Each call builds a new drawable from the shared state, so bounds set by one view do not
		// move another's.
		return state.newDrawable(resources);
	}

	/**
	 * Status image for a PanelStatus code, or null when the code has none (7, waiting for the
	 * status reply, and unknown codes). The "-ing" states show the image of the state they lead
	 * to.
	 */
	public static Drawable getPanelStatusImage(Resources resources, int status) {
		int resId;
		switch (status) {
		case PanelStatus.UNSET:
		case PanelStatus.UNSETTING:
			resId = R.drawable.status_unset;
			break;
		case PanelStatus.SET:
		case PanelStatus.SETTING:
			resId = R.drawable.status_set;
			break;
		case PanelStatus.SUSPEND:
			// SUSPEND has an image here, but in getPanelStatusTextColor it has no colour of its
			// own and falls to grey.
			resId = R.drawable.ic_status_suspend;
			break;
		case PanelStatus.PARTSET:
		case PanelStatus.PARTSETTING:
		case PanelStatus.NIGHT_SET:
		case PanelStatus.NIGHT_SETTING:
			resId = R.drawable.status_partset;
			break;
		default:
			return null;
		}
		return getDrawableImageFromCache(resources, resId);
	}

	/**
	 * Status text for a PanelStatus code, or "" for codes without one. Night setting reads as
	 * setting, as the panel is counting down its exit time.
	 */
	public static String getPanelStatusText(Context context, int status) {
		switch (status) {
		case PanelStatus.UNSET:
			return I18nResource.getMessage(context, R.string.unset, "UNSET");
		case PanelStatus.SETTING:
		// NIGHT_SETTING shares the SETTING text but keeps the part-set image and the orange
		// colour, unlike SETTING.
		case PanelStatus.NIGHT_SETTING:
			return I18nResource.getMessage(context, R.string.setting, "SETTING");
		case PanelStatus.SUSPEND:
			return I18nResource.getMessage(context, R.string.suspend, "SUSPEND");
		case PanelStatus.SET:
			return I18nResource.getMessage(context, R.string.set, "SET");
		case PanelStatus.UNSETTING:
			return I18nResource.getMessage(context, R.string.un_setting, "UNSETTING");
		case PanelStatus.NIGHT_SET:
			return I18nResource.getMessage(context, R.string.event_night_set, "NIGHT SET");
		case PanelStatus.PARTSET:
			return I18nResource.getMessage(context, R.string.part_set, "PART SET");
		case PanelStatus.PARTSETTING:
			return I18nResource.getMessage(context, R.string.part_setting, "PART SETTING");
		default:
			return "";
		}
	}

	/**
	 * Text colour for a PanelStatus code: green for unset, red for set, orange for part and
	 * night set, grey otherwise.
	 */
	public static int getPanelStatusTextColor(Resources resources, int status) {
		int colorId;
		switch (status) {
		case PanelStatus.UNSET:
		case PanelStatus.UNSETTING:
			colorId = R.color.green;
			break;
		case PanelStatus.SET:
		case PanelStatus.SETTING:
			colorId = R.color.red;
			break;
		case PanelStatus.PARTSET:
		case PanelStatus.PARTSETTING:
		case PanelStatus.NIGHT_SET:
		case PanelStatus.NIGHT_SETTING:
			colorId = R.color.orange;
			break;
		default:
			colorId = R.color.grey;
			break;
		}
		// getColor returns the resolved ARGB value, not the resource id.
		return resources.getColor(colorId);
	}

	/**
	 * Text for a PanelFaults number (1 to 7); any other number gives the unknown text.
	 */
	public static String getFaultStatusText(Context context, Integer fault) {
		// The switch unboxes fault, so a null Integer throws NullPointerException.
		switch (fault) {
		case PanelFaults.PA_RESET:
			return I18nResource.getMessage(context, R.string.pa_reset, "PA RESET");
		case PanelFaults.TAMPER_RESET:
			return I18nResource.getMessage(context, R.string.tamper_reset, "TAMPER RESET");
		case PanelFaults.POWER_FAIL:
			return I18nResource.getMessage(context, R.string.event_power_fail, "POWER FAIL");
		case PanelFaults.LINE_FAIL:
			return I18nResource.getMessage(context, R.string.event_line_fail, "LINE FAIL");
		case PanelFaults.FAULT:
			return I18nResource.getMessage(context, R.string.event_fault, "FAULT");
		case PanelFaults.SYSTEM_RESET:
			return I18nResource.getMessage(context, R.string.system_reset, "SYSTEM RESET");
		case PanelFaults.ALARM_PRESENT:
			return I18nResource.getMessage(context, R.string.alarm_present, "Alarm Present");
		default:
			return I18nResource.getMessage(context, R.string.unknown, "Unknown");
		}
	}

	/**
	 * The panel's name for a group when it gave one (GROUP_NAME_LIST, in the order of
	 * GROUP_NUMBERS_LIST); otherwise the group label and the 1-based number, e.g. "Group 3" for
	 * group 2. A negative number gives the unknown text.
	 */
	public static String getGroupName(short groupNumber, String groupText, String unknownText) {
		// Checked first so a negative number never reaches the lookup or the label; e.g. -1 would
		// otherwise print as "Group 0".
		if (groupNumber < 0) {
			return unknownText;
		}
		// indexOf compares the boxed value with equals and returns -1 when the group is not
		// listed.
		int position = GalaxyPanelConstants.GROUP_NUMBERS_LIST.indexOf(Integer.valueOf(groupNumber));
		// The name list is bounds-checked separately, as it may be shorter than the number list.
		if (position >= 0 && position < GalaxyPanelConstants.GROUP_NAME_LIST.size()) {
			String name = GalaxyPanelConstants.GROUP_NAME_LIST.get(position);
			// Blank names fall back to the number label; other names are trimmed, e.g. " Garage "
			// gives "Garage".
			if (name != null && name.trim().length() > 0) {
				return name.trim();
			}
		}
		return groupText + " " + (groupNumber + 1);
	}

	/**
	 * Reads the whole stream as UTF-8 text, lines joined with '\n'.
	 */
	public static String getStringFromInputStream(InputStream inputStream) {
		StringBuilder sb = new StringBuilder();
		// readLine strips '\n', '\r' and "\r\n", so line ends come out as '\n' and a final line
		// end is dropped. An empty stream gives an empty string.
		BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8));
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				if (sb.length() > 0) {
					sb.append('\n');
				}
				sb.append(line);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				// Closing the reader also closes the caller's stream.
				reader.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}

	/**
	 * Turns keypad characters holding Windows-1251 byte values (0x80 to 0xFF) into Cyrillic text.
	 * Other characters, such as the block glyphs, are kept.
	 */
	public static String decodeCp1251(char[] chars) {
		StringBuilder sb = new StringBuilder(chars.length);
		for (char c : chars) {
			// Values below 0x80 read the same in this charset, and values above 0xFF cannot be
			// bytes, so only this range is converted.
			if (c >= 0x80 && c <= 0xFF) {
				// (byte) c keeps the low 8 bits. This single-byte charset gives one character per
				// byte, so the output length matches the input and display positions line up.
				sb.append(new String(new byte[] { (byte) c }, CP1251));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Maps the Swedish 7-bit national characters (ISO 646-SE) the panel sends to å ä ö Å Ä Ö:
	 * '[' Ä, '\' Ö, ']' Å, '{' ä, '|' ö, '}' å.
	 */
	public static String decode_Swedish(char[] chars) {
		// One character goes out for each one in, so the text keeps its length for the display.
		StringBuilder sb = new StringBuilder(chars.length);
		for (char c : chars) {
			switch (c) {
			case '[':
				sb.append('\u00C4');
				break;
			case '\\':
				sb.append('\u00D6');
				break;
			case ']':
				sb.append('\u00C5');
				break;
			case '{':
				sb.append('\u00E4');
				break;
			case '|':
				sb.append('\u00F6');
				break;
			case '}':
				sb.append('\u00E5');
				break;
			default:
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
