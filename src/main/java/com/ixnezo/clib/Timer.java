/*
 * Pairs a plain timer record (id, repeat flags, start time and weekday mask) with static time
 * helpers. The helpers read the device clock and time zone through Calendar and SimpleDateFormat
 * to fill default editor text, compute the zone offset, and convert between epoch seconds or
 * milliseconds and formatted strings. The last getTime overload swaps the date for a localized
 * today or yesterday label when the timestamp falls on either day.
 */
package com.ixnezo.clib;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.TextView;

import com.galmevo.airplug.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class Timer {
	public int id;
	public boolean is_once;
	public int last;
	public int hour;
	public int minute;
	public String name;
	public int week;
	public boolean enable;
	public int sort;			//排序
	public int location_time;
	/**
	 * Hour and minute are joined without padding, so 9:05 shows as "9:5". The duration text always
	 * starts at "00:30".
	 */
	public static void setDefault(Context mContext, TextView name,TextView time,TextView longtime,TextView zhouqi, int timerNum) {
		Calendar date = Calendar.getInstance();
		int hour = date.get(Calendar.HOUR_OF_DAY);
		int minute = date.get(Calendar.MINUTE);
		name.setText(mContext.getString(R.string.timer_name) + timerNum);
		time.setText(hour + ":" + minute);
		zhouqi.setText(mContext.getString(R.string.timer_week_no_day));
		longtime.setText("00:30");
	}
    /**
     * Includes daylight saving time, and integer division drops fractions: UTC+8 gives 28800000 /
     * 1000 / 3600 = 8, while UTC+5:30 gives 5.
     */
    static public int getZone(){
    	 Calendar c = Calendar.getInstance();  
         //离准时间差  
         long zoneOffset = c.get(Calendar.ZONE_OFFSET); //和UTC差了多少毫秒  
         long dstOffset = c.get(Calendar.DST_OFFSET);     //因为历史上一些国家实行过夏令时制  
         int zone = (int) ((zoneOffset + dstOffset)/1000/3600);
         return zone;
     }
    /**
     * Subtracts the zone and DST offset from the current epoch millis; at UTC+8 the result is
     * 28,800,000 ms smaller.
     */
    static public long getUtcTimeInMillis(){	
    	Calendar c = Calendar.getInstance();
    	long zoneOffset = c.get(Calendar.ZONE_OFFSET); //和UTC差了多少毫秒  
        long dstOffset = c.get(Calendar.DST_OFFSET);     //因为历史上一些国家实行过夏令时制  
        c.add(Calendar.MILLISECOND, -(int)(zoneOffset + dstOffset)); // 时区的毫秒差
    	return c.getTimeInMillis();
    }
	@SuppressLint("SimpleDateFormat")
	public static String getTime(Long time, String formatString){
		SimpleDateFormat formatter = new SimpleDateFormat(formatString);
		Date date = new Date(time);
		return formatter.format(date);
	}
	@SuppressLint("SimpleDateFormat")
	
	public static int getTime(String time, String formatString){
		Long local = 0L;
		SimpleDateFormat formatter = new SimpleDateFormat(formatString);
		Date date = null;
		try {
			date = formatter.parse(time);
		} catch (ParseException e) {
			e.printStackTrace();
			return 0;
		}
		local = date.getTime();
		return (int) (local/1000);
	}
	@SuppressLint("SimpleDateFormat")
	public static String getTime(int timeInSeconds, String formatString) {
		SimpleDateFormat formatter = new SimpleDateFormat(formatString);
		// Multiplying by 1000L makes the product long, so large second counts do not wrap in int
		// arithmetic.
		Long time = timeInSeconds * 1000L;//毫秒
		Date date = new Date(time);
		return formatter.format(date);
	}
	@SuppressLint("SimpleDateFormat")
	public static String getTime(int timeInSeconds, String formatString, Context mContext) {
		SimpleDateFormat formatter = new SimpleDateFormat(formatString);
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM"); 
		SimpleDateFormat format1 = new SimpleDateFormat("dd"); 
		SimpleDateFormat format2 = new SimpleDateFormat("HH:mm"); 
		Calendar calendar=Calendar.getInstance();  
		Long time = timeInSeconds * 1000L;//毫秒
		int dayAll = calendar.get(Calendar.DAY_OF_MONTH);
		String strtime1 = format.format(new Date(timeInSeconds * 1000L));
		// Builds the current year-month by hand. Calendar.MONTH is 0-based, so months below 9 get
		// a leading zero and then 1 is added; for example, MONTH 2 becomes "03", matching format's
		// "yyyy-MM".
		String strtime2 = (calendar.get(Calendar.YEAR) + "-"  
                        + (calendar.get(Calendar.MONTH) < 9 ? "0" : "") + (calendar.get(Calendar.MONTH) + 1));
		// Format accepts a Number, so the Long millis are formatted directly as HH:mm.
		String strtime3 = format2.format(time);
		int strtime4 = Integer.parseInt(format1.format(new Date(timeInSeconds * 1000L)));
		String date = formatter.format(new Date(timeInSeconds * 1000L));
		if (strtime1.equals(strtime2)) {
			if (dayAll == strtime4) {
				date = mContext.getString(R.string.v3_electric_today) + " " + strtime3;
			} else if (dayAll == (strtime4 + 1)) {
				date = mContext.getString(R.string.v3_electric_yesday) + " " + strtime3;
			}
		}
		return date;
	}
}
