/*
 * Holds a device's daily power readings, newest first in elec_data, with nearest_data_time as the
 * Unix seconds of the newest one. getMonthPower places these readings onto the calendar days of a
 * requested month, and the today, total and week helpers build on it. The shared dayCount table is
 * changed for leap years on every lookup, so February's length follows the last year asked about.
 */
package com.ixnezo.clib;

import com.ixnezo.utils.Log;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Date;

public class ElecDaysStatInfo {
	public static final int MAX_DAY_PER_MONTH = 31;
	public static final int DAY_PER_WEEK = 7;
	public static final int WEEK_PER_MONTH = 4;
	public static final int MONTH_PER_YEAR = 12;
	/**
	 * Month lengths, with index 0 as January. The table is static and changed by
	 * changeFebDayCount, so all instances share it.
	 */
	private static int[] dayCount = {31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
	
	public int days_count;
	public int nearest_data_time;
	public boolean is_info_valid;
	public short[] elec_data;
	/**
	 * month is 0-based, and February's entry is set for the given year before it is read.
	 */
	public static int getDayByMonth(int year, int month)
	{
		changeFebDayCount(year);
		return dayCount[month];
	}
	public static boolean isLeapYear(int year) {
       return (((year % 4 == 0) && (year % 100 != 0)) || (year % 400 == 0));
    }
	public static void changeFebDayCount(int year) {
		if (isLeapYear(year)) {
			dayCount[1] = 29;
		}else {
			dayCount[1] = 28;
		}
	}
	public static float powerToKvh(int power)
	{
		// valueOf(power, 2) gives power/100, then rounds half up to one decimal: 1234 becomes
		// 12.34, then 12.3.
		BigDecimal b = BigDecimal.valueOf(power, 2);  
		return b.setScale(1,BigDecimal.ROUND_HALF_UP).floatValue();  
	}
	
	public int getElecTotal()
	{
		if(elec_data == null) return 0;
		int total = 0;
		// Adds only the first days_count entries.
		for(int i = 0; i < days_count; i++)
		{
			total += elec_data[i];
		}
		return total;
	}
	public int getLastRecordYear()
	{
		// The seconds are widened to long milliseconds before multiplying; the Date getters use
		// the default time zone.
		return new Date(nearest_data_time * 1000L).getYear() + 1900;
	}
	public int getLastRecordMonth()
	{
		return new Date(nearest_data_time * 1000L).getMonth();
	}
	public int getLastRecordDay()
	{
		// Day of month minus one, a 0-based index that matches mdays positions.
		return new Date(nearest_data_time * 1000L).getDate() - 1;
	}
	public int getTodayPower()
    {
    	int[] days = null;
    	Calendar c = Calendar.getInstance();  
        int thisMon = c.get(Calendar.MONTH);
        int thisYear = c.get(Calendar.YEAR);
        int todayIndex = c.get(Calendar.DATE) - 1;
        int day_count = getDayByMonth(thisYear, thisMon);
        // Passes the month's last day index as the target day.
        days = getMonthPower(thisYear, thisMon, day_count-1);
        if((days == null) || (todayIndex >= days.length))
        	return 0;
        return days[todayIndex];
    }
	public int[] getMonthPower(int mYear, int mMonth, int mDay) 
    {
        int mon = mMonth;
        int year = mYear;
        int lastDate =  getLastRecordDay();
        int lastMon = getLastRecordMonth();
        int lastYear = getLastRecordYear();

        changeFebDayCount(year);
        int day_count = dayCount[mon];
        int[]mdays = new int[day_count];

        int startNum = 0;
        int endNum = 0 ;
        int todayStart = 0;
        int todayEnd = mdays.length - 1;
        int i;

        Log.Activity.d( "xxxddd dest date "+year+":"+ mon+":"+mDay);
        Log.Activity.d( "xxxddd record last date "+lastYear+":"+ lastMon+":"+lastDate);

        for(i = 0; i < mdays.length; i++)
        	mdays[i] = 0;
        
        // Linear keys that count every month as 31 days; they only order dates and are never used
        // as day counts.
        int destDay = mDay + mon * 31 + year * MONTH_PER_YEAR * 31;
        int lastDay = lastYear * MONTH_PER_YEAR * 31 + lastMon * 31 + lastDate;
        // For a date after the newest record, data is filled only when it is in the same month,
        // from lastDate backwards; otherwise all days stay 0.
        if(destDay > lastDay){
        	if(lastMon == mon && lastYear == year)
        	{
        		int kk = lastDate;
        		int enddata = 0;
        		while(kk >= 0 && enddata < days_count){
        			mdays[kk--] = elec_data[enddata++];
        		}
        	}
        	return mdays;
		}
        else if(destDay == lastDay)
        {
        	int kk = lastDate;
    		int enddata = 0;
    		while(kk >= 0 && enddata < days_count){
    			mdays[kk--] = elec_data[enddata++];
    		}
        	return mdays;
        }

        // endNum becomes the elec_data index of day mDay. Example: mon=3 (30 days), mDay=9,
        // lastMon=4, lastDate=4 gives (30-10)+5=25.
        if(year == lastYear){
            for(i = mon + 1; i < lastMon ; i++){
                endNum += dayCount[i];
            }

            endNum += (dayCount[mon] - (mDay + 1)) + (lastDate + 1);
            if(mon == lastMon){
                // Same month: with mDay 3 and lastDate 9 in a 31-day month, (31-4)+10-31=6, which
                // is 9-3.
                endNum -= dayCount[mon];
            }

        }else if(year == lastYear - 1 && (mon > lastMon || (mon == lastMon && mDay > lastDate))){
            for(i = mon + 1; i < 12 ; i++){
                endNum += dayCount[i];
            }

            for(i = 0; i < lastMon ; i++){
                endNum += dayCount[i];
            }
            endNum += (dayCount[mon] - (mDay + 1)) + (lastDate + 1);

            if(isLeapYear(lastYear) && lastMon > 1){
                endNum++;
            }else if(isLeapYear(year) && lastMon > 1){
                endNum--;
            }
        }
        else{
            // more than a year before the last record: offset beyond any stored data
            endNum = 65535;
        }

        // Moves to the month's last day: 25-(30-1-9)=5 in the example above.
        startNum = endNum - (dayCount[mon] - 1 - mDay);
        todayEnd = dayCount[mon] - 1;

        int start = startNum;
        int j = 0;
        // Fills from month end backwards while start moves into older data; indexes outside
        // 0..days_count-1 leave 0.
        for(j = todayEnd; j >= todayStart; j--){
            if(start >= 0 && start < days_count){
                mdays[j] = elec_data[start];
            }
            start++;
        }
        return mdays;
    }
	public int getMonthTotalPower(int mYear, int mMonth, int mDay) 
	{
		int total = 0;
		int []days = getMonthPower(mYear, mMonth, mDay);
		for(int i =0; i < days.length; i++)
			total += days[i];
		return total;
	}
	public int[] getWeekPower(int mYear, int mMonth, int mDay) 
	{
		// Four 7-day weeks; days 29–31 are added to the fourth week, so in a 31-day month week
		// four covers days 22–31.
		int[] weekdata = new int[WEEK_PER_MONTH];
		int[] monthdata;
		monthdata = getMonthPower(mYear, mMonth, mDay);

		for(int i = 0; i < WEEK_PER_MONTH; i++)
		{
			for(int j = 0; j < DAY_PER_WEEK; j++)
			{
				weekdata[i] += monthdata[i*DAY_PER_WEEK+j];
			}
		}
		for(int i = WEEK_PER_MONTH*DAY_PER_WEEK; i < monthdata.length; i++)
			weekdata[WEEK_PER_MONTH-1] += monthdata[i];
		
		return weekdata;
	}
}
