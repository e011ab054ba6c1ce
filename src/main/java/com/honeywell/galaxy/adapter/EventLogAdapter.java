/*
 * Renders event log entries in a list, where each entry is one string of fields separated by '|'.
 * getView either inflates a row or reuses one, keeps the row's child views in a ViewHolder tag,
 * and passes the row and its entry to displayLogs. displayLogs builds the detail text from the
 * event id, the event type and the trailing fields, then writes the date and time, then picks the
 * icon from the event id. The localized labels used in the detail text are read once in the
 * constructor. The name field carries the user or zone name found for the current row into its
 * date line.
 */
package com.honeywell.galaxy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.honeywell.galaxy.activity.Global;
import com.honeywell.galaxy.communication.GalaxyPanelConstants;
import com.honeywell.galaxy.communication.GalaxyPanelConstants.EventTypeEnum;
import com.honeywell.galaxy.communication.GalaxyPanelFunctions;
import com.honeywell.galaxy.utils.GalaxyPanelUtils;
import com.honeywell.galaxy.utils.I18nResource;
import com.honeywell.galaxyapp.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class EventLogAdapter extends ArrayAdapter<String> {

	private final LayoutInflater layoutInflater;
	private List<String> list;
	private Context context;

	/**
	 * Holds the user or zone name found while binding the current row; displayLogs fills it and
	 * writes it after the date.
	 */
	String name = "";
	
	/**
	 * Localized labels set once by the constructor: userStr goes before the user number in user
	 * events, and the others name the module kind in module and MAX events.
	 */
	private String userStr;
	private String keypadStr;
	private String comModStr;
	private String rioStr;
	private String mimicStr;
	private String maxStr;
	private String dcmStr;
	private String muxStr;
	private String rfStr;
	private String wiredIRVStr;

	public EventLogAdapter(Context context, LayoutInflater layoutInflater,
			List<String> list) {
		super(context, R.layout.listitem_events, list);
		this.layoutInflater = layoutInflater;
		this.list = list;
		this.context = context;
		// Each label falls back to "Unknown Error" when I18nResource cannot supply the string;
		// they are read once here rather than for each row.
		userStr = I18nResource.getMessage(context, R.string.user_shortCut,
				"Unknown Error");
		keypadStr = I18nResource.getMessage(context, R.string.keypad_shortCut,
				"Unknown Error");
		comModStr = I18nResource.getMessage(context, R.string.com_shortCut,
				"Unknown Error");
		rioStr = I18nResource.getMessage(context, R.string.rio_shortCut,
				"Unknown Error");
		mimicStr = I18nResource.getMessage(context, R.string.mimic_shortCut,
				"Unknown Error");
		maxStr = I18nResource.getMessage(context, R.string.max_shortCut,
				"Unknown Error");
		dcmStr = I18nResource.getMessage(context, R.string.dcm_shortCut,
				"Unknown Error");
		muxStr = I18nResource.getMessage(context, R.string.mux_shortCut,
				"Unknown Error");
		rfStr = I18nResource.getMessage(context, R.string.rf_portal_shortCut,
				"Unknown Error");
		wiredIRVStr = I18nResource.getMessage(context,
				R.string.wired_irv_shortCut,
				"Unknown Error");
	}

	/**
	 * @return the list
	 */
	public List<String> getList() {
		return list;
	}

	/**
	 * @param list
	 *            the list to set
	 */
	public void setList(List<String> list) {
		// Only this field changes, and getView reads rows from it; the count ArrayAdapter reports
		// still comes from the list given to the constructor.
		this.list = list;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;

		// A row is inflated and given a ViewHolder only when there is no recycled view; a recycled
		// convertView already carries its holder in its tag, which the getTag cast below relies
		// on.
		if (convertView == null) {
			view = layoutInflater.inflate(R.layout.listitem_events, parent,
					false);

			ViewHolder viewHolder = new ViewHolder();
			viewHolder.logDetail = (TextView) view
					.findViewById(R.id.event_name);
			viewHolder.logType = (ImageView) view
					.findViewById(R.id.event_image);
			viewHolder.logDate = (TextView) view.findViewById(R.id.event_date);
			viewHolder.logTime = (TextView) view.findViewById(R.id.event_time);
			view.setTag(viewHolder);
		}

		ViewHolder holder = (ViewHolder) view.getTag();
		String log = list.get(position);
		displayLogs(holder, log);
		return view;
	}

	/**
	 * Filling the controls of the list view with the event log data.
	 * 
	 * @param viewHolder
	 * @param log
	 */
	private void displayLogs(ViewHolder viewHolder, String log) {
		// The name belongs to a single row; do not carry it over from another event
		name = "";
		String[] tokens = null;
		String delims = "[|]";
		// Inside a character class the pipe is matched literally; String.split drops trailing
		// empty fields, so tokens.length - 2 and - 1 index the last two fields left after that.
		tokens = log.split(delims);
		String eventIdStr = null;
		String userName = null;
		String zoneAddress = null;
		String zoneName = null;
		// Fields 0 and 1 must be decimal integers or parseInt throws NumberFormatException;
		// tokens[7] is the highest fixed index read, so every entry needs at least eight fields.
		int eventId = Integer.parseInt(tokens[0]);
		int eventType = Integer.parseInt(tokens[1]);
		// checkDimension selects which of two text tables the event id indexes; an id past the end
		// of the table shows as "@".
		if (GalaxyPanelConstants.checkDimension()) {
			if (eventId < Global.EventArrayDimension.length)
				eventIdStr = Global.EventArrayDimension[eventId];
			else
				eventIdStr = "@";
		} else {
			if (eventId < Global.EventArrayFlex.length)
				eventIdStr = Global.EventArrayFlex[eventId];
			else
				eventIdStr = "@";
		}

		// The event type decides how the trailing fields are joined; a non-blank tokens[2] is put
		// directly before the event text, with no space between them.
		switch (eventType) {
		case EventTypeEnum.USER_EVENT:
		case EventTypeEnum.SET_EVENT:
		case EventTypeEnum.UNSET_EVENT:
		case EventTypeEnum.TEST_EVENT:
			// For user events the second-to-last field is the user number and the last is extra
			// text. With a blank prefix, user "5" and last field "A", the text is eventIdStr,
			// userStr, "5" and "A" joined by spaces; a user field of "2048" shows the event text
			// alone and looks up no name.
			if (tokens[2].trim().isEmpty()) {
				if (tokens[tokens.length - 2]
						.equals("2048"))
					viewHolder.logDetail.setText(eventIdStr);
				else {
					// A user number found in EVENT_USER_NAME_TABLE sets name for the date line; a
					// missing entry leaves name empty.
					userName = GalaxyPanelConstants.EVENT_USER_NAME_TABLE
							.get(tokens[tokens.length - 2]);
					if (userName != null)
						name = userName;
					viewHolder.logDetail
							.setText(eventIdStr + " "
									+ userStr + " "
									+ tokens[tokens.length - 2] + " "
									+ tokens[tokens.length - 1]);
				}
			} else {
				if (tokens[tokens.length - 2]
						.equals("2048"))
					viewHolder.logDetail.setText(tokens[2] + eventIdStr);
				else {
					userName = GalaxyPanelConstants.EVENT_USER_NAME_TABLE
							.get(tokens[tokens.length - 2]);
					if (userName != null)
						name = userName;
					viewHolder.logDetail
							.setText(tokens[2]
									+ eventIdStr + " "
									+ userStr + " "
									+ tokens[tokens.length - 2] + " "
									+ tokens[tokens.length - 1]);
				}
			}
			break;
		case EventTypeEnum.KEYSWITCH_EVENT:
		case EventTypeEnum.KEYSWITCH_UNSET_EVENT:
		case EventTypeEnum.KEYSWITCH_SET_EVENT:
		// For keyswitch and zone events the second-to-last field is a zone address, which comes
		// first in the text and is used to look up the zone name for the date line.
		case EventTypeEnum.ZONE_EVENT:
			if (tokens[2].trim().isEmpty()) {
				zoneAddress = tokens[tokens.length - 2];
				zoneName = GalaxyPanelConstants.EVENT_ZONES_NAME_TABLE
						.get(zoneAddress);
				if (zoneName != null)
					name = zoneName;
				viewHolder.logDetail.setText(tokens[tokens.length - 2] + " "
						+ eventIdStr + " " + tokens[tokens.length - 1]);
			} else {
				zoneAddress = tokens[tokens.length - 2];
				zoneName = GalaxyPanelConstants.EVENT_ZONES_NAME_TABLE
						.get(zoneAddress);
				if (zoneName != null)
					name = zoneName;
				viewHolder.logDetail.setText(tokens[tokens.length - 2] + " "
						+ tokens[2] + eventIdStr + " "
						+ tokens[tokens.length - 1]);
			}
			break;
		case EventTypeEnum.MODULE_EVENT:
		case EventTypeEnum.MAX_EVENT:
			// For module and MAX events the second-to-last field is a module code matched
			// case-sensitively. WIRV and IRV share one label, and any other code sets no detail
			// text.
			if (tokens[2].trim().isEmpty()) {
				if (tokens[tokens.length - 2]
						.equals("KEY"))
					viewHolder.logDetail.setText(eventIdStr + " " + keypadStr
							+ " " + tokens[tokens.length - 1]);
				else if (tokens[tokens.length - 2]
						.equals("COM"))
					viewHolder.logDetail.setText(eventIdStr + " " + comModStr
							+ " " + tokens[tokens.length - 1]);
				else if (tokens[tokens.length - 2]
						.equals("RIO"))
					viewHolder.logDetail.setText(eventIdStr + " " + rioStr
							+ " " + tokens[tokens.length - 1]);
				else if (tokens[tokens.length - 2]
						.equals("MIM"))
					viewHolder.logDetail.setText(eventIdStr + " " + mimicStr
							+ " " + tokens[tokens.length - 1]);
				else if (tokens[tokens.length - 2]
						.equals("MAX"))
					viewHolder.logDetail.setText(eventIdStr + " " + maxStr
							+ " " + tokens[tokens.length - 1]);
				else if (tokens[tokens.length - 2]
						.equals("DCM"))
					viewHolder.logDetail.setText(eventIdStr + " " + dcmStr
							+ " " + tokens[tokens.length - 1]);
				else if (tokens[tokens.length - 2]
						.equals("Mux"))
					viewHolder.logDetail.setText(eventIdStr + " " + muxStr
							+ " " + tokens[tokens.length - 1]);
				else if (tokens[tokens.length - 2]
						.equals("RF"))
					viewHolder.logDetail.setText(eventIdStr + " " + rfStr + " "
							+ tokens[tokens.length - 1]);
				else if (tokens[tokens.length - 2]
						.equals("WIRV"))
					viewHolder.logDetail.setText(eventIdStr + " "
							+ wiredIRVStr + " " + tokens[tokens.length - 1]);
				else if (tokens[tokens.length - 2]
						.equals("IRV"))
					viewHolder.logDetail.setText(eventIdStr + " "
							+ wiredIRVStr + " " + tokens[tokens.length - 1]);
			} else {
				// Same code-to-label mapping as the blank-prefix branch, with tokens[2] placed
				// before the event text.
				if (tokens[tokens.length - 2]
						.equals("KEY"))
					viewHolder.logDetail.setText(tokens[2] + eventIdStr + " "
							+ keypadStr + " " + tokens[tokens.length - 1]);
				else if (tokens[tokens.length - 2]
						.equals("COM"))
					viewHolder.logDetail.setText(tokens[2] + eventIdStr + " "
							+ comModStr + " " + tokens[tokens.length - 1]);
				else if (tokens[tokens.length - 2]
						.equals("RIO"))
					viewHolder.logDetail.setText(tokens[2] + eventIdStr + " "
							+ rioStr + " " + tokens[tokens.length - 1]);
				else if (tokens[tokens.length - 2]
						.equals("MIM"))
					viewHolder.logDetail.setText(tokens[2] + eventIdStr + " "
							+ mimicStr + " " + tokens[tokens.length - 1]);
				else if (tokens[tokens.length - 2]
						.equals("MAX"))
					viewHolder.logDetail.setText(tokens[2] + eventIdStr + " "
							+ maxStr + " " + tokens[tokens.length - 1]);
				else if (tokens[tokens.length - 2]
						.equals("DCM"))
					viewHolder.logDetail.setText(tokens[2] + eventIdStr + " "
							+ dcmStr + " " + tokens[tokens.length - 1]);
				else if (tokens[tokens.length - 2]
						.equals("Mux"))
					viewHolder.logDetail.setText(tokens[2] + eventIdStr + " "
							+ muxStr + " " + tokens[tokens.length - 1]);
				else if (tokens[tokens.length - 2]
						.equals("RF"))
					viewHolder.logDetail.setText(tokens[2] + eventIdStr + " "
							+ rfStr + " " + tokens[tokens.length - 1]);
				else if (tokens[tokens.length - 2]
						.equals("WIRV"))
					viewHolder.logDetail.setText(tokens[2] + eventIdStr + " "
							+ wiredIRVStr + " " + tokens[tokens.length - 1]);
				else if (tokens[tokens.length - 2]
						.equals("IRV"))
					viewHolder.logDetail.setText(tokens[2] + eventIdStr + " "
							+ wiredIRVStr + " " + tokens[tokens.length - 1]);
			}
			break;
		default:
			// Every other event type shows only the event text, with the prefix if there is one.
			if (tokens[2].trim().isEmpty()) {
				viewHolder.logDetail.setText(eventIdStr);
			} else {
				viewHolder.logDetail.setText(tokens[2] + eventIdStr);
			}
		}

		// Calendar.getInstance starts from the current moment and only year, month and day are
		// replaced; the time shown comes from the hour and minute fields.
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.YEAR, Integer.parseInt(tokens[7]));
		// Calendar months count from zero, so a month field of 3 becomes 2, which formats as Mar
		// under an English default locale.
		cal.set(Calendar.MONTH, Integer.parseInt(tokens[6]) - 1);
		cal.set(Calendar.DATE, Integer.parseInt(tokens[5]));

		Date logDate = cal.getTime();
		SimpleDateFormat df = new SimpleDateFormat("dd MMM yyyy");
		String formattedDate = df.format(logDate);
		String hour = tokens[3];
		String minute = tokens[4];

		// Two spaces separate the date from the user or zone name, which is empty when no name was
		// found.
		viewHolder.logDate.setText(formattedDate.toString() + "  " + name);
		viewHolder.logTime.setText(hour + ":" + minute);

		// The icon depends only on the event id. The listed ids get the set, unset, part-set or
		// night drawable; any other id gets the info drawable when isEventToBeLoggedAsNonAlarm
		// returns 1, and the alarm drawable otherwise.
		switch (eventId) {
		case 52:
		case 61:
		case 75:
			viewHolder.logType.setImageDrawable(GalaxyPanelUtils
					.getDrawableImageFromCache(context.getResources(),
							R.drawable.ic_event_set_color));
			break;
		case 53:
		case 74:
			viewHolder.logType.setImageDrawable(GalaxyPanelUtils
					.getDrawableImageFromCache(context.getResources(),
							R.drawable.ic_event_unset_color));
			break;
		case 62:
		case 79:
			viewHolder.logType.setImageDrawable(GalaxyPanelUtils
					.getDrawableImageFromCache(context.getResources(),
							R.drawable.ic_event_partset_color));
			break;
		case 241:
			viewHolder.logType.setImageDrawable(GalaxyPanelUtils
					.getDrawableImageFromCache(context.getResources(),
							R.drawable.ic_event_night_color));
			break;
		default:
			if (GalaxyPanelFunctions.isEventToBeLoggedAsNonAlarm(eventId) == 1)
				viewHolder.logType.setImageDrawable(GalaxyPanelUtils
						.getDrawableImageFromCache(context.getResources(),
								R.drawable.ic_event_info));
			else
				viewHolder.logType.setImageDrawable(GalaxyPanelUtils
						.getDrawableImageFromCache(context.getResources(),
								R.drawable.ic_event_alam));
		}
	}

	/**
	 * View holder object which holds the instances of the controls of the list
	 * view
	 */
	static class ViewHolder {
		/**
		 * Child views are looked up once, when the row is inflated: logDetail takes the event
		 * text, logDate the date and name, logTime the time and logType the icon.
		 */
		protected TextView logDetail;
		protected TextView logDate;
		protected TextView logTime;
		protected ImageView logType;
	}
}
