/*
 * Plain record of one key: its id, its name, and flags for learning, learned code and snapshot.
 */
package com.ixnezo.clib;

public class AirPlugNoScreenKeyInfo {
	public boolean is_learn_code;
	public boolean is_snapshot_key;
	public boolean is_support_learn;
	public byte key_id;
	public String name;
}
