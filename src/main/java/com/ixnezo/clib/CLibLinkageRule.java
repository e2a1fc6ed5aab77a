/*
 * One linkage rule: its id, rule text, state byte, enable flag and last execution time.
 */
package com.ixnezo.clib;

public class CLibLinkageRule {
	public boolean enable;
	public int last_exec_time;
	public String rule;
	public int rule_id;
	public byte state;
}
