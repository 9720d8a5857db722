/*
 * Formats and parses dates, times and durations for display, always with the default locale.
 * formatRelativeDay builds a relative label: the clock time for today, a "yesterday" string, a
 * weekday name within about a week, and otherwise the date part of its input string; its today
 * case goes through parseDate and formatShortTime. formatShortTime and formatTime choose 24-hour
 * or AM/PM output from is24HourFormat, and formatDateTime and formatDateAndTime put a date in
 * front of them. formatSeconds and formatMillis share one cached formatter per thread, while the
 * other formatting methods build a fresh SimpleDateFormat on each call.
 */
package com.jaltalin.linkus.libs.utils;

import android.content.Context;

import com.jaltalin.linkus.libs.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import log.Logger;

public class DateTimeUtils {
    /**
     * Indexed by Calendar.DAY_OF_WEEK minus one: SUNDAY is 1 and SATURDAY is 7, so index 0 is
     * Sunday and the entries must stay in Sunday-to-Saturday order.
     */
    private static final int[] WEEK_DAY_RES =
            {
                    R.string.public_sun,
                    R.string.public_mon,
                    R.string.public_tue,
                    R.string.public_wed,
                    R.string.public_thu,
                    R.string.public_fri,
                    R.string.public_sat
            };
    /**
     * Holds one "yyyy-MM-dd HH:mm:ss" formatter per thread, because a SimpleDateFormat instance
     * must not be used by several threads at once; getDateTimeFormat fills it lazily.
     */
    private static final ThreadLocal<DateFormat> DATE_FORMAT_CACHE = new ThreadLocal<>();

    /**
     * 时间转字符，根据字符格式转
     *
     * @param date    日期
     * @param pattern 格式
     * @return 转换后的时间值
     */
    public static String formatDate(Date date, String pattern) {
        /*
         * 根据指定的格式pattern，获取时间
         */
        SimpleDateFormat formatter = new SimpleDateFormat(pattern, Locale.getDefault());
        // Builds a new formatter on every call, unlike formatSeconds and formatMillis, which reuse
        // the per-thread one.
        return formatter.format(date);
    }

