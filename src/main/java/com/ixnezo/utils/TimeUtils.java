/*
 * Converts between local and UTC clock values, weekday masks and localized text for timers and
 * durations. Times within a day are minutes from midnight. A week is a seven-bit mask with Sunday
 * at bit 0 and Saturday at bit 6, as getWeekInt builds it. The week shift helpers move that mask
 * by one day when a zone conversion crosses midnight. getTimeZoneOffset feeds every zone
 * conversion, and the text helpers read their labels from string resources through the Context
 * they are given.
 */
package com.ixnezo.utils;

import android.content.Context;
import android.text.TextUtils;

import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class TimeUtils {

    public static final int SECOND_PER_SECOND = 60;
    public static final int SECOND_PER_MINUTE = 60;
    public static final int SECOND_PER_HOUR = 24;
    /**
     * 24 * 60 * 60, which is 86400 seconds.
     */
    public static final int SECOND_PER_DAY = 24 * 60 * SECOND_PER_MINUTE;

    public static final int MINUTE_PER_DAY = 24 * 60;

    public static final String FORMAT_DAY = "yyyy-MM-dd";
    public static final String FORMAT_DAY_SHORT = "MM-dd";
    public static final String FORMAT_TIME_SHORT = "HH:mm";

    public static final String FORMAT_MIN = "yyyy-MM-dd HH:mm";

    /**
     * One formatter is shared by every getFormatTimeStr call, and that method replaces its pattern
     * on each call.
     */
    private static SimpleDateFormat simpleDateFormat = new SimpleDateFormat(FORMAT_MIN);

    /**
     * Returns whole seconds since the Unix epoch as a decimal string; the Calendar's time zone has
     * no effect on this value.
     */
    public static String getUtcTimer() {
        Calendar c = Calendar.getInstance();
        return c.getTime().getTime() / 1000 + "";
    }

    /**
     * 将本地一天内的分钟数转换为UTC一天内的分钟数。如北京时间15点，UTC时间7点
     */
    public static int daytimeLocal2Utc(int local_time) {
        // Adding a full day before subtracting keeps the value non-negative for the modulo. With
        // offset +480, local 60 gives (60 + 1440 - 480) % 1440 = 1020, which is 17:00 on the
        // previous UTC day.
        int value = local_time + MINUTE_PER_DAY;
        // The offset arrives in seconds, so dividing by 60 gives minutes.
        int timezone = getTimeZoneOffset() / 60;
        return (value - timezone) % MINUTE_PER_DAY;
    }

    /**
     * 通过时区计算UTC算实际的时间
     */
    public static int daytimeUtc2Local(int utc) {
        // Uses the same one-day padding as the reverse conversion. With offset -300, UTC 120 gives
        // (120 + 1440 - 300) % 1440 = 1260, which is 21:00 local.
        int value = utc + MINUTE_PER_DAY;
        int timezone = getTimeZoneOffset() / 60;
        return (value + timezone) % MINUTE_PER_DAY;
    }

    /**
     * Shifts the weekday mask when converting a local time of day to UTC crosses midnight. A value
     * below 0 means the UTC day is the previous day, and 1440 or more means the next day. With
     * offset +480, local 60 and Monday 0x02 give value -420, so Monday becomes Sunday 0x01.
     */
    public static int weekLocal2Utc(int local_time, int week) {
        int timezone = getTimeZoneOffset() / 60;
        int value = local_time - timezone;
        // The byte cast keeps only the low eight bits. When bit 7 is set the byte is negative, and
        // the unchanged branch returns that negative number.
        byte week_value = (byte) week;
        if (value < 0) {
            // Each day moves down one bit, the Sunday bit wraps to bit 6 (Saturday), and bit 7 is
            // dropped.
            return ((week_value & 0x7F) >> 1) | ((week_value & 0x01) << 6);
        } else if (value >= 24 * 60) {
            // Each day moves up one bit within seven bits, and the Saturday bit wraps to bit 0, so
            // 0x40 becomes 0x01. Masking with 0x01 after the right shift discards the sign bits of
            // a negative byte.
            return ((week_value << 1) & 0x7F) | ((week_value >> 6) & 0x01);
        } else {
            return week_value;
        }
    }

    /**
     * Mirrors weekLocal2Utc: it adds the offset to a UTC minute and shifts the mask back a day if
     * local time falls before midnight, or forward if it reaches 1440. With offset +480, UTC 1200
     * gives 1680, so Saturday 0x40 becomes Sunday 0x01.
     */
    public static int weekUtc2Local(int utc, int week) {
        int timezone = getTimeZoneOffset() / 60;
        int value = utc + timezone;
        byte week_value = (byte) week;
        if (value < 0) {
            return ((week_value & 0x7F) >> 1) | ((week_value & 0x01) << 6);
        } else if (value >= 24 * 60) {
            return ((week_value << 1) & 0x7F) | ((week_value >> 6) & 0x01);
        } else {
            return week_value;
        }
    }

    /**
     * Adds the zone offset to epoch seconds and narrows the result to int, giving a wall-clock
     * reading encoded as if it were UTC.
     */
    public static int getLocalTime() {
        long value = System.currentTimeMillis() / 1000;
        return (int) (value + TimeUtils.getTimeZoneOffset());
    }

    public static int getTimeZoneOffset() {
        // getOffset at the current instant includes any daylight saving now in force and returns
        // milliseconds, which are divided here into seconds.
        return (TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 1000);
    }

    /**
     * Treats 存储单位 as minutes and gets hours by dividing by 60. With 是否需要显示天 set, whole days are
     * split off as well. Each unit uses the singular resource when it is 1 and the plural resource
     * when it is above 1. For example, 1530 with days gives 1 day, 1 hour and 30 mins, joined
     * without separators.
     */
    public static String durationFormat(Context context, int 存储单位, boolean 是否需要显示天) {
        String format = "";
        format = "0" + context.getString(R.string.timeformat_min);
        if (存储单位 == 0) {
            return format;
        }
        int hour = 存储单位 / 60;
        int minter = 存储单位 % 60;
        int day = 0;
        String day_string = "";
        if (是否需要显示天) {
            day = hour / 24;
            if (day > 1) {
                day_string = day + context.getString(R.string.timeformat_days);
                // Hours wrap into 0..23 only when at least one day was split off; without days,
                // the hour count stays unbounded.
                hour %= 24;
            } else if (day == 1) {
                day_string = day + context.getString(R.string.timeformat_day);
                hour %= 24;
            }
        }

        if (hour > 1) {
            format = day_string + hour + context.getString(R.string.timeformat_hours);
        } else if (hour == 1) {
            format = day_string + hour + context.getString(R.string.timeformat_hour);
        } else {
            // Zero hours leave only the day text, which is empty when days are off, so an input of
            // 45 yields only the minutes part.
            format = day_string;
        }
        if (minter > 1) {
            format += minter + context.getString(R.string.timeformat_mins);
        } else if (minter == 1) {
            format += minter + context.getString(R.string.timeformat_min);
        }
        return format;
    }

    /**
     * Formats a second count as days, hours, minutes and seconds. Every unit from the largest
     * non-zero one down is printed, including zeros, and seconds always appear. So 3725 gives 1
     * hour, 2 mins, 5 seconds, while 3600 gives 1 hour, 0 min, 0 second.
     */
    public static String durationFormatSecond(Context context, int ti_long) {
        int s = 0;
        int m = 0;
        int h = 0;
        int day = 0;
        if (ti_long == 0) {
            return "0" + context.getString(R.string.timeformat_second);
        }
        if (ti_long >= 3600) {
            int tmp = ti_long;
            // s holds the remainder below one hour, which is split into minutes and seconds next;
            // h_all is the total number of hours, which is later split into days and hours.
            s = tmp % 3600;
            int h_all = tmp / 3600;
            if (s == 0) {
                s = 0;
                day = h_all / 24;
                h = h_all - day * 24;
            } else {
                if (s >= 60) {
                    m = (s) / 60;
                    s %= 60;
                    if (s == 0)
                        s = 0;
                }
                day = h_all / 24;
                h = h_all - day * 24;
            }
        } else {
            // Below one hour there are no days or hours, so only minutes and seconds are derived.
            m = ti_long / 60;
            s = ti_long % 60;

            if (s == 0) {
                s = 0;
                h = 0;
                day = 0;
            }
        }
        // A zero unit takes the singular resource, because only counts above 1 select the plural
        // one.
        String day_string = (day > 0 ? (day > 1 ? day + context.getString(R.string.timeformat_days) : day + context.getString(R.string.timeformat_day)) : "")
                + ((day > 0 || h > 0) ? (h > 1 ? h + context.getString(R.string.timeformat_hours) : h + context.getString(R.string.timeformat_hour)) : "")
                + ((day > 0 || h > 0 || m > 0) ? (m > 1 ? m + context.getString(R.string.timeformat_mins) : m + context.getString(R.string.timeformat_min)) : "")
                + (s > 1 ? s + context.getString(R.string.timeformat_seconds) : s + context.getString(R.string.timeformat_second));
        return day_string;
    }


    //return string
    public static String getWeek(int ti_week, Context context) {
        String week = null;
        // The byte-cast cases are negative ints, so they match masks whose bit 7 was sign-extended
        // from a byte, such as an unchanged result from weekUtc2Local; a plain int 128 falls to
        // default. 0x3E covers Monday to Friday, and 0x41 covers Sunday plus Saturday.
        switch (ti_week) {
            case 0:
            case (byte) 0x80:
                week = context.getString(R.string.timer_week_no_day);
                break;
            case 0x7F:
            case (byte) 0xff:
                week = context.getString(R.string.timer_week_every_day);
                break;
            case 0x3e:
            case (byte) 0xbe:
                week = context.getString(R.string.timer_week_workday);
                break;
            case 0x41:
            case (byte) 0xc1:
                week = context.getString(R.string.timer_week_weekend);
                break;
            default:
                String mon = "";
                String tues = "";
                String wed = "";
                String thurs = "";
                String fri = "";
                String sat = "";
                String sun = "";
                // Bit indices run from 0 (Sunday) to 6 (Saturday), but the labels are joined
                // Monday first and Sunday last with nothing between them, so 0x03 gives Monday
                // then Sunday.
                int[] ashort = weekToArray(ti_week);
                for (int i = 0; i < ashort.length; i++) {
                    switch (ashort[i]) {
                        case 0:
                            sun = context.getString(R.string.timer_week_sun);
                            break;
                        case 1:
                            mon = context.getString(R.string.timer_week_mon);
                            break;
                        case 2:
                            tues = context.getString(R.string.timer_week_tues);
                            break;
                        case 3:
                            wed = context.getString(R.string.timer_week_wed);
                            break;
                        case 4:
                            thurs = context.getString(R.string.timer_week_thur);
                            break;
                        case 5:
                            fri = context.getString(R.string.timer_week_fri);
                            break;
                        case 6:
                            sat = context.getString(R.string.timer_week_sat);
                            break;
                    }
                }
                week= mon  + tues + wed + thurs + fri + sat + sun;
                break;
        }
        return week;
    }

    /**
     * Reverses getWeek for the four fixed labels. Any other text is split on the space resource,
     * and each trimmed token is matched against the short day names, OR-ing in its bit.
     * Unrecognized tokens add nothing, so text that matches no name yields 0.
     */
    public static int getWeekInt(String strWeeks, Context context) {
        int Week = 0;
        if (strWeeks.equals(context.getString(R.string.timer_week_every_day))) {
            Week = 0x7F;
        } else if (strWeeks.equals(context.getString(R.string.timer_week_no_day))) {
            Week = 0;
        } else if (strWeeks.equals(context.getString(R.string.timer_week_workday))) {
            Week = 0x3E;
        } else if (strWeeks.equals(context.getString(R.string.timer_week_weekend))) {
            Week = 0x41;
        } else {
            String[] tempWeekStr = strWeeks.split(context.getString(R.string.space));
            for (int i = 0; i < tempWeekStr.length; i++) {
                if (tempWeekStr[i].trim().equals(context.getString(R.string.timer_week_sun1))) {
                    Week |= 0x01;
                } else if (tempWeekStr[i].trim().equals(context.getString(R.string.timer_week_mon1))) {
                    Week |= 0x02;
                } else if (tempWeekStr[i].trim().equals(context.getString(R.string.timer_week_tues1))) {
                    Week |= 0x04;
                } else if (tempWeekStr[i].trim().equals(context.getString(R.string.timer_week_wed1))) {
                    Week |= 0x08;
                } else if (tempWeekStr[i].trim().equals(context.getString(R.string.timer_week_thur1))) {
                    Week |= 0x10;
                } else if (tempWeekStr[i].trim().equals(context.getString(R.string.timer_week_fri1))) {
                    Week |= 0x20;
                } else if (tempWeekStr[i].trim().equals(context.getString(R.string.timer_week_sat1))) {
                    Week |= 0x40;
                }
            }
        }
        return Week;
    }

    /**
     * Lists the set bits among bits 0 to 6 in ascending order and ignores higher bits, so 0x41
     * gives {0, 6} and 0 gives an empty array.
     */
    public static int[] weekToArray(int ti_week) {
        int[] week = new int[7];
        int count = 0;
        for (int i = 0; i < 7; i++) {
            if ((ti_week & (0x01 << i)) != 0) {
                week[count++] = i;
            }
        }
        int[] rt_week = new int[count];
        for (int i = 0; i < rt_week.length; i++) {
            rt_week[i] = week[i];
        }

        return rt_week;
    }

    /**
     * Returns seven flags indexed from Monday (index 0) to Sunday (index 6), unlike the
     * Sunday-first bit order of the masks. Fixed labels map to preset arrays, and other text is
     * split and matched as in getWeekInt.
     */
    public static boolean[] weekStrToBoolean(String strWeeks, Context context) {
        boolean[] week = new boolean[]{false, false, false, false, false, false, false};
        if (strWeeks.equals(context.getString(R.string.timer_week_every_day))) {
            week = new boolean[]{true, true, true, true, true, true, true};
        } else if (strWeeks.equals(context.getString(R.string.timer_week_workday))) {
            week = new boolean[]{true, true, true, true, true, false, false};
        } else if (strWeeks.equals(context.getString(R.string.timer_week_weekend))) {
            week = new boolean[]{false, false, false, false, false, true, true};
        } else if (strWeeks.equals(context.getString(R.string.timer_week_no_day))) {
            week = new boolean[]{false, false, false, false, false, false, false};
        } else {
            String[] tempWeekStr = strWeeks.split(context.getString(R.string.space));
            for (int i = 0; i < tempWeekStr.length; i++) {
                if (tempWeekStr[i].trim().equals(context.getString(R.string.timer_week_mon1))) {
                    week[0] = true;
                }
                if (tempWeekStr[i].trim().equals(context.getString(R.string.timer_week_tues1))) {
                    week[1] = true;
                }
                if (tempWeekStr[i].trim().equals(context.getString(R.string.timer_week_wed1))) {
                    week[2] = true;
                }
                if (tempWeekStr[i].trim().equals(context.getString(R.string.timer_week_thur1))) {
                    week[3] = true;
                }
                if (tempWeekStr[i].trim().equals(context.getString(R.string.timer_week_fri1))) {
                    week[4] = true;
                }
                if (tempWeekStr[i].trim().equals(context.getString(R.string.timer_week_sat1))) {
                    week[5] = true;
                }
                if (tempWeekStr[i].trim().equals(context.getString(R.string.timer_week_sun1))) {
                    week[6] = true;
                }
            }
        }
        return week;
    }

    /**
     * Reads checkDays Monday first and needs at most seven entries, since each index picks one of
     * the seven names. The checked names are concatenated, trimmed and compared with the
     * every_day1, workday1 and weekend1 resources to collapse into a fixed label. If nothing is
     * checked, the result is the no-day label.
     */
    public static String weekBooleanToStr(boolean[] checkDays, Context context) {
        String strWeeks = "";
        String[] week = new String[]{
                context.getString(R.string.timer_week_mon)
                , context.getString(R.string.timer_week_tues)
                , context.getString(R.string.timer_week_wed)
                , context.getString(R.string.timer_week_thur)
                , context.getString(R.string.timer_week_fri)
                , context.getString(R.string.timer_week_sat)
                , context.getString(R.string.timer_week_sun)};
        for (int i = 0; i < checkDays.length; i++) {
            if (checkDays[i]) {
                strWeeks = strWeeks + week[i];
            }
        }
        String rt_week = strWeeks.trim();
        if (rt_week.equals(context.getString(R.string.timer_week_every_day1))) {
            rt_week = context.getString(R.string.timer_week_every_day);
        } else if (rt_week.equals(context.getString(R.string.timer_week_workday1))) {
            rt_week = context.getString(R.string.timer_week_workday);
        } else if (rt_week.equals(context.getString(R.string.timer_week_weekend1))) {
            rt_week = context.getString(R.string.timer_week_weekend);
        } else if (rt_week.equals("")) {
            rt_week = context.getString(R.string.timer_week_no_day);
        }
        return rt_week;
    }

    /**
     * Hours are not padded and minutes get a leading zero, so (9, 5) gives "9:05". Any value
     * outside 0..23 or 0..59 gives an empty string.
     */
    public static String formatTime(int hour, int mins) {
        if (hour < 0 || hour > 23 || mins < 0 || mins > 59) {
            return "";
        }
        StringBuffer sb = new StringBuffer();
        sb.append(hour);
        sb.append(":");
        if (mins < 10) {
            sb.append("0");
        }
        sb.append(mins);
        return sb.toString();
    }

    /**
     * @param context
     * @param dateOffset 0:表示今天，-1:昨天 1:表示明天，-2:表示前天，2:表示后天
     * @return
     */
    public static String getWeekDay(Context context, int dateOffset) {

        Calendar cal = Calendar.getInstance();
        int dayofweek = cal.get(Calendar.DAY_OF_WEEK);
        dayofweek = dayofweek - 1; // DAY_OF_WEEK从1(周日)开始，转换为从0开始
        // The double modulo keeps negative offsets in range. On a Monday the value is 1, and
        // offset -3 gives (-2 % 7 + 7) % 7 = 5, so the switch sees 6, which is Friday.
        dayofweek = ((dayofweek + dateOffset) % 7 + 7) % 7;
        dayofweek++;

        String dateString = "";
        switch (dayofweek) {
            case 1:
                dateString = context.getString(R.string.timer_week_sun1);
                break;
            case 2:
                dateString = context.getString(R.string.timer_week_mon1);
                break;
            case 3:
                dateString = context.getString(R.string.timer_week_tues1);
                break;
            case 4:
                dateString = context.getString(R.string.timer_week_wed1);
                break;
            case 5:
                dateString = context.getString(R.string.timer_week_thur1);
                break;
            case 6:
                dateString = context.getString(R.string.timer_week_fri1);
                break;
            case 7:
                dateString = context.getString(R.string.timer_week_sat1);
                break;
        }
        return dateString;
    }


    /**
     * Casting to long before multiplying keeps the millisecond value from overflowing int for any
     * sec. The result is formatted in the default time zone.
     */
    public static String getDateBySec(int sec) {
        String pattern = "yyyy-MM-dd HH:mm";
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        Date d = new Date((long) sec * 1 * 1000);
        return sdf.format(d);
    }

    /**
     * @param sec
     * @param format Java pattern字符串
     * @return
     */
    public static String getDateBySec(int sec, String format) {

        // A null or empty format falls back to the same minute-level pattern as the one-argument
        // overload.
        if (null == format || format.isEmpty()) {
            format = "yyyy-MM-dd HH:mm";
        }

        long millis = sec * 1000L;
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        return sdf.format(new Date(millis));
    }


    /**
     * Describes an epoch-second time relative to now. A time from today gives its clock time, the
     * next two day counts give the yesterday or time_day_before label, and anything older gives
     * month and day. Negative input gives an empty string.
     */
    public static String getDateDesp(int time) {
        if (time < 0) {
            return "";
        }

        String datestr = "";

        long now = System.currentTimeMillis() / 1000;

        int detal = (int) (now - time);

        Date date = new Date(System.currentTimeMillis());

        // Seconds since local midnight, read through Date's local-zone getters.
        int todaysec = date.getHours() * 60 * 60 + date.getMinutes() * 60 + date.getSeconds();

        int alarmday = 0;

        // For any past time earlier today, detal - todaysec lies between -86399 and -1, and
        // integer division truncates it to 0.
        alarmday = (detal - todaysec) / (24 * 60 * 60);

        if (detal < todaysec && alarmday == 0) {

            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
            Date d = new Date((long) time * 1000);
            datestr = sdf.format(d);

        } else {
            // Counts days as whole 24-hour spans back from now, not calendar days. At 10:00, a
            // time 20 hours ago gives detal 72000 and day 0, which yields the yesterday label; a
            // time 50 hours ago gives day 2 and the time_day_before label.
            int day = detal / (24 * 60 * 60);

            if (day < 1 + 1) {

                datestr = CLibApplication.getAppContext().getString(R.string.time_day_yesterday);

            } else if (day == 2) {

                datestr = CLibApplication.getAppContext().getString(R.string.time_day_before);
            } else {

                SimpleDateFormat sdf = new SimpleDateFormat(FORMAT_DAY_SHORT);
                Date d = new Date((long) time * 1000);
                datestr = sdf.format(d);
            }
        }

        return datestr;
    }

    /**
     * 获取格式化后的时间字符串
     *
     * @param format
     * @param timeMillis
     * @return
     */
    public static String getFormatTimeStr(String format, long timeMillis) {
        // A null or empty format falls back to FORMAT_MIN. applyPattern changes the shared
        // formatter, so this pattern stays set on it until the next call.
        format = TextUtils.isEmpty(format) ? TimeUtils.FORMAT_MIN : format;
        simpleDateFormat.applyPattern(format);
        return simpleDateFormat.format(new Date(timeMillis));
    }
}
