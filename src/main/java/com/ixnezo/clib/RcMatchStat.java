/*
 * Plain data holder of matching progress: the current and max step, an error byte and
 * recommon_key_id.
 */
package com.ixnezo.clib;

public class RcMatchStat {
	public byte cur_step;
	public byte error;
	public byte max_step;
	public byte recommon_key_id;
}
