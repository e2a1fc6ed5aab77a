/*
 * One shortcut slot: its index, name, enable flag and the id of the rule it refers to.
 */
package com.ixnezo.clib;

public class ClibLnkgShortcut {
	public byte index;
	public boolean enable;
	public String name;
	public int rule_id;
}
