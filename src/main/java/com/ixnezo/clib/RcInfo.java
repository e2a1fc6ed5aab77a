package com.ixnezo.clib;

/**
 * One remote (TV or set-top box) paired to an air plug: its device id, whether a code set is
 * matched, its fixed and user-defined keys.
 */
public class RcInfo {
	public byte d_id;
	public boolean is_matched;
	public byte user_def_key_num;
	public RcFixedKeyInfo[] fk;
	public RcUserKeyInfo[] uk;
}
