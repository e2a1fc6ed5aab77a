/*
 * Plain data holder of one user-defined key: its id, its name and whether it has a code.
 */
package com.ixnezo.clib;

public class RcUserKeyInfo {
	public boolean has_code;
	public byte key_id;
	public String name;
}
