/*
 * Holds one history record and orders records by date, with larger dates first.
 */
package com.galmevo.rf.hutlon.ui;

import android.text.SpannableStringBuilder;

public class HutlonHistory implements Comparable<HutlonHistory>{

	public String category;

	public int icon;
	
	public int userIndex;

	public int date;
	
	public int usernameType;

	public int recordType;

	public String name;

	public SpannableStringBuilder builder;

	@Override
	public int compareTo(HutlonHistory another) {
		// Descending order: dates 5 and 3 give 3 - 5 = -2, so the record dated 5 sorts first.
		return another.date - date;
	}
}
