/*
 * Wheel adapter for an arithmetic sequence that starts at minValue and moves in steps of stepSize.
 * Each item is formatted under Locale.US. The type field is never assigned, so getType returns 0.
 */
package com.ixnezo.utils.wheel;

import java.util.Locale;

public class StepNumericWheelAdapter implements WheelAdapter
{
	int type;

	// Values
	private int minValue;
	private int maxValue;
	private  int stepSize;

	// format
	private String format;

	/**
	 * Constructor
	 * 
	 * @param minValue
	 *            the wheel min value
	 * @param maxValue
	 *            the wheel max value
	 */
	public StepNumericWheelAdapter(int minValue, int maxValue, int stepSize, String format)
	{
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.stepSize = stepSize;
		this.format = format;
	}

	@Override
	public int getItemsCount()
	{
		// Integer division drops a partial last step: 0 to 7 with step 5 gives 2 items (0 and 5).
		// A stepSize of 0 throws ArithmeticException.
		return (maxValue - minValue) / stepSize + 1;

	}

	@Override public String getItem(int index)
	{
		int value = minValue + index * stepSize ;
		return String.format(Locale.US,format, value);
	}

	@Override public int getMaximumLength()
	{
		int max = Math.max(Math.abs(maxValue), Math.abs(minValue));
		int maxLen = Integer.toString(max).length();
		if (minValue < 0)
		{
			maxLen++;
		}
		return maxLen;
	}

	@Override public int getType()
	{
		return this.type;
	}
}