    /**
     * 根据传入时间格式转为时间对象
     *
     * @param dateStr 时间string对象
     * @param pattern 时间格式
     * @return date 对象
     */
    public static Date parseDate(String dateStr, String pattern) {
        // On a ParseException the stack trace is printed and null is returned, so callers get null
        // instead of an exception for text that does not match the pattern.
        DateFormat sdf = new SimpleDateFormat(pattern, Locale.getDefault());
        Date data = null;
        try {
            data = sdf.parse(dateStr);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return data;
    }

    public static void clearDateFormatCache() {
        // Removes only the calling thread's formatter; the next formatSeconds or formatMillis call
        // on that thread builds a new one with the default locale and time zone in force at that
        // moment.
        DATE_FORMAT_CACHE.remove();
    }

    public static String formatSeconds(long time) {
        // The argument is in seconds and is scaled to milliseconds: 90 becomes 90000 ms after the
        // epoch.
        return getDateTimeFormat().format(new Date(time * 1000L));
    }

    public static String formatNowWithMillis() {
        // The pattern ends with two spaces, and they appear at the end of every returned string.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS  ", Locale.getDefault()).format(new Date(System.currentTimeMillis()));
    }

    private static DateFormat getDateTimeFormat() {
        DateFormat f = DATE_FORMAT_CACHE.get();
        if (f == null) {
            // Logs once per thread: on first use, or again after clearDateFormatCache.
            Logger.log("create new SimpleDateFormat:" + Thread.currentThread().toString());
            f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            DATE_FORMAT_CACHE.set(f);
        }
        return f;
    }

    public static String formatMillis(long time) {
        return getDateTimeFormat().format(new Date(time));
    }

    /**
     * sec is the moment being labelled, in epoch seconds, and decides which case applies. dtCreate
     * must be in "yyyy-MM-dd HH:mm:ss" form, because the today case reads its clock time from it
     * and every unmatched case returns its first 11 characters. An exception inside the try also
     * drops to that fallback.
     */
    public static String formatRelativeDay(Context context, String dtCreate, long sec) {
        try {
            Calendar today = Calendar.getInstance(Locale.getDefault());
            Calendar yesterday = Calendar.getInstance(Locale.getDefault());
            // Calendar.add rolls the month and year, so on the first day of a year "yesterday"
            // lands on the last day of the previous year.
            yesterday.add(Calendar.DAY_OF_MONTH, -1);
            Date date = new Date(sec * 1000L);
            Calendar c = Calendar.getInstance(Locale.getDefault());
            c.setTime(date);

            int year1 = c.get(Calendar.YEAR);

            int year2 = today.get(Calendar.YEAR);
            if (year1 - year2 == 0 && c.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR)) {
                // The time shown for today comes from dtCreate parsed with this pattern, not from
                // sec.
                Date dd = parseDate(dtCreate, "yyyy-MM-dd HH:mm:ss");
                return formatShortTime(context, dd);
            }
            if (c.get(Calendar.YEAR) == yesterday.get(Calendar.YEAR)
                    && c.get(Calendar.DAY_OF_YEAR) == yesterday.get(Calendar.DAY_OF_YEAR)) {
                return context.getResources().getString(R.string.public_yesterday);
            }
            // Compares day-of-year numbers within the same year. The nested loops always end at
            // c's own DAY_OF_WEEK, so the result is that weekday's name.
            if (year1 == year2 && Math.abs(today.get(Calendar.DAY_OF_YEAR) - c.get(Calendar.DAY_OF_YEAR)) < 7) {
                // Math.abs lets dates up to six days ahead also get a weekday name; a same-year
                // gap of 7 or more days falls through to the string fallback.
                for (int i = 1; i <= 7; i++) {
                    if (today.get(Calendar.DAY_OF_WEEK) == i) {
                        for (int j = 1; j <= 7; j++) {
                            if (c.get(Calendar.DAY_OF_WEEK) == j) {
                                return context.getResources().getString(WEEK_DAY_RES[j-1]);
                            }
                        }
                    }
                }
            }
            if (year2 - year1 != 1 || c.get(Calendar.DAY_OF_YEAR) <= today.get(Calendar.DAY_OF_YEAR)) {
                // Not a late-December date seen in the following January; use the fallback below.
            } else if ((year1 % 4 == 0 && year1 % 100 != 0) || year1 % 400 == 0) {
                //闰年
                if (Math.abs(today.get(Calendar.DAY_OF_YEAR) - c.get(Calendar.DAY_OF_YEAR)) >= 359) {
                    // In a 366-day year the real gap is 366 minus this difference, so a difference
                    // of 359 or more means at most 7 days: day 360 against today's day 1 is 7 days
                    // apart.
                    for (int i = 1; i <= 7; i++) {
                        if (today.get(Calendar.DAY_OF_WEEK) == i) {
                            for (int j = 1; j <= 7; j++) {
                                if (c.get(Calendar.DAY_OF_WEEK) == j) {
                                    return context.getResources().getString(WEEK_DAY_RES[j-1]);
                                }
                            }
                        }
                    }
                }
                if (Math.abs(today.get(Calendar.DAY_OF_YEAR) - c.get(Calendar.DAY_OF_YEAR)) == 365) {
                    return context.getResources().getString(R.string.public_yesterday);
                }

            } else {

                // In a 365-day year the real gap is 365 minus the difference, so 358 or more again
                // means at most 7 days: day 359 against today's day 1 is 7 days apart.
                if (Math.abs(today.get(Calendar.DAY_OF_YEAR) - c.get(Calendar.DAY_OF_YEAR)) >= 358) {
                    for (int i = 1; i <= 7; i++) {
                        if (today.get(Calendar.DAY_OF_WEEK) == i) {
                            for (int j = 1; j <= 7; j++) {
                                if (c.get(Calendar.DAY_OF_WEEK) == j) {
                                    return context.getResources().getString(WEEK_DAY_RES[j-1]);
                                }
                            }
                        }
                    }
                }
                if (Math.abs(today.get(Calendar.DAY_OF_YEAR) - c.get(Calendar.DAY_OF_YEAR)) == 364) {
                    return context.getResources().getString(R.string.public_yesterday);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Keeps the date part: the first 11 characters of a "yyyy-MM-dd HH:mm:ss" string are the
        // date plus its trailing space. Strings of 11 characters or fewer are returned unchanged.
        if (dtCreate.length() > 11) {
            dtCreate = dtCreate.substring(0, 11);
        }
        return dtCreate;
    }

    /**
     * 获取给定秒数距1970年1月1日的天数
     *
     * @param seconds 秒数
     * @return 天数
     */
    public static String daysSinceEpoch(long seconds) {
        // Integer division by 86400 seconds per day drops the partial day: 172799 gives "1" and
        // 172800 gives "2".
        return String.valueOf((int) (seconds / 86400L));
    }

    public static String formatDateTime(Context context, Date date) {
        Calendar nowCalendar = Calendar.getInstance(Locale.getDefault());
        Calendar dateCalendar = Calendar.getInstance(Locale.getDefault());
        dateCalendar.setTime(date);
        boolean isSameYear = dateCalendar.get(Calendar.YEAR) == nowCalendar.get(Calendar.YEAR);
        boolean isSameDay = dateCalendar.get(Calendar.DAY_OF_YEAR) == nowCalendar.get(Calendar.DAY_OF_YEAR);

        // Both year and day-of-year must match; day-of-year alone would treat the same date in
        // another year as today.
        if (isSameYear && isSameDay) {
            return formatTime(context, date);
        }

        return formatDate(date, "yyyy-MM-dd ") + formatTime(context, date);
    }

    /**
     * Takes seconds and pads each field to two digits. Under an hour it returns mm:ss, and from an
     * hour on it returns hh:mm:ss: 75 gives "01:15" and 3725 gives "01:02:05". Hours past 99
     * simply grow more digits.
     */
    public static String formatDurationHms(int duration) {
        String strSound = "";
        if (duration < 10) {
            strSound = "00:0" + duration;
        } else if (duration < 60) {
            strSound = "00:" + duration;
        } else if (duration < 3600) {
            int s = duration / 60;
            int secondRemain = duration - s * 60;
            if (s < 10) {
                if (secondRemain < 10) {
                    strSound = "0" + s + ":0" + secondRemain;
                } else {
                    strSound = "0" + s + ":" + secondRemain;
                }
            } else {
                if (secondRemain < 10) {
                    strSound = s + ":0" + secondRemain;
                } else {
                    strSound = s + ":" + secondRemain;
                }
            }
        } else {
            // Splits with integer division: 3725 gives h = 1, minRemain = 125, m = 2 and
            // secondRemain = 5.
            int h = duration / 3600;
            int minRemain = duration - h * 3600;
            int m = minRemain / 60;
            int secondRemain = minRemain - m * 60;
            if (h < 10) {
                if (m < 10) {
                    if (secondRemain < 10) {
                        strSound = "0" + h + ":0" + m + ":0" + secondRemain;
                    } else {
                        strSound = "0" + h + ":0" + m + ":" + secondRemain;
                    }
                } else {
                    if (secondRemain < 10) {
                        strSound = "0" + h + ":" + m + ":0" + secondRemain;
                    } else {
                        strSound = "0" + h + ":" + m + ":" + secondRemain;
                    }
                }
            } else {
                if (m < 10) {
                    if (secondRemain < 10) {
                        strSound = h + ":0" + m + ":0" + secondRemain;
                    } else {
                        strSound = h + ":0" + m + ":" + secondRemain;
                    }
                } else {
                    if (secondRemain < 10) {
                        strSound = h + ":" + m + ":0" + secondRemain;
                    } else {
                        strSound = h + ":" + m + ":" + secondRemain;
                    }
                }
            }
        }
        return strSound;
    }

    /**
     * Uses the same padding as formatDurationHms but always returns three fields, so short
     * durations get a 00 hour: 75 gives "00:01:15". From an hour on, both methods return identical
     * text.
     */
    public static String formatDurationFull(int duration) {
        String strSound = "";
        if (duration < 10) {
            strSound = "00:00:0" + duration;
        } else if (duration < 60) {
            strSound = "00:00:" + duration;
        } else if (duration < 3600) {
            int s = duration / 60;
            int secondRemain = duration - s * 60;
            if (s < 10) {
                if (secondRemain < 10) {
                    strSound = "00:0" + s + ":0" + secondRemain;
                } else {
                    strSound = "00:0" + s + ":" + secondRemain;
                }
            } else {
                if (secondRemain < 10) {
                    strSound = "00:" + s + ":0" + secondRemain;
                } else {
                    strSound = "00:" + s + ":" + secondRemain;
                }
            }
        } else {
            int h = duration / 3600;
            int minRemain = duration - h * 3600;
            int m = minRemain / 60;
            int secondRemain = minRemain - m * 60;
            if (h < 10) {
                if (m < 10) {
                    if (secondRemain < 10) {
                        strSound = "0" + h + ":0" + m + ":0" + secondRemain;
                    } else {
                        strSound = "0" + h + ":0" + m + ":" + secondRemain;
                    }
                } else {
                    if (secondRemain < 10) {
                        strSound = "0" + h + ":" + m + ":0" + secondRemain;
                    } else {
                        strSound = "0" + h + ":" + m + ":" + secondRemain;
                    }
                }
            } else {
                if (m < 10) {
                    if (secondRemain < 10) {
                        strSound = h + ":0" + m + ":0" + secondRemain;
                    } else {
                        strSound = h + ":0" + m + ":" + secondRemain;
                    }
                } else {
                    if (secondRemain < 10) {
                        strSound = h + ":" + m + ":0" + secondRemain;
                    } else {
                        strSound = h + ":" + m + ":" + secondRemain;
                    }
                }
            }
        }
        return strSound;
    }

    /**
     * Returns "HH:mm" when the device uses 24-hour time. Otherwise the 12-hour "hh:mm" text is
     * passed as the format argument of the AM or PM string, chosen by HOUR_OF_DAY: 13:05 becomes
     * "01:05" inside the PM string, and 00:30 becomes "12:30" inside the AM string.
     */
    public static String formatShortTime(Context context, Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        DateFormat dateFormat = new SimpleDateFormat("hh:mm", Locale.getDefault());
        String timeStr;

        if (is24HourFormat(context)) {
            timeStr = formatDate(date, "HH:mm");
        } else {
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            if (24 > hour && hour >= 12) {
                //中午12点 到  凌晨00点之前
                timeStr = context.getString(R.string.public_pm, dateFormat.format(date));
            } else if (0 <= hour && hour < 12) {
                timeStr = context.getString(R.string.public_am, dateFormat.format(date));
            } else {
                timeStr = "";
            }
        }
        return timeStr;
    }
    /**
     * Follows the same rules as formatShortTime but includes seconds in both the 24-hour and
     * 12-hour forms.
     */
    public static String formatTime(Context context, Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        DateFormat dateFormat = new SimpleDateFormat("hh:mm:ss", Locale.getDefault());
        String timeStr;

        if (is24HourFormat(context)) {
            timeStr = formatDate(date, "HH:mm:ss");
        } else {
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            if (24 > hour && hour >= 12) {
                //中午12点 到  凌晨00点之前
                timeStr = context.getString(R.string.public_pm, dateFormat.format(date));
            } else if (0 <= hour && hour < 12) {
                timeStr = context.getString(R.string.public_am, dateFormat.format(date));
            } else {
                timeStr = "";
            }
        }
        return timeStr;
    }

    /**
     * Unlike formatDateTime, this always includes the date, even when the date is today.
     */
    public static String formatDateAndTime(Context context, Date date){
        return formatDate(date, "yyyy-MM-dd ") + formatTime(context, date);
    }
    /**
     * 判断手机是不是 24小时的格式
     */
    public static boolean is24HourFormat(Context context){
        // When there is no Context to ask, the 24-hour format is assumed.
        boolean is24Hour = true;
        if (context != null){
            is24Hour = android.text.format.DateFormat.is24HourFormat(context);
        }
        return is24Hour;
    }

}
