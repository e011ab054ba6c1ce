/*
 * Exercises the events screen against the panel that WithPanel provides. It checks how each event
 * line is worded, dated, named and given an icon, and how the preset and custom date ranges narrow
 * the fetch. It also covers a panel on older firmware, which takes only a start time, and the
 * alerts screen, which filters the phone's text messages by a kept number. Each test seeds the
 * panel's log and names, logs in through home(), taps the footer's log entry and waits for the
 * progress dialog to clear before reading the list. Rows are built through the adapter, the date
 * dialog's pickers are set directly, and messages are written into the SMS inbox provider.
 */
package com.honeywell.galaxy.activity;

import android.app.Dialog;
import android.content.ContentValues;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.honeywell.galaxy.Screens;
import com.honeywell.galaxy.communication.GalaxyPanelConstants;
import com.honeywell.galaxy.utils.GalaxyPanelUtils;
import com.honeywell.galaxy.utils.GalaxyWidgets;
import com.honeywell.galaxyapp.R;

import host.SmsInbox;
import host.panel.EventLog;
import host.panel.Panel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class EventsTest extends WithPanel {

	/**
	 * Read once per test instance, so the seeded events and every expected date and time come from
	 * the same clock reading.
	 */
	private final LocalDateTime now = LocalDateTime.now();
	private final LocalDate today = now.toLocalDate();

	@Before
	public void forgetNames() {
		// These tables are static, so names filled in by one test would otherwise show up in a
		// later test's rows in the same process.
		GalaxyPanelConstants.EVENT_USER_NAME_TABLE.clear();
		GalaxyPanelConstants.EVENT_ZONES_NAME_TABLE.clear();
		GalaxyPanelConstants.EVENT_ZONES_ADDRESS_TABLE.clear();
	}

	@Test
	public void theLastHourShowsEachLineWithItsUserOrZone() {
		// Group 0 starts set, user 1 and zone 8 get names, and two intruder alarms are logged 20
		// minutes and two hours back. Zone 9 is never named.
		panel.status(0, Panel.SET).events().userName(1, "Alice").zoneName(8, "Front door")
				.alarm(now.minusMinutes(20), EventLog.INTRUDER, 8, "Ground floor")
				.alarm(now.minusHours(2), EventLog.INTRUDER, 9, "Ground floor");
		GalaxyHomepageActivity home = home();
		// The disarm button appears only once the home screen has read the set status, so tapping
		// earlier would find nothing to click.
		Screens.await(() -> home.findViewById(R.id.disarmButton).getVisibility() == View.VISIBLE);
		Screens.click(home, R.id.disarmButton);
		// Unsetting from the app adds the unset line to the panel's log. That is why the list
		// below holds more than the seeded alarms.
		Screens.await(() -> panel.status(0) == Panel.UNSET);

		GalaxyEventsActivity events = events(home);
		// Three rows: the unset line, the remote access line and the 20-minute alarm. The two-hour
		// alarm falls outside the first fetch.
		assertEquals(3, list(events).getCount());
		// The user label is padded with a space on each side, so a row reads event text, space,
		// shortcut, " 1 ", then the group name.
		String user = " " + app.getString(R.string.user_shortCut) + " 1 ";
		// Newest first: the unset just made is row 0, and the second text line shows the user's
		// name after the date.
		assertRow(events, 0, app.getString(R.string.event_unset) + user + "Ground floor", today, "Alice", R.drawable.ic_event_unset_color);
		assertRow(events, 1, app.getString(R.string.event_rm_access) + user + "Mobile", today, "Alice", R.drawable.ic_event_info);
		// Alarm rows begin with the event code and a plus sign, and show the zone's name where
		// user rows show the user's name.
		View alarm = assertRow(events, 2, "1011 +" + app.getString(R.string.event_intruder) + " Ground floor",
				now.minusMinutes(20).toLocalDate(), "Front door", R.drawable.ic_event_alam);
		// Only the alarm row's time is checked, to the minute.
		assertEquals(now.minusMinutes(20).format(DateTimeFormatter.ofPattern("HH:mm")), text(alarm, R.id.event_time));
	}

	@Test
	public void aUserWithoutANameShowsNone() {
		// An empty user name leaves the date line as the date followed by two spaces and nothing
		// else.
		panel.events().userName(1, "");
		GalaxyEventsActivity events = events(home());
		// With no alarms seeded, row 0 is the remote access line that logging in from the app
		// leaves.
		assertRow(events, 0, app.getString(R.string.event_rm_access) + " " + app.getString(R.string.user_shortCut) + " 1 Mobile",
				today, "", R.drawable.ic_event_info);
	}

	@Test
	public void todayYesterdayAndLastWeek() {
		// Noon keeps each alarm well inside its own day, so the ranges below, which start at 00:00
		// and end at 23:59, count it on the day intended.
		LocalDateTime noon = today.atTime(LocalTime.NOON);
		panel.events().alarm(noon.minusDays(1), EventLog.INTRUDER, 8, "Garage")
				.alarm(noon.minusDays(3), EventLog.INTRUDER, 9, "Garage")
				.alarm(noon.minusDays(10), EventLog.INTRUDER, 10, "Garage");
		GalaxyEventsActivity events = events(home());

		// Yesterday spans 00:00 to 23:59 of the previous day, so only the one-day-old alarm is in.
		// Its zone was never named here, so the name part is empty.
		fetch(events, R.id.btnYesterday);
		assertEquals(1, list(events).getCount());
		assertRow(events, 0, "1011 +" + app.getString(R.string.event_intruder) + " Garage", today.minusDays(1), "",
				R.drawable.ic_event_alam);
		// The range buttons show the label, a newline, the day, two spaces and the time.
		assertEquals(app.getString(R.string.from_date) + "\n" + day(today.minusDays(1)) + "  00:00",
				text(events, R.id.button_Fromdate));
		assertEquals(app.getString(R.string.to_date) + "\n" + day(today.minusDays(1)) + "  23:59",
				text(events, R.id.button_Todate));

		// Last week takes the one- and three-day alarms plus today's access line, three rows. The
		// ten-day alarm is left out.
		fetch(events, R.id.btnLastweek);
		assertEquals(3, list(events).getCount());
		// Row 2 is the oldest, the three-day alarm, picked out by the first four characters of its
		// text.
		assertEquals("1012", text(row(events, 2), R.id.event_name).substring(0, 4));

		// Today leaves only the access line from logging in.
		fetch(events, R.id.btnToday);
		assertEquals(1, list(events).getCount());
		assertTrue(text(row(events, 0), R.id.event_name).startsWith(app.getString(R.string.event_rm_access)));
	}

	@Test
	public void aCustomRangeFromAndTo() {
		LocalDateTime noon = today.atTime(LocalTime.NOON);
		panel.events().alarm(noon.minusDays(10), EventLog.INTRUDER, 8, "Garage")
				.alarm(noon.minusDays(3), EventLog.INTRUDER, 9, "Garage");
		GalaxyEventsActivity events = events(home());
		// Neither alarm is from today, so the first fetch finds only the access line.
		assertEquals(1, list(events).getCount());

		Screens.click(events, R.id.button_Fromdate);
		// Confirming the from time leaves the dialog open with its to-date title shown. The second
		// pick sets the end of the range.
		pick(today.minusDays(11).atStartOfDay());
		assertEquals(View.VISIBLE, ShadowDialog.getLatestDialog().findViewById(R.id.Title_To_Date).getVisibility());
		// From 11 days back to 23:59 nine days back, only the ten-day alarm is inside.
		pick(today.minusDays(9).atTime(23, 59));
		fetched();
		assertEquals(1, list(events).getCount());
		assertTrue(text(row(events, 0), R.id.event_name).startsWith("1011 "));
		// A custom end shows three spaces before the time, where the preset buttons show two.
		assertEquals(app.getString(R.string.to_date) + "\n" + day(today.minusDays(9)) + "   23:59",
				text(events, R.id.button_Todate));

		// Nothing in range: the list gives way to the message.
		Screens.click(events, R.id.button_Fromdate);
		// From 30 to 20 days back nothing was logged.
		pick(today.minusDays(30).atStartOfDay());
		pick(today.minusDays(20).atStartOfDay());
		fetched();
		assertEquals(View.VISIBLE, events.findViewById(R.id.noevents).getVisibility());
		// The list is hidden as INVISIBLE, not GONE, while the no-events message shows.
		assertEquals(View.INVISIBLE, list(events).getVisibility());
	}

	@Test
	public void oldFirmwareAsksFromATimeOnly() throws Exception {
		// Replaces the panel with one started on other firmware and stores a new site on its port,
		// so home() logs into that panel.
		panel.stop();
		panel = panel().firmware(66, 2, 5, false).start();
		panel.events().alarm(today.atTime(LocalTime.NOON).minusDays(3), EventLog.INTRUDER, 8, "Garage")
				.alarm(today.atTime(LocalTime.NOON).minusDays(10), EventLog.INTRUDER, 9, "Garage");
		site = store("Old", panel.port());
		GalaxyEventsActivity events = events(home());
		// This panel gets no to-date button at all.
		assertEquals(View.GONE, events.findViewById(R.id.button_Todate).getVisibility());

		Screens.click(events, R.id.button_Fromdate);
		// The to-date title stays hidden, so a single pick both sets and closes the range.
		assertEquals(View.INVISIBLE, ShadowDialog.getLatestDialog().findViewById(R.id.Title_To_Date).getVisibility());
		// From four days back until now: the three-day alarm and today's access line. The alarm is
		// older, so it is row 1.
		pick(today.minusDays(4).atStartOfDay());
		fetched();
		assertEquals(2, list(events).getCount());
		assertTrue(text(row(events, 1), R.id.event_name).startsWith("1011 "));

		// On this firmware the outputs entry is refused with the upgrade message.
		Screens.click(events, R.id.menuOutput);
		assertEquals(app.getString(R.string.firmware_upgrade), Screens.alert());
	}

	@Test
	public void alertsAreThePanelsTextMessagesFromTheNumberKept() {
		// Sets up the inbox that sms() inserts into and the alerts screen reads.
		SmsInbox.install();
		// Two messages come from the number searched below and one comes from another number,
		// which must be filtered out.
		sms("+441234567890", "Intruder alarm Ground floor");
		sms("+449999", "Your parcel is on its way");
		sms("+441234567890", "Mains failure");
		GalaxyEventsActivity events = events(home());
		Screens.click(events, R.id.btnAlert);
		// Opening alerts finishes the events screen before starting the alerts screen.
		assertTrue(events.isFinishing());
		GalaxyAlertsActivity alerts = Screens.open(Screens.nextStarted());
		search(alerts, "+441234567890");
		ListView found = (ListView) alerts.findViewById(R.id.alert_list);
		assertEquals(2, found.getCount());
		// Matches keep the order they were inserted in, so the later message is item 1.
		assertEquals("Mains failure", found.getAdapter().getItem(1));

		// The number is kept for the next visit; one that sent nothing finds no alerts.
		alerts = Screens.open(GalaxyAlertsActivity.class);
		assertEquals("+441234567890", number(alerts).getText().toString());
		search(alerts, "+440000");
		// A number that sent nothing shows the no-alerts message.
		assertEquals(View.VISIBLE, alerts.findViewById(R.id.noalerts).getVisibility());

		// A blank number is refused and the kept one stays.
		search(alerts, "  ");
		assertEquals(app.getString(R.string.setup_valid_phone_no), Screens.toast());
		// The blank search is refused with a toast and the stored number is still the last valid
		// one searched.
		assertEquals("+440000", app.getSharedPreferences("SettingPrefs", 0).getString("PhoneNumber", null));
	}

	/** The events screen opened from the home screen's footer, once its first fetch is in. */
	private GalaxyEventsActivity events(GalaxyHomepageActivity home) {
		Screens.click(home, R.id.menulog);
		GalaxyEventsActivity events = Screens.open(Screens.nextStarted());
		// The list is read only after the first fetch's spinner is gone.
		fetched();
		return events;
	}

	private static void fetch(GalaxyEventsActivity events, int button) {
		Screens.click(events, button);
		fetched();
	}

	/** Waits until the fetch is in: the wait spinner is gone. */
	private static void fetched() {
		// Relies on the shared progress dialog field being null whenever no fetch is running.
		Screens.await(() -> GalaxyWidgets.mProgressDialog == null);
	}

	/** Sets the date and time dialog on top to a time and confirms it. */
	private static void pick(LocalDateTime time) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The picker layout holds the DatePicker at child 0 and the TimePicker at child 1.
		ViewGroup picker = (ViewGroup) dialog.findViewById(R.id.DateTimePicker);
		((DatePicker) picker.getChildAt(0)).updateDate(time.getYear(), time.getMonthValue() - 1, time.getDayOfMonth());
		((TimePicker) picker.getChildAt(1)).setHour(time.getHour());
		((TimePicker) picker.getChildAt(1)).setMinute(time.getMinute());
		// The dialog's set button applies the picked time. idle then runs the posted work, so the
		// next dialog or the fetch has started.
		dialog.findViewById(R.id.SetDateTime).performClick();
		Screens.idle(0);
	}

	private static ListView list(GalaxyEventsActivity events) {
		return (ListView) events.findViewById(R.id.event_list);
	}

	private static View row(GalaxyEventsActivity events, int position) {
		// Builds a fresh row from the adapter instead of reading a list child, so rows off screen
		// can be checked too.
		return list(events).getAdapter().getView(position, null, list(events));
	}

	/** Checks a line's text, date and name, and icon; the line. */
	private View assertRow(GalaxyEventsActivity events, int position, String text, LocalDate date, String name, int icon) {
		View row = row(events, position);
		assertEquals(text, text(row, R.id.event_name));
		assertEquals(day(date) + "  " + name, text(row, R.id.event_date));
		// Drawables are compared by constant state, since the cached image and the one in the
		// ImageView are different objects that share it.
		assertEquals(GalaxyPanelUtils.getDrawableImageFromCache(app.getResources(), icon).getConstantState(),
				((ImageView) row.findViewById(R.id.event_image)).getDrawable().getConstantState());
		// Returned so a caller can check further fields of the row, such as the time.
		return row;
	}

	private static String day(LocalDate date) {
		// Two-digit day, short month name and four-digit year, in the default locale, the same as
		// the screen's date line.
		return date.format(DateTimeFormatter.ofPattern("dd MMM yyyy"));
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private static String text(GalaxyEventsActivity events, int id) {
		return ((TextView) events.findViewById(id)).getText().toString();
	}

	private void sms(String from, String body) {
		ContentValues message = new ContentValues();
		message.put("address", from);
		message.put("body", body);
		// Only address and body are given, which is all the alerts search reads in these tests.
		app.getContentResolver().insert(Uri.parse("content://sms/inbox"), message);
	}

	private static EditText number(GalaxyAlertsActivity alerts) {
		return (EditText) alerts.findViewById(R.id.editText_mobile_number);
	}

	/** Types a number and taps the search button beside it, then waits for the search. */
	private static void search(GalaxyAlertsActivity alerts, String number) {
		number(alerts).setText(number);
		((ViewGroup) number(alerts).getParent()).getChildAt(1).performClick();
		// Settles the search's background work first, then runs what it posted back to the main
		// looper.
		Screens.settle();
		Screens.idle(0);
	}
}
