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
        // mTimePicker is only set if the reflective lookup in onCreate worked.
        if (mCallback != null && mTimePicker != null) {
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
            // With interval 1 hours run 0 to 99; the interval divides both columns.
            hour.setMaxValue(100 / increment - 1);// max hour is 100 be 99
            hour.setValue(hourValue);

            int minResId = classForID.getField("minute").getInt(null);
            NumberPicker minute = (NumberPicker) mTimePicker
                    .findViewById(minResId);
            minute.setMinValue(0);//set minute to 00:00 would be 0
            // With interval 15 the minute column runs 0 to 3, so values read back are slots, not
            // minutes.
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
        return mTimePicker.getCurrentMinute().toString();
    }

    public String getSummary() {
        return getHour() + " H : " + getMinute() + " M";
    }

    public int get_minutes() {
        // Reads raw column values, so with an interval above 1 the result counts slots, e.g. 1
        // hour and slot 2 gives 62.
        return (mTimePicker.getCurrentHour().intValue() * 60 
                + mTimePicker.getCurrentMinute().intValue());
    }
    
    public boolean isZero() {
        return (mTimePicker.getCurrentHour().intValue() == 0) && 
                (mTimePicker.getCurrentMinute().intValue() == 0);
    }
    
    @Override
    protected void onStop(){
    }

}
