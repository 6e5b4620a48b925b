package com.bradario.Multimeter.tools.widgets;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.NumberPicker;
import android.widget.TimePicker;

/**
 * Time picker limited to a 0 to 99 hour range in 24-hour mode.
 */
public class CTimePickDialog extends TimePickerDialog {
    private final OnTimeSetListener mCallback;

    private String mTitle;
    private int hourValue;
    private int minuteValue;
    private TimePicker mTimePicker;
    private final int increment;
    
    public CTimePickDialog(Context context, OnTimeSetListener callBack,
            int hourOfDay, int minute, int minuteInterval, String title) {
        // The minute argument is turned into a picker slot, e.g. minute 30 at interval 15 is slot
        // 2.
        super(context, callBack, hourOfDay, minute/minuteInterval, true);
        mCallback = callBack;
        increment = minuteInterval;
        mTitle = title;
        // set the values just in case
        hourValue = hourOfDay;
        minuteValue = minute/minuteInterval;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only OK sets the time. mTimePicker is only set if the reflective lookup in onCreate
        // worked.
        if (which == BUTTON_POSITIVE && mCallback != null && mTimePicker != null) {
            mTimePicker.clearFocus();
            mCallback
                    .onTimeSet(mTimePicker, mTimePicker.getCurrentHour(), mTimePicker.getCurrentMinute());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // The picker's inner views are found through internal ids, which some platform builds
            // may not have.
            Class<?> classForID = Class.forName("com.android.internal.R$id");
            mTimePicker = (TimePicker) findViewById(classForID.getField(
                    "timePicker").getInt(null));
            setTitle(mTitle);

            int hourResId = classForID.getField("hour").getInt(null);
            NumberPicker hour = (NumberPicker) mTimePicker
                    .findViewById(hourResId);
            hour.setMinValue(0);// set hour to 00:00 would be 0
            // Hours run 0 to 99 whatever the interval; only the minute column is in slots.
            hour.setMaxValue(100 - 1);// max hour is 100 be 99
            hour.setValue(hourValue);

            int minResId = classForID.getField("minute").getInt(null);
            NumberPicker minute = (NumberPicker) mTimePicker
                    .findViewById(minResId);
            minute.setMinValue(0);//set minute to 00:00 would be 0
            // With interval 15 the minute column runs 0 to 3, so values read back are slots that
            // getMinute and get_minutes turn into minutes.
            minute.setMaxValue(60 / increment - 1);// max minute is 60 be 59
            minute.setValue(minuteValue);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String getHour() {
        return mTimePicker.getCurrentHour().toString();
    }

    private String getMinute() {
        return Integer.toString(mTimePicker.getCurrentMinute().intValue() * increment);
    }

    public String getSummary() {
        return getHour() + " H : " + getMinute() + " M";
    }

    public int get_minutes() {
        // The minute column holds slots of the interval, e.g. 1 hour and slot 2 at interval 15
        // gives 90.
        return (mTimePicker.getCurrentHour().intValue() * 60 
                + mTimePicker.getCurrentMinute().intValue() * increment);
    }
    
    public boolean isZero() {
        return (mTimePicker.getCurrentHour().intValue() == 0) && 
                (mTimePicker.getCurrentMinute().intValue() == 0);
    }
    
    @Override
    protected void onStop(){
    }

}
