package com.bradario.Multimeter.tools.widgets;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.NumberPicker;
import android.widget.TimePicker;

/**
 * Time picker whose hour column holds minutes and whose minute column holds seconds in steps of the
 * interval.
 */
public class CMinSecPickDialog extends TimePickerDialog {
	final int increment;
	final OnTimeSetListener mCallback;
	String mTitle;
	int hourValue;
	int minuteValue;
	TimePicker mTimePicker;

	public CMinSecPickDialog(Context context, OnTimeSetListener callBack, int hourOfDay, int minute,
			int minuteInterval, String title) {
		// Callers pass the seconds value; dividing by minuteInterval gives the picker slot, e.g.
		// 30 seconds at interval 5 is slot 6.
		super(context, callBack, hourOfDay, minute / minuteInterval, true);
		mCallback = callBack;
		increment = minuteInterval;
		mTitle = title;
		// set the values just in case
		hourValue = hourOfDay;
		minuteValue = minute / minuteInterval;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Only OK sets the time. mTimePicker stays null if onCreate failed to find it, so the
		// callback is skipped then.
		if (which == BUTTON_POSITIVE && mCallback != null && mTimePicker != null) {
			// Clearing focus commits any value still being typed before it is read.
			mTimePicker.clearFocus();
			mCallback.onTimeSet(mTimePicker, mTimePicker.getCurrentHour(), mTimePicker.getCurrentMinute());
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// the picker's hour and minute columns are reused as minutes and seconds
			Class<?> classForID = Class.forName("com.android.internal.R$id");
			mTimePicker = (TimePicker) findViewById(classForID.getField("timePicker").getInt(null));
			setTitle(mTitle);

			int hourResId = classForID.getField("hour").getInt(null);
			NumberPicker hour = (NumberPicker) mTimePicker.findViewById(hourResId);
			hour.setMinValue(0);// set minutes to 00:00 would be 0
			// The minutes column runs 0 to 200 whatever the interval.
			hour.setMaxValue(201 - 1);
			hour.setValue(hourValue);

			int minResId = classForID.getField("minute").getInt(null);
			NumberPicker minute = (NumberPicker) mTimePicker.findViewById(minResId);
			minute.setMinValue(0);// set seconds to 00:00 would be 0
			minute.setMaxValue(60 / increment - 1);// max seconds is 60 be 59
			minute.setValue(minuteValue);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private String getMin() {
		return mTimePicker.getCurrentHour().toString();
	}

	private String getSecond() {
		return Integer.toString(mTimePicker.getCurrentMinute().intValue() * increment);
	}

	public String getSummary() {
		return getMin() + " M : " + getSecond() + " S";
	}

	public int get_ms() {
		// Total in milliseconds, e.g. 2 minutes 5 seconds gives 125000; the seconds column holds
		// slots of the interval.
		return (mTimePicker.getCurrentHour().intValue() * 60 + mTimePicker.getCurrentMinute().intValue() * increment) * 1000;
	}

	public boolean isZero() {
		return (mTimePicker.getCurrentHour().intValue() == 0) && (mTimePicker.getCurrentMinute().intValue() == 0);
	}
	
	@Override
	protected void onStop(){
	}

}
