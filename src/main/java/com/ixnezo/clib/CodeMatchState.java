/*
 * A step counter, cur_step out of max_step, with a flag field and an error field.
 */
package com.ixnezo.clib;

public class CodeMatchState {
	public int cur_step;
	public int error;
	public int flag;
	public int max_step;
}
