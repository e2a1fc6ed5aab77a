/*
 * A peak or valley period of ElecStatInfo, held as two ints, begin_minute and last_minute.
 */
package com.ixnezo.clib;

public class PeakTime {
	public int begin_minute;
	public int last_minute;
}
