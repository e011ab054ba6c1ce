/*
 * Stacks a spinner DatePicker above a TimePicker and reads them back as one moment. Every getter
 * goes through getCalendar, which builds a fresh Calendar from the pickers' current values. So get
 * and getFormattedDateTime always reflect what is on screen when called, and seconds and
 * milliseconds are always zero.
 */
package com.honeywell.galaxy.datetimepicker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import com.honeywell.galaxy.activity.Global;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * A date picker above a time picker, both as spinners, read back together as one date and time.
 * Both start at the current date and time.
 */
public class DateTimePicker extends LinearLayout {

	private DatePicker mDatePicker;
	private TimePicker mTimePicker;

	public DateTimePicker(Context context) {
		this(context, null);
	}

	public DateTimePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER_HORIZONTAL);

		// The Holo theme's picker styles are the spinner ones, which fit both pickers in a dialog.
		Context spinnerContext = new ContextThemeWrapper(context, android.R.style.Theme_Holo_Light_Dialog);
		mDatePicker = new DatePicker(spinnerContext);
		// Hides the calendar pane the date picker could otherwise show beside its spinners.
		mDatePicker.setCalendarViewShown(false);
		mTimePicker = new TimePicker(spinnerContext);

		addView(mDatePicker, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		addView(mTimePicker, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	public void setIs24HourView(boolean is24HourView) {
		mTimePicker.setIs24HourView(is24HourView);
	}

	/**
	 * Reads one Calendar field (YEAR, MONTH counted from 0, DAY_OF_MONTH, HOUR_OF_DAY, MINUTE ...)
	 * of the picked date and time.
	 */
	public int get(int calendarField) {
		return getCalendar().get(calendarField);
	}

	/**
	 * The picked date and time as text in Global.DATE_TIME_FORMAT.
	 */
	public String getFormattedDateTime() {
		return new SimpleDateFormat(Global.DATE_TIME_FORMAT).format(getCalendar().getTime());
	}

	private Calendar getCalendar() {
		Calendar calendar = Calendar.getInstance();
		// clear empties every field, so the seconds and milliseconds of the current time do not
		// leak in: a picked 14:07 gives exactly 14:07:00.000. The month goes in as the picker
		// gives it, 0 for January, which is what Calendar expects.
		calendar.clear();
		calendar.set(mDatePicker.getYear(), mDatePicker.getMonth(), mDatePicker.getDayOfMonth(),
				mTimePicker.getCurrentHour(), mTimePicker.getCurrentMinute());
		return calendar;
	}
}
