package com.jaltalin.linkus.im.common.util.sys;

import android.content.Context;
import android.text.format.DateFormat;

import com.daren.ring.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/** Time texts of the IM screens. */
public class TimeUtil {

    /** Whether the device shows 24-hour times. */
    public static boolean get24HourMode(Context context) {
        return DateFormat.is24HourFormat(context);
    }

    /** Date and time, e.g. "2024-05-01 13:05". */
    public static String getStringTime(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(date);
    }

    /** Date and time in the device's 12- or 24-hour mode. */
    public static String getStringTimeFor12Or24(Context context, Date date) {
        String pattern = get24HourMode(context) ? "yyyy-MM-dd HH:mm" : "yyyy-MM-dd hh:mm a";
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    /** Hours and minutes of a time, "HH:mm". */
    public static String getTimeString(long milliseconds) {
        return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(milliseconds));
    }

    /** Whether the two times are at least one day apart. */
    public static boolean isOverOneDay(long time1, long time2) {
        return Math.abs(time2 - time1) >= 24L * 60 * 60 * 1000;
    }

    /**
     * How a message time is shown: the clock time today, "Yesterday" (+ time unless abbreviated) yesterday, the
     * weekday within the week, else the date (+ time unless abbreviated).
     */
    public static String getTimeShowString(Context context, long milliseconds, boolean abbreviate) {
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(milliseconds);
        String clock = new SimpleDateFormat(get24HourMode(context) ? "HH:mm" : "h:mm a", Locale.getDefault()).format(then.getTime());
        Calendar today = (Calendar) now.clone();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        long dayStart = today.getTimeInMillis();
        long day = 24L * 60 * 60 * 1000;
        if (milliseconds >= dayStart) {
            return clock;
        }
        if (milliseconds >= dayStart - day) {
            String yesterday = context.getString(R.string.im_time_yesterday);
            return abbreviate ? yesterday : yesterday + " " + clock;
        }
        if (milliseconds >= dayStart - 6 * day) {
            String weekday = new SimpleDateFormat("EEEE", Locale.getDefault()).format(then.getTime());
            return abbreviate ? weekday : weekday + " " + clock;
        }
        String date = new SimpleDateFormat(then.get(Calendar.YEAR) == now.get(Calendar.YEAR) ? "MM-dd" : "yyyy-MM-dd",
                Locale.getDefault()).format(then.getTime());
        return abbreviate ? date : date + " " + clock;
    }
}
