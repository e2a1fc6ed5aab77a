/*
 * Supplies a wheel picker with item counts and labels for a contiguous integer range, where index
 * i stands for minValue + i. The int type chosen at construction selects how getItem renders each
 * value: plain numbers, hours, half steps, temperatures or day counts. Only the Context
 * constructor sets a nonzero type and a context, and the temperature and day labels need that
 * context. The other constructors use type 0.
 */
package com.ixnezo.utils.wheel;

import android.content.Context;

import com.ixnezo.utils.MyUtils;
import com.galmevo.airplug.R;

import java.text.DecimalFormat;

/**
 * Numeric Wheel adapter.
 */
public class NumericWheelAdapter implements WheelAdapter {
	private Context context;
	public static final int WHEEL_TIME = 100;
	public static final int WHEEL_INT_5 = 101;
	public static final int WHEEL_INT_30 = 102;
	public static final int WHEEL_HALF_TEMPER = 30;
	public static final int WHEEL_TEMPER = 31;
	public static final int WHEEL_DAY = 32;
	public static final int WHEEL_GEAR_4 = 33;
	/** The default max value */
	public static final int DEFAULT_MAX_VALUE = 9;

	/** The default min value */
	private static final int DEFAULT_MIN_VALUE = 0;

	// Values
	private int minValue;
	private int maxValue;
	private int type;

	// format
	private String format;

	public NumericWheelAdapter() {
		this(DEFAULT_MIN_VALUE, DEFAULT_MAX_VALUE);
	}

	/**
	 * Constructor
	 * 
	 * @param minValue
	 *            the wheel min value
	 * @param maxValue
	 *            the wheel max value
	 */
	public NumericWheelAdapter(int minValue, int maxValue) {
		this(minValue, maxValue, null);
	}

	/**
	 * Constructor
	 * 
	 * @param minValue
	 *            the wheel min value
	 * @param maxValue
	 *            the wheel max value
	 * @param format
	 *            the format string
	 */
	public NumericWheelAdapter(int minValue, int maxValue, String format) {
		this.type = 0;
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.format = format;
	}


	/**
	 * Builds a typed adapter. The format stays null here, so typed labels take their non-format
	 * branch.
	 */
	public NumericWheelAdapter(Context context, int minValue, int maxValue, int type) {

		this.minValue = minValue;
		// Half-hour mode stretches the range so half steps fit. For example, max 3 gives 5, max 7
		// gives 8 (the labels have no 7.0, so it ends at 6.0), max 8 gives 9, and max 1 or less is
		// doubled.
		if (type==2) { //若为半小时的选择模式.则在整点后插入半点.
			if (maxValue > 1 && maxValue < 7) {
				this.maxValue = maxValue + 4 - 2;
			} else if (maxValue >= 7){
				this.maxValue = maxValue + 9 - 8;
			} else {
				this.maxValue = maxValue*2;
			}
		}else {
			this.maxValue = maxValue;
		}
		this.type = type;
		this.context = context;
	}

	@Override
	public String getItem(int index) {
		// Indexes outside 0..getItemsCount()-1 return null instead of throwing.
		if (index >= 0 && index < getItemsCount()) {
			int value = minValue + index;
			String res;
			if (type==1) {
				res = format != null ? String.format(format, value) : Integer.toString(value);
				// For example, value 9 gives "9:00".
				res = res + ":00";
				return res;
			}
			else if (type==2) {
				// Values 0 to 3 count half steps (1 gives "0.5", 2 gives "1.0"). Values 4 to 8
				// become value - 2 (4 gives "2.0"). Values of 9 or more become value - 1 (9 gives
				// "8.0").
				if (value < 4) {
					res = value%2 != 0 ? Integer.toString(value/2) + ".5" : Integer.toString(value/2) + ".0";
				} else if (value >= 9) {
					res =  Integer.toString(value-1) + ".0";
				} else {
					res =  Integer.toString(value - 2) + ".0";
				}
				return res;
			}
			else if (type==4) {
				// Without a format, each step is five units, so value 3 gives "15".
				res = format != null ? String.format(format, value) : Integer.toString(value*5);
				return res;
			}
			else if (type==WHEEL_HALF_TEMPER) {
				// Each step is half a degree, so value 33 gives "16.5 ℃".
				res = value%2 != 0 ? Integer.toString(value/2) + ".5 ℃" : Integer.toString(value/2) + ".0 ℃";
				return res;
			}
			else if (type==WHEEL_TEMPER) {
				res = MyUtils.getDisplayTemp(context,value) + " " + MyUtils.getTempUintString(context);
				return res;
			}
			else if (type==WHEEL_DAY) {
				// The singular string is used only for exactly 1.
				if(value == 1) {
					res = Integer.toString(value) + " " + context.getString(R.string.tmc_jnb_holiday_day);
				} else {
					res = Integer.toString(value) + " " + context.getString(R.string.tmc_jnb_holiday_days);
				}
				return res;
			}
			else if (type==WHEEL_TIME) {
				// Pads to two digits, so 5 gives "05".
				return ""+new DecimalFormat("00").format(value);
			}
			else if (type==WHEEL_INT_5) {
				// Counts from 5 rather than 0: value 0 gives "5" followed by two spaces, and value
				// 1 gives "10".
				return String.valueOf((value+1) * 5)+"  ";
			}
			else if (type==WHEEL_INT_30) {
				return String.valueOf((value+1) * 30)+"  ";
			}
			else {
				res = format != null ? String.format(format, value) : Integer.toString(value);
				return res;
			}

		}

		return null;
	}


	@Override
	public int getItemsCount() {
		// The range is inclusive, so 0 to 9 gives 10 items.
		return maxValue - minValue + 1;
	}

	@Override
	public int getMaximumLength() {
		// Measures the raw range ends, not the labels getItem builds. For -12 to 5 this gives 2
		// digits plus 1 for the sign, which is 3.
		int max = Math.max(Math.abs(maxValue), Math.abs(minValue));
		int maxLen = Integer.toString(max).length();
		if (minValue < 0) {
			maxLen++;
		}
		return maxLen;
	}

	@Override
	public int getType() {
		return type;
	}
}
