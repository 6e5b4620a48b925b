package com.bradario.Multimeter.tools;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Time and date texts of the readings, and the meter's record start time.
 */
public class DateUtil {

    public static String getFormateTime(long time) {
        return new SimpleDateFormat("HH:mm:ss", Locale.US).format(new Date(time));
    }

    public static String getFormateDate(long time) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(time));
    }

    public static String dateToStr(Date date) {
        // With no date the text is empty.
        return date == null ? "" : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(date);
    }

    /**
     * Parses the meter's digits, e.g. "20261213093005" is 2026-12-13 09:30:05.
     */
    public static Date StrToDate(String str) throws ParseException {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
        // Out-of-range fields such as month 13 throw ParseException instead of rolling into the
        // next year.
        format.setLenient(false);
        return format.parse(str);
    }

    /**
     * The date the given number of seconds after date, or null when there is no date.
     */
    public static Date nextDate(Date date, int seconds) {
        // The long factor keeps large second counts from overflowing int, e.g. 3000000 s.
        return date == null ? null : new Date(date.getTime() + seconds * 1000L);
    }
}
